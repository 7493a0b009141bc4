/* Stand-in for afinal's @ViewInject (not served): a view field filled by id, with handlers bound by method name. */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	/** Name of a method (View) called on click. */
	String click() default "";

	/** Name of a method (AdapterView, View, int, long) called on item click. */
	String itemClick() default "";

	/** Name of a method (AdapterView, View, int, long) returning boolean, called on item long click. */
	String itemLongClick() default "";
}

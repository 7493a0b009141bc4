/* Stand-in for afinal's FinalActivity (not served): an Activity that injects @ViewInject fields by id
 * and binds click handlers by method name, the method being looked up when the click happens. */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	/** Fills the @ViewInject fields of injectedSource with the views found under sourceView. */
	public static void initInjectedView(Object injectedSource, View sourceView) {
		for (Class<?> c = injectedSource.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = sourceView.findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(injectedSource, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (view == null) {
					continue;
				}
				bind(injectedSource, view, inject);
			}
		}
	}

	private static void bind(final Object handler, View view, ViewInject inject) {
		final String click = inject.click();
		if (click.length() > 0) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					invoke(handler, click, new Class<?>[] { View.class }, v);
				}
			});
		}
		final String itemClick = inject.itemClick();
		if (itemClick.length() > 0 && view instanceof AdapterView) {
			((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					invoke(handler, itemClick, ITEM_ARGS, parent, v, position, id);
				}
			});
		}
		final String itemLongClick = inject.itemLongClick();
		if (itemLongClick.length() > 0 && view instanceof AdapterView) {
			((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
					Object r = invoke(handler, itemLongClick, ITEM_ARGS, parent, v, position, id);
					return r instanceof Boolean && (Boolean) r;
				}
			});
		}
	}

	private static final Class<?>[] ITEM_ARGS = { AdapterView.class, View.class, int.class, long.class };

	private static Object invoke(Object handler, String name, Class<?>[] types, Object... args) {
		Method method = null;
		for (Class<?> c = handler.getClass(); c != null && method == null; c = c.getSuperclass()) {
			try {
				method = c.getDeclaredMethod(name, types);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		if (method == null) {
			throw new RuntimeException("no method " + name + " in " + handler.getClass().getName());
		}
		try {
			method.setAccessible(true);
			return method.invoke(handler, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new RuntimeException(t);
		}
	}
}

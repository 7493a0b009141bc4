/*
 * Every constructor ends in init, so masking and the password input type apply however the view is
 * created, including from XML.
 */
package com.synoza.dogness.widget;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Password field: the text is always masked and typed as a password.
 */
public class PwdEditText extends EditText {

	public PwdEditText(Context context) {
		super(context);
		init();
	}

	public PwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PwdEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Running after the super constructor, this overrides any inputType given in XML
		// attributes.
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
}

/*
 * Builds a title bar from its layout and reads the title, the back visibility, and an optional
 * right-side image or text from XML attributes. The back button finishes the hosting activity. The
 * right-side image or text appears either when its attribute was given or when code sets it or its
 * click action.
 */
package com.synoza.dogness.tim.imwidget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoza.dogness.R;

/**
 * Title bar of the IM screens: back arrow (finishes the activity), title, and an optional image
 * or text action on the right. XML: timTitleText, timCanBack, timMoreImg, timMoreText.
 */
public class TemplateTitle extends RelativeLayout {

    private final TextView titleText;
    private final ImageView moreImg;
    private final TextView moreText;

    public TemplateTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tim_title, this);
        titleText = (TextView) findViewById(R.id.title_text);
        moreImg = (ImageView) findViewById(R.id.title_more_img);
        moreText = (TextView) findViewById(R.id.title_more_text);
        ImageView back = (ImageView) findViewById(R.id.title_back);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TemplateTitle);
        titleText.setText(ta.getString(R.styleable.TemplateTitle_timTitleText));
        // Without the attribute, the back button is shown.
        boolean canBack = ta.getBoolean(R.styleable.TemplateTitle_timCanBack, true);
        // 0 means no image attribute was given, which the check below relies on.
        int img = ta.getResourceId(R.styleable.TemplateTitle_timMoreImg, 0);
        String text = ta.getString(R.styleable.TemplateTitle_timMoreText);
        ta.recycle();
        back.setVisibility(canBack ? VISIBLE : GONE);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can be finished; otherwise the click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // Without the attribute, the image keeps the visibility the layout gives it.
        if (img != 0) {
            moreImg.setImageResource(img);
            moreImg.setVisibility(VISIBLE);
        }
        // Without the attribute, the text keeps the visibility the layout gives it.
        if (text != null) {
            moreText.setText(text);
            moreText.setVisibility(VISIBLE);
        }
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    /**
     * Makes the image visible even when no image resource was set.
     */
    public void setMoreImgAction(OnClickListener listener) {
        moreImg.setVisibility(VISIBLE);
        moreImg.setOnClickListener(listener);
    }

    /**
     * Sets and shows the right-side text.
     */
    public void setMoreTextContext(String text) {
        moreText.setVisibility(VISIBLE);
        moreText.setText(text);
    }

    public void setMoreTextAction(OnClickListener listener) {
        moreText.setVisibility(VISIBLE);
        moreText.setOnClickListener(listener);
    }
}

/*
 * Builds a settings row from its layout. The name, content and arrow come from XML attributes and
 * can be changed later by the setters. The lcvIsSwitch attribute decides once, at construction,
 * whether the row shows the content text or a switch. No setter changes that choice. Switch state
 * and its listener are set from code only.
 */
package com.synoza.dogness.tim.imwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.synoza.dogness.R;

/**
 * A settings row: name on the left, content (with an arrow when it opens something) or a switch
 * on the right. XML: lcvName, lcvContent, lcvCanNav, lcvIsSwitch.
 */
public class LineControllerView extends LinearLayout {

    private final TextView nameView;
    private final TextView contentView;
    private final ImageView arrow;
    private final Switch switchView;

    public LineControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates directly into this layout, so the found views are its children.
        LayoutInflater.from(context).inflate(R.layout.tim_view_line_controller, this);
        nameView = (TextView) findViewById(R.id.lcv_name);
        contentView = (TextView) findViewById(R.id.lcv_content);
        arrow = (ImageView) findViewById(R.id.lcv_arrow);
        switchView = (Switch) findViewById(R.id.lcv_switch);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineControllerView);
        nameView.setText(ta.getString(R.styleable.LineControllerView_lcvName));
        contentView.setText(ta.getString(R.styleable.LineControllerView_lcvContent));
        // Without the attribute, the arrow is hidden.
        setCanNav(ta.getBoolean(R.styleable.LineControllerView_lcvCanNav, false));
        boolean isSwitch = ta.getBoolean(R.styleable.LineControllerView_lcvIsSwitch, false);
        // All values are read before recycling, since the typed array must not be used afterward.
        ta.recycle();
        // The switch and the content text are mutually exclusive; a switch row never shows
        // setContent() text.
        switchView.setVisibility(isSwitch ? VISIBLE : GONE);
        contentView.setVisibility(isSwitch ? GONE : VISIBLE);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public String getContent() {
        return contentView.getText().toString();
    }

    public void setCanNav(boolean canNav) {
        arrow.setVisibility(canNav ? VISIBLE : GONE);
    }

    /**
     * setChecked calls the check listener when the state changes, so a listener set earlier also
     * fires for changes made here.
     */
    public void setSwitch(boolean on) {
        switchView.setChecked(on);
    }

    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }
}

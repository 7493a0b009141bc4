/*
 * Shows a dialog built from a caller-chosen layout and dismisses it on the first touch.
 * newInstance puts the layout id in both the field and the argument bundle, and onCreate reads it
 * back from the bundle so a recreated fragment keeps it. onCreateView inflates that id, or a fixed
 * scan-hint layout when the id is 0.
 */
package com.synoza.dogness.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.synoza.dogness.R;

public class IndicateDialogFragment extends DialogFragment implements View.OnTouchListener {

    private int layoutId = 0;

    public static IndicateDialogFragment newInstance(int layoutId) {

        IndicateDialogFragment fragment = new IndicateDialogFragment();
        fragment.layoutId = layoutId;
        Bundle args = new Bundle();
        // The bundle copy matters because the platform recreates a fragment with its arguments but
        // not with its fields.
        args.putInt("layoutId", layoutId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) layoutId = getArguments().getInt("layoutId", layoutId);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v;

        // 0 is the unset value of layoutId, so newInstance(0) or the bare constructor gets the
        // fallback layout.
        if(layoutId != 0) {

            v = inflater.inflate(layoutId, container, false);
        } else {

            v = inflater.inflate(R.layout.fragment_home_indicate_scan, container, false);
        }

        v.setOnTouchListener(this);

        return v;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        dismiss();

        // Returning false leaves the touch unconsumed; the dismiss has already been requested.
        return false;
    }
}

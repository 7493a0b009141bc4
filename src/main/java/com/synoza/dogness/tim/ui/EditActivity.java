/*
 * Editor for one text field. navToEdit stores the caller's save callback in a static field and
 * starts this screen for a result, with the title, initial text and maximum length as extras.
 * Saving hands the text to that callback, and the screen stays open until the callback reports
 * back.
 */
package com.synoza.dogness.tim.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.tim.imwidget.TemplateTitle;
import com.tencent.TIMCallBack;

/**
 * Edits one text; saving hands it to the caller's EditCallback and, once that reports success,
 * returns RESULT_OK with the text as "result".
 */
public class EditActivity extends BaseActivity {

    /**
     * The screen closes only when onSuccess is called. onError shows a toast and keeps the screen
     * open for another try.
     */
    public interface EditCallback {
        void save(String text, TIMCallBack callBack);
    }

    /**
     * Static, so only one callback exists at a time and a second navToEdit replaces the first
     * one's. It is set before the screen starts so that initData's click handler finds it.
     */
    private static EditCallback editCallback;

    private EditText input;

    public static void navToEdit(Activity context, String title, String defaultString, int requestCode, EditCallback callback, int maxLength) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("default", defaultString);
        intent.putExtra("maxLength", maxLength);
        editCallback = callback;
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.tim_activity_edit);
    }

    @Override
    protected void initData() {
        TemplateTitle title = (TemplateTitle) findViewById(R.id.edit_title);
        title.setTitleText(getIntent().getStringExtra("title"));
        input = (EditText) findViewById(R.id.edit_content);
        // maxLength defaults to 20 when the extra is missing. The filter also applies to setText
        // below, so a longer default text is cut to that length.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getIntent().getIntExtra("maxLength", 20))});
        String init = getIntent().getStringExtra("default");
        // A missing default text becomes an empty field.
        input.setText(init == null ? "" : init);
        title.setMoreTextContext(getString(R.string.im_save));
        title.setMoreTextAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved as typed, without trimming.
                final String text = input.getText().toString();
                // Without a callback, saving closes the screen with no result set, so the caller
                // gets RESULT_CANCELED.
                if (editCallback == null) {
                    finish();
                    return;
                }
                editCallback.save(text, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Toast.makeText(EditActivity.this, getString(R.string.edit_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent();
                        // Returns the text captured at the click, even if the field changed while
                        // the save was in progress.
                        intent.putExtra("result", text);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }
}

/*
 * Shows the newest lines of the file log, filtered by an optional search text and by a tag chosen
 * from a spinner. onCreate builds the views, restores the last filter from static fields and
 * schedules one refresh after 100 ms. The search button triggers each later refresh. A refresh
 * saves the current filter back into the static fields, asks FileLogger for up to 1000 matching
 * lines, rebuilds the shared logBuffer and scrolls to the bottom. The two static helpers let other
 * screens write configured server URLs into the same log.
 */
package com.synoza.dogness.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.util2.StringUtil;

import java.util.ArrayList;

public class CxLogActivity extends Activity {

    /**
     * Public and static, so its contents outlive this screen; each refresh clears it before
     * refilling it.
     */
    public static StringBuilder logBuffer = new StringBuilder();

    public static void logSecureUrl() {
        FileLogger.writeLog("", "" + ApiConfig.secureUrl);
    }

    public static void logServerAddress() {
        FileLogger.writeLog("", "" + ApiConfig.DEFAULT_SERVER_URL);
    }

    /**
     * Static so the filter typed or chosen last is restored the next time the screen opens.
     */
    private static String searchText = "";
    private static String selectedTag = "";

    private TextView mContentView;
    private EditText screenEdit;
    private ScrollView mScrollView;

    /**
     * Parallel arrays: the display name at index i selects the filter value at the same index in
     * tagValues.
     */
    private final String[] tagNames = {"", "", ""};
    private final String[] tagValues = {"", "", ""};
    private Spinner tagSpinner;
    private ArrayAdapter<String> tagAdapter;
    private void initTagSpinner() {
        tagSpinner = (Spinner) findViewById(R.id.log_tag);

        tagAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, tagNames);
        tagAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tagSpinner.setAdapter(tagAdapter);
        // Reselects the previously chosen tag; if no name matches, the spinner keeps its default
        // first item.
        for (int i =0; i<tagNames.length; i++) {
            if (selectedTag.equals(tagNames[i])) {
                tagSpinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cx_log);

        mContentView = (TextView) findViewById(R.id.content);
        screenEdit = (EditText) findViewById(R.id.screen);
        mScrollView = (ScrollView) findViewById(R.id.scrollcontent);

        initTagSpinner();

        Button searchBtn = (Button) findViewById(R.id.search);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLog();
            }
        });
        screenEdit.setText(searchText);

        // Posted through the handler so the first load happens after onCreate returns; the task
        // does not repost itself, so later loads come only from the search button.
        handler.postDelayed(refreshTask, 100);
    }

    private void refreshLog() {
        // Filter terms for FileLogger: the search text when it is non-empty, then the value paired
        // with the selected tag name.
        ArrayList<String> screenList = new ArrayList<>();
        searchText = screenEdit.getText().toString();
        if (!StringUtil.isEmpty(searchText)) {
            screenList.add(searchText);
        }
        selectedTag = (String) tagSpinner.getSelectedItem();
        for (int i =0; i<tagNames.length; i++) {
            if (selectedTag.equals(tagNames[i])) {
                screenList.add(tagValues[i]);
                break;
            }
        }

        // The 1000 caps how many of the latest lines come back.
        ArrayList<String> strings = FileLogger.readLastLogs(screenList, 1000);
        logBuffer.setLength(0);
        for (String temp : strings) {
            logBuffer.append(temp);
            logBuffer.append("\n");
        }
        mContentView.setText(logBuffer);
        // Posted so the scroll runs after the new text has been laid out; scrolling at once would
        // use the old content height.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Created while the activity is constructed on the UI thread, so refreshTask runs there and
     * may touch the views.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshLog();
        }
    };
}

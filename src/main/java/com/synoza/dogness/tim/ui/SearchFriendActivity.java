/*
 * Looks up one user by the text typed and shows at most one row for him. The search button trims
 * the input and passes it to search(). search() asks the friendship manager and, on reply,
 * replaces the results list the adapter shows. Tapping the row hands the click to the FriendInfo
 * built from the returned profile.
 */
package com.synoza.dogness.tim.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.tim.adapter.FriendListAdapter;
import com.synoza.dogness.tim.model.FriendInfo;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a user by his account name; tapping the result opens his profile (to add him).
 */
public class SearchFriendActivity extends BaseActivity {

    private final List<FriendInfo> results = new ArrayList<FriendInfo>();
    private FriendListAdapter adapter;
    private EditText input;

    @Override
    protected void onCreate() {
        setContentView(R.layout.tim_activity_search_friend);
    }

    @Override
    protected void initData() {
        input = (EditText) findViewById(R.id.search_input);
        ListView listView = (ListView) findViewById(R.id.search_result);
        adapter = new FriendListAdapter(this, results, false, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's FriendInfo decides what happens on the tap; this activity only passes
                // itself as the context.
                results.get(position).onClick(SearchFriendActivity.this);
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns input of only spaces into an empty key, which search() ignores.
                search(input.getText().toString().trim());
            }
        });
    }

    private void search(String key) {
        // An empty key sends no request and leaves earlier results on screen.
        if (key.length() == 0) {
            return;
        }
        TIMFriendshipManager.getInstance().searchFriend(key, new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {
                // Any error clears the old result before the toast, so no stale row is left under
                // the message.
                results.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(SearchFriendActivity.this, getString(R.string.im_search_no_user), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(TIMUserProfile profile) {
                // Success always yields exactly one row, replacing any earlier one.
                results.clear();
                results.add(new FriendInfo(profile));
                adapter.notifyDataSetChanged();
            }
        });
    }
}

/*
 * Lists the friend requests waiting on this account and keeps that list current. initData() wires
 * an adapter over the shared requests list and calls load(), which asks the friendship manager for
 * the pending list and replaces the list's contents when it arrives. The list loads again whenever
 * ImRelationEvent notifies this observer, and when the profile screen opened from a row returns
 * RESULT_OK. The observer is removed in onDestroy().
 */
package com.synoza.dogness.tim.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.tim.logic.event.ImRelationEvent;
import com.tencent.TIMFriendFutureItem;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * New friends: the friend requests waiting for this account. A row opens the asker's profile in
 * "verify" mode, where the request is accepted.
 */
public class FriendshipManageMessageActivity extends BaseActivity implements Observer {

    /**
     * Request code that ties onActivityResult() to the profile screen opened from a row.
     */
    private static final int REQ_VERIFY = 100;

    /**
     * The adapter shares this list, so it is only changed in place (clear, addAll) and each change
     * is followed by notifyDataSetChanged().
     */
    private final List<TIMFriendFutureItem> requests = new ArrayList<TIMFriendFutureItem>();
    private BaseListAdapter<TIMFriendFutureItem> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate() {
        setContentView(R.layout.tim_activity_friendship_manage);
    }

    @Override
    protected void initData() {
        // The views looked up here need the layout set in onCreate() to be in place already.
        emptyView = (TextView) findViewById(R.id.request_empty);
        ListView listView = (ListView) findViewById(R.id.request_list);
        adapter = new BaseListAdapter<TIMFriendFutureItem>(this, requests, R.layout.tim_item_friend_request) {
            @Override
            public void bindView(ViewHolder helper, TIMFriendFutureItem item, int position) {
                // The row shows the nickname when the profile has a non-empty one. With no profile
                // or an empty nickname it falls back to the identifier. With no profile the avatar
                // URL stays "".
                String name = item.getIdentifier();
                String face = "";
                if (item.getProfile() != null) {
                    face = item.getProfile().getFaceUrl();
                    if (!TextUtils.isEmpty(item.getProfile().getNickName())) {
                        name = item.getProfile().getNickName();
                    }
                }
                helper.setText(R.id.name, name);
                helper.setText(R.id.word, item.getAddWording());
                SysApplication.displayImage(face, (android.widget.ImageView) helper.findView(R.id.avatar), R.drawable.head_other);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FriendshipManageMessageActivity.this, ProfileActivity.class);
                // The row position indexes requests directly, since no header rows are added to
                // this list.
                intent.putExtra("identify", requests.get(position).getIdentifier());
                intent.putExtra("type", "verify");
                startActivityForResult(intent, REQ_VERIFY);
            }
        });
        // Any change ImRelationEvent reports reloads the whole pending list through update().
        ImRelationEvent.getInstance().addObserver(this);
        load();
    }

    private void load() {
        TIMFriendshipManager.getInstance().getPendencyList(new TIMValueCallBack<List<TIMFriendFutureItem>>() {
            @Override
            public void onError(int code, String desc) {
                // On failure the rows from an earlier load stay as they are; only the empty text
                // is shown.
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<TIMFriendFutureItem> list) {
                // Replaces the whole contents rather than merging, so a request that is no longer
                // pending disappears.
                requests.clear();
                requests.addAll(list);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the verify screen reloads; any other result leaves the list
        // as it was.
        if (requestCode == REQ_VERIFY && resultCode == RESULT_OK) {
            load();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the singleton event would keep a reference to the destroyed activity and
        // keep calling load() on it.
        ImRelationEvent.getInstance().deleteObserver(this);
    }
}

/*
 * Shows the account's groups, filtered to one group type, and opens a group chat when a row is
 * tapped. The type is read from the intent once, in initData(). Each onResume() asks
 * GroupConfigManager to reload. In the callback it rebuilds the shared groups list from the
 * manager's groups and refreshes the adapter and the empty text.
 */
package com.synoza.dogness.tim.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.tim.model.GroupConfigManager;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's groups of one type (extra "type"); a row opens the group chat.
 */
public class GroupListActivity extends BaseActivity {

    private final List<TIMGroupBaseInfo> groups = new ArrayList<TIMGroupBaseInfo>();
    private BaseListAdapter<TIMGroupBaseInfo> adapter;
    private TextView emptyView;
    private String type;

    @Override
    protected void onCreate() {
        setContentView(R.layout.tim_activity_group_list);
    }

    @Override
    protected void initData() {
        // A missing extra leaves type null, which later lets every group through the filter.
        type = getIntent().getStringExtra("type");
        emptyView = (TextView) findViewById(R.id.group_empty);
        ListView listView = (ListView) findViewById(R.id.group_list);
        // The adapter reads groups, which onResume() refills in place.
        adapter = new BaseListAdapter<TIMGroupBaseInfo>(this, groups, R.layout.tim_item_group_list) {
            @Override
            public void bindView(ViewHolder helper, TIMGroupBaseInfo item, int position) {
                helper.setText(R.id.name, item.getGroupName());
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TIMGroupBaseInfo info = groups.get(position);
                // The group id and name go to the chat screen with the Group conversation type.
                ChatActivity.navToChat(GroupListActivity.this, info.getGroupId(), info.getGroupName(), TIMConversationType.Group);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not once in initData(), refreshes the list each time the user
        // comes back to this screen.
        GroupConfigManager.getInstance().reload(new Runnable() {
            @Override
            public void run() {
                groups.clear();
                for (TIMGroupBaseInfo info : GroupConfigManager.getInstance().getGroups()) {
                    // Exact, case-sensitive match on the group type; with type null every group is
                    // kept.
                    if (type == null || type.equals(info.getGroupType())) {
                        groups.add(info);
                    }
                }
                adapter.notifyDataSetChanged();
                // The empty text shows when no group matches the type, and also when the manager
                // has no groups at all.
                emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}

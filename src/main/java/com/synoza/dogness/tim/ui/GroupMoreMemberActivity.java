/*
 * Shows every group member held in GroupProfileActivity.AllMemList as a grid of avatar and name
 * cells, and opens a member's profile when a cell is tapped. initData first builds data_list from
 * that shared static list, then wraps data_list in a grid adapter, then attaches the click
 * listener. The click handler indexes data_list by grid position, so the adapter and the listener
 * must work over the same list. The list is read once at startup, so changes to AllMemList made
 * later are not shown until the screen is opened again.
 */
package com.synoza.dogness.tim.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.tim.model.FriendInfo;
import com.synoza.dogness.tim.model.ProfileSummary;
import com.tencent.TIMUserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMoreMemberActivity extends BaseActivity {
//	保存用户信息集合
	private List<TIMUserProfile> list = new ArrayList<TIMUserProfile>();
	//	成员数据适配器
	private BaseListAdapter commonListAdapter;
	//	显示成员
	private GridView groupGrid;
	//	显示集合
	private List<Map<String, Object>> data_list = new ArrayList<>();

	@Override
	protected void onCreate() {
		setContentView(R.layout.tim_activity_more_member);
	}

	@Override
	protected void initData() {
		groupGrid = (GridView) findViewById(R.id.groupGrid);
		//准备数据
		prepareData();
		//设置网格视图
		commonListAdapter = new BaseListAdapter<Map<String, Object>>(this, data_list, R.layout.tim_group_member_item) {
			@Override
			public void bindView(ViewHolder helper, Map<String, Object> item, int position) {
				helper.setText(R.id.member_name, (String) item.get("name"));
				//头像
				ImageView memImg = ((ImageView) helper.findView(R.id.member_image));

				// The avatar URL is shown in the cell's image view, with head_other passed as the
				// fallback drawable.
				SysApplication.displayImage((String) item.get("image"), memImg, R.drawable.head_other);

			}

		};
		groupGrid.setAdapter(commonListAdapter);
		//        点击显示用户 资料
		groupGridListener();
	}

	private void prepareData() {
		//清空数据
		data_list.clear();
		// Takes whatever the settings screen's profile lookup last stored; an empty list gives an
		// empty grid with no error.
		list = GroupProfileActivity.AllMemList;
		for (int i = 0; i < list.size(); i++) {
			// Each profile is wrapped once here and the wrapper is kept under "friend", so a tap
			// reuses it instead of rebuilding it.
			FriendInfo item = new FriendInfo(list.get(i));
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", item.getAvatarUrl());
			map.put("name", item.getName());
			map.put("friend", item);
			data_list.add(map);
		}
	}

	/**
	 * 点击显示用户 资料
	 */
	public void groupGridListener() {
		groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProfileSummary profileSummary;
				// The position maps straight into data_list because the adapter was built over
				// that same list, in the same order.
				profileSummary = (ProfileSummary) data_list.get(position).get("friend");
				profileSummary.onClick(GroupMoreMemberActivity.this);
			}
		});
	}
}

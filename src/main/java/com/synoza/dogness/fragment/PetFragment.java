/*
 * Runs the pet screen: three pages (member list, nearby, step ranking) in a ViewPager kept in step
 * with three radio buttons in both directions. onCreateView inflates the layout once and wires the
 * title, message button and page listener. initData then reads radio buttons from frageView, so it
 * needs that view to exist first. A receiver registered on the host activity turns four broadcast
 * actions into stored FriendMessageDTO flags via FriendMessageManager, swaps the message icon or
 * ranking dot, and recomputes the main tab's red dot. onDestroy unregisters the receiver.
 */
package com.synoza.dogness.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.PetMessageActivity;
import com.synoza.dogness.api.FriendMessageManager;
import com.synoza.dogness.dto.FriendMessageDTO;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * [宠物页面模块]
 * 1.成员列表
 * 2.附近
 * 3.排行榜
 *
 */
public class PetFragment extends BaseFragment implements OnClickListener{
	/**
	 * Page indices; they must match the order in which PetPagerAdapter adds the three fragments.
	 */
	private static final int FRAGMENT_PET_LIST = 0;
	private static final int FRAGMENT_NEARBY = 1;
	private static final int FRAGMENT_ARRAY = 2;
	private ViewPager viewPager;
	private RadioButton petListRb;
	private RadioButton nearbyRb;
	private RadioButton arrayRb;
	private PetListFragment petListFragment = new PetListFragment();
	private NearbyFragment nearbyFragment = new NearbyFragment();
	private PetStepFragment petStepFragment = new PetStepFragment();
	private View frageView;
	private BroadcastReceiver receiver;	//广播接收器
	/**
	 * Static, so all instances share whichever views the latest onCreateView assigned; the
	 * receiver changes them directly.
	 */
	public static ImageView rankingRed;	//排行榜红点
	public static TextView rightTv;
	private FriendMessageManager friendMessage = FriendMessageManager.getInstance();
	public static final int REQUEST_CODE_UPDATE_BACK = 402;
	private TextView titleTv;	//标题
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("clientid","petFragment");
	}
	
	@Override
	protected View onCreateView() {
		// The view is inflated only once and reused on later calls, but the click listeners and the
		// page listener are set up again on every call; the broadcast receiver is registered once.
		if(frageView==null){
			frageView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_pet, null);
			viewPager = (ViewPager)frageView.findViewById(R.id.child_container);
			viewPager.setAdapter(new PetPagerAdapter(getChildFragmentManager()));
			rankingRed = (ImageView)frageView.findViewById(R.id.img_ranking_red);
			titleTv = (TextView)frageView.findViewById(R.id.tv_title);
			rightTv = (TextView)frageView.findViewById(R.id.tv_right);
			rightTv.setVisibility(View.VISIBLE);
			rightTv.setCompoundDrawablesWithIntrinsicBounds(null, null,this.getResources().getDrawable(R.drawable.pet_msg_ui), null);
		}
		//查看消息
		rightTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), PetMessageActivity.class);
				startActivity(intent);
			}
		});
		// Safe to reach on every onCreateView call, because initReceiver returns at once while a
		// receiver is held, so it is never registered twice.
		initReceiver();	//初始化接收器
		
		titleTv.setText(R.string.pet);	//设置标题
		//ViewPager滑动监听方法
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(position==FRAGMENT_PET_LIST){
					// Swiping checks the matching button here; onClick does the reverse, so tabs
					// and pages stay in step.
					petListRb.setChecked(true);
				}else if(position==FRAGMENT_NEARBY){
					nearbyRb.setChecked(true);
				}else if(position==FRAGMENT_ARRAY){
					arrayRb.setChecked(true);
				}
			}
			@Override
			public void onPageScrolled(int arg0,float arg1, int position) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		return frageView;
	}
	
	
	/**
	 * 初始化广播接收器
	 */
	private void initReceiver() {
		if (receiver != null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		//有新成员消息广播
		filter.addAction("com.dogchain.newmembers");
		//有新步数排行消息广播
		filter.addAction("com.dogchain.step");
		//成员消息已处理广播
		filter.addAction("com.dogchain.completedmembers");
		//步数排行消息已处理广播
		filter.addAction("com.dogchain.completedstep");
		//注册广播接收器
		receiver = new FriendMessageReceiver();
		// Registered on the activity, not the fragment, so onDestroy must unregister it from the
		// same activity.
		getActivity().registerReceiver(receiver, filter);
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			// Clearing the field lets a later initReceiver call register a fresh receiver.
			receiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_pet_list:
			viewPager.setCurrentItem(FRAGMENT_PET_LIST);
			break;
		case R.id.rb_nearby:
			viewPager.setCurrentItem(FRAGMENT_NEARBY);
			break;
		case R.id.rb_array:
			viewPager.setCurrentItem(FRAGMENT_ARRAY);
			break;
		}
	}
	
	@Override
	protected void initData() {
		petListRb = (RadioButton)frageView.findViewById(R.id.rb_pet_list);
		nearbyRb = (RadioButton)frageView.findViewById(R.id.rb_nearby);
		arrayRb = (RadioButton)frageView.findViewById(R.id.rb_array);
		petListRb.setOnClickListener(this);
		nearbyRb.setOnClickListener(this);
		arrayRb.setOnClickListener(this);
		petListRb.setChecked(true);
	}
	
	@Override
	protected void onVisible() {
		super.onVisible();
		// Only the member list is reloaded when the fragment becomes visible, and only while its
		// tab is checked; the other two pages are not refreshed here.
		if (petListRb.isChecked()) {
			Log.e("************", "=========================");
			petListFragment.reflashPetList();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public class PetPagerAdapter extends FragmentPagerAdapter{
		/**
		 * The 2 is only an initial capacity; the list grows to hold all three pages.
		 */
		private List<Fragment> fragments = new ArrayList<Fragment>(2);
		public PetPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments.add(petListFragment);
			fragments.add(nearbyFragment);
			fragments.add(petStepFragment);
		}
		@Override
		public Fragment getItem(int i) {
			// Position i comes straight from the add order above, so 0, 1 and 2 match the
			// FRAGMENT_ constants.
			return fragments.get(i);
		}
		
		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	/**
	 * 红点显示判断
	 */
	private void isShowRed(){
		boolean bool = false;
		// The dot is shown if any pending message's devId equals some pet's QR code. For example,
		// pending devIds "A" and "C" against pets with codes "B" and "A" give true. The break ends
		// only the inner loop, but once bool is true it is never reset.
		List<FriendMessageDTO> messageList = friendMessage.getPendingMessages(getActivity());
		if(messageList.size()!=0){
			//判断是否是自己的消息
			for (FriendMessageDTO messageDTO : messageList) {
				//取出devid
				String devId = messageDTO.getDevId();
				for (PetDTO petDTO : AppState.pets) {
					//如果有相同的即显示红点
					if (devId.equals(petDTO.getQr_code())) {
						bool = true;
						break;
					}
				}
			}
		}else{
			// With no pending messages, stored messages are cleared and the dot below is hidden.
			friendMessage.clearAllMessages(getActivity());
		}
		//判断是否显示红点
		if (bool) {
			MainActivity.petRedDot.setVisibility(View.VISIBLE);
		} else {
			MainActivity.petRedDot.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 好友模块消息广播接收
	 *
	 */
	private class FriendMessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			//获取消息类型
			String action = intent.getAction();
			//获取消息内容
			FriendMessageDTO messageDTO = new FriendMessageDTO();
			// A broadcast without a devId extra is ignored entirely. With "all", a fresh DTO with
			// no devId is used.
			String devId = intent.getStringExtra("devId");
			if(devId!=null){
			//判断devid是否为全部
			if(!devId.equals("all")){
				//判断是否已存在相同devid的消息
				if(friendMessage.getByDevId(getActivity(), devId)!=null){
					//存在的话取出来覆盖之前保存的数据
					messageDTO = friendMessage.getByDevId(getActivity(), devId);
				}else{
					//不存在则创建并赋值
					messageDTO.setDevId(devId);
				}
			}
			switch (action) {
			//好友新成员信息
			case "com.dogchain.newmembers":
				//设置已请求新成员标记
				messageDTO.setFriend(true);
				Drawable newFriendsImg = getResources().getDrawable(R.drawable.pet_msg_red);
				rightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, newFriendsImg, null); // 设置消息红点图
				//保存
				friendMessage.saveOrUpdateMessage(getActivity(), messageDTO);
				break;
			//排行榜新排行信息
			case "com.dogchain.step":
				//设置已收到新步数排行标记
				messageDTO.setFristStep(true);
				rankingRed.setVisibility(View.VISIBLE);
				//保存
				friendMessage.saveOrUpdateMessage(getActivity(), messageDTO);
				break;
			//成员消息处理完成
			case "com.dogchain.completedmembers":
				//清除新成员标记
				messageDTO.setFriend(false);
				Drawable xFriendsImg = getResources().getDrawable(R.drawable.pet_msg_ui);
				rightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, xFriendsImg, null); // 清除消息红点图
				// The completion cases do not save messageDTO; the stored flag is cleared through
				// clearFlags with the key "friend" (or "step" below), and the setFriend(false)
				// above only changes the local copy.
				friendMessage.clearFlags(getActivity(),"friend");
				break;
			//步数排行消息处理完成
			case "com.dogchain.completedstep":
				//清除新步数排行标记
				messageDTO.setFristStep(false);
				// GONE, not INVISIBLE, so the dot takes no space once the ranking message has been
				// handled.
				rankingRed.setVisibility(View.GONE);
				friendMessage.clearFlags(getActivity(),"step");
				break;
			}
			//判断是否显示红点
			isShowRed();
			}
		}
		
	}
}

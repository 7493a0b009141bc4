/*
 * Lists pet records fetched through PetBiz, showing each sender's name and avatar from the
 * FriendManager cache, the pet's name from AppState and a status-dependent accept control. On open
 * it registers a receiver for "com.dogchain.newmembers" that reloads the list, and it broadcasts
 * "com.dogchain.completedmembers" with devId "all". Tapping a row opens a chat or add-friend
 * screen for the sender, and a long press asks to delete the record. Accepting or deleting reloads
 * the list on success. msgList is shared by the adapter and the click handlers, so positions in
 * both refer to the same records.
 */
package com.synoza.dogness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.PetMsgDTO;
import com.synoza.dogness.util2.IntervalGate;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.tim.model.FriendInfo;
import com.synoza.dogness.tim.model.FriendManager;
import com.synoza.dogness.tim.ui.ProfileActivity;
import com.synoza.dogness.widget.ConfirmDialog2;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 狗消息界面
 * 
 */
public class PetMessageActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(id=R.id.msglist,itemClick="onMsgItemClick",itemLongClick="onMsgItemLongClick" )
	private ListView petMsgLv;
	
	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;
	
	private BaseListAdapter<PetMsgDTO> msgAdapter;
	
	private ArrayList<PetMsgDTO> msgList = new ArrayList<PetMsgDTO>();
	
	//接收推送的广播
	private BroadcastReceiver receiver;
	
	private final String MSG_ACCECP="accept";
	
	private final String MSG_REJECP="reject";
	
	private final String MSG_REQUEST="request";
	
	public void onBackClick(View v){
		finish();
	}
	
	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_pet_message);
	}

	/**
	 * 注册广播，接收服务器得推送小红点消息
	 */
	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dogchain.newmembers");
		receiver = new NewMembersReceiver();
		this.registerReceiver(receiver, intentFilter);
	}
	
	/**
	 * Any broadcast with the registered action triggers a full reload of the list from the server;
	 * the intent itself is not read.
	 */
	private class NewMembersReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			reflushData();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initReceiver, which is the only place the receiver field
		// is set.
		unregisterReceiver(receiver);
	}

	private void reflushData(){
		getPetMsgList();
	}
	
	@Override
	protected void initData() {
		titleTv.setText(R.string.pet_msg);
		backIbtn.setVisibility(View.VISIBLE);
		initReceiver();
		msgAdapter=new BaseListAdapter<PetMsgDTO>(this, msgList, R.layout.item_pet_msg) {
			@Override
			public void bindView(ViewHolder helper, final PetMsgDTO item,int position) {
				// Stays empty when the sender has no cached profile, so the avatar view gets an
				// empty URL together with the head_other fallback.
				String userAvatorUrl = "";
				String userName;// 这里应该显示昵称，而不是手机号
				// When no profile is cached, the raw username is shown in place of a nickname.
				FriendInfo friendInfo = FriendManager.getInstance().getProfile(item.getUsername());
				if (friendInfo == null)
					userName = item.getUsername();
				else {
					userName =friendInfo.getName();
					userAvatorUrl = friendInfo.getAvatarUrl();
				}

				String qrCode=item.getQr_code();
				PetDTO petDTO=AppState.findPetByQrCode(qrCode);
				String petName;
				// A QR code with no matching pet in AppState shows the code itself as the pet
				// name.
				if(petDTO==null)
					petName=item.getQr_code();
				else
					petName=petDTO.getName();
				
				helper.loadImageOrDefault(R.id.civ_item_user_avatar, userAvatorUrl, R.drawable.head_other);
				helper.setText(R.id.tv_user_name, userName);
				helper.setText(R.id.tv_pet_name, petName);
				
				// "request" and "accept" statuses set up the row, other statuses hide both views;
				// for "request" the accept button sends "accept" for this record id.
				if(MSG_REQUEST.equals(item.getStatus())){
					// Rows are recycled, so every branch sets the visibility of both views;
					// otherwise a reused row could keep the controls of an earlier record.
					helper.findView(R.id.accept).setVisibility(View.VISIBLE);
					helper.findView(R.id.hanld_result).setVisibility(View.GONE);
					helper.findView(R.id.accept).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handle_follow_pet(""+item.getId(),MSG_ACCECP);
						}
					});
				}else if(MSG_ACCECP.equals(item.getStatus())){
					helper.findView(R.id.accept).setVisibility(View.GONE);
					helper.findView(R.id.hanld_result).setVisibility(View.VISIBLE);
					((TextView)helper.findView(R.id.hanld_result)).setText(R.string.newfri_accept);
				}else{
					helper.findView(R.id.accept).setVisibility(View.GONE);
					helper.findView(R.id.hanld_result).setVisibility(View.GONE);
				}
				((TextView)helper.findView(R.id.petMsg)).setText(item.getMsg());
			}
		};
		petMsgLv.setAdapter(msgAdapter);
		reflushData();
		Intent redIntent=new Intent("com.dogchain.completedmembers");
		redIntent.putExtra("devId", "all");
		sendBroadcast(redIntent);
	}
	
	private void handle_follow_pet(String id,String status){
		try {
			PetBiz.getInstance().handleFollowPet(this, id,status, new ResultCallback() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(Object data) {
							// Success reloads the whole list, so the row then shows whatever
							// status the server now holds; failures are silent.
							MessageUtil.showToast(PetMessageActivity.this, getString(R.string.Success));
							reflushData();
						}

						@Override
						public void onError(int code) {

						}
					}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getPetMsgList(){
		try {
			PetBiz.getInstance().listPetRecord(this,new ResultCallback() {
				
					@Override
					public void onStart() {
					}
	
					@Override
					public void onSuccess(Object data) {
						// The list reference is replaced rather than filled, so both msgList and
						// the adapter are updated to keep click positions matching the rows shown.
						// An error leaves the old list in place.
						msgList=(ArrayList<PetMsgDTO>)data;
						msgAdapter.setData(msgList);
					}
	
					@Override
					public void onError(int code) {
						
						}
				}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void onMsgItemClick(AdapterView<?> parent,final View view,int position, long id){
		// Rapid repeated taps are dropped by IntervalGate before any screen opens.
		if(!IntervalGate.isIntervalPassed())
			return;
		// The position indexes msgList directly, which holds the same records the adapter
		// displays.
		String userId=msgList.get(position).getUsername();
		// A sender who is already a friend opens in "friend" mode, and anyone else opens in
		// "addFriend" mode.
		if(FriendManager.getInstance().isFriend(userId))
			ProfileActivity.navToChat(this,userId, "friend");
		else
			ProfileActivity.navToChat(this,userId, "addFriend");
	}

	public boolean onMsgItemLongClick(AdapterView<?> parent,final View view,final int positon,long id){
		ConfirmDialog2 confirmDialog=new ConfirmDialog2(this, new ConfirmDialog2.ConfirmDialogListener() {

			@Override
			public void onCancel(View v) {
			}

			@Override
			public void onConfirm(View v) {
				// Deletion runs only on confirm; cancel does nothing.
				delete_pet_record(""+msgList.get(positon).getId());
			}
		});
		confirmDialog.show(getString(R.string.delete2), "", getString(R.string.cancel), getString(R.string.ok));
		// Returning true consumes the long press, so the item click handler does not also open the
		// chat screen.
		return true;
	}
	
	private void delete_pet_record(String id){
		try {
			PetBiz.getInstance().deletePetRecord(this, id, new ResultCallback() {
						@Override
						public void onStart() {
						}
	
						@Override
						public void onSuccess(Object data) {
							// As with accepting, a successful delete refetches the list instead of
							// removing the row locally, and errors are ignored.
							MessageUtil.showToast(PetMessageActivity.this, getString(R.string.Success));
							reflushData();
						}
	
						@Override
						public void onError(int code) {
						}
					}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

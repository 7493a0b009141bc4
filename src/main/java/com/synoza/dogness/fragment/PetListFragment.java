/*
 * Shows two lists of pets: the signed-in user's own pets and pets of other members, with a
 * placeholder page when both are empty. The own list is replaced only through myPetUICallBack,
 * which is registered with AppState when the view is created. The member list is replaced by
 * getPetListOfFriend. A successful own-pet load writes per-pet deadline flags, runs a once-a-day
 * step-ranking check, and then sets red-dot indicators held in static views of MainActivity and
 * PetFragment. A broadcast receiver is registered in initData and unregistered in onDestroyView.
 * Taps, long presses and deletions first require a login token, and a successful deletion
 * broadcasts a refresh that this fragment's own receiver also catches.
 */
package com.synoza.dogness.fragment;

import static com.synoza.dogness.api2.ApiConfig.ERROR_NET;
import static com.synoza.dogness.api2.ApiConfig.ERROR_TIMEOUT;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.activity.LoginActivity;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.MemberPetInfoActivity;
import com.synoza.dogness.activity.MyPetControlActivity;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.api.FriendMessageManager;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.FriendMessageDTO;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.fragment.base.BaseFragment;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.IntervalGate;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.ConfirmDialog2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class PetListFragment extends BaseFragment {
	/**
	 * Request code used when the login screen is started from this fragment.
	 */
	public final static int SHOW_HOME_FRAGMENT_CODE = 1000;
	/**
	 * Result codes a child activity returns to report a deletion; onActivityResult then reads the
	 * "devId" extra.
	 */
	public final static int DEL_MY_PET = 223;
	public final static int DEL_MEMBER_PET = 224;
	private List<PetDTO> myPetsList = new ArrayList<PetDTO>();
	private List<PetDTO> memberPetsList = new ArrayList<PetDTO>();

	private Activity act;

	@ViewInject(id = R.id.scrollview_pet)
	private ScrollView scrollView;
	@ViewInject(id = R.id.ll_no_pet)
	private LinearLayout llNoPet;
	@ViewInject(id = R.id.layout_member)
	private View memberLayout;
	@ViewInject(id = R.id.tv_my_pets)
	private TextView tvMyPet;
	@ViewInject(id = R.id.lv_my_pets, itemClick = "onMyPetListItemClick", itemLongClick = "onMyPetListItemLongClick")
	private ListView myPetsLv;
	@ViewInject(id = R.id.lv_others_pets, itemClick = "onMemberPetListItemClick", itemLongClick = "onMemberPetListItemLongClick")
	private ListView memberPetsLv;

	private BaseListAdapter<PetDTO> myPetsListAdapter, memberPetsListAdapter;

	/**
	 * Gives the yyyy-MM-dd day stamps that are stored in shared preferences, so some checks run at
	 * most once per calendar day.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Gives the yyyyMMdd keys looked up in a pet's step-history JSON.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	private PetBiz petBiz = PetBiz.getInstance();
	private FriendMessageManager friendMessage = FriendMessageManager.getInstance();
	private UserService userBiz = UserService.getInstance();

	@Override
	protected View onCreateView() {
		AppState.addListener(myPetUICallBack);
		return LayoutInflater.from(getActivity())
				.inflate(R.layout.fragment_pet_list, null);
	}

	ResultCallback myPetUICallBack = new ResultCallback() {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object datas) {
			// ArrayList.clone gives a shallow copy, so later changes to the list AppState delivers
			// do not change this fragment's list, though the PetDTO objects are shared. The
			// adapter must already exist, because initData builds it.
			myPetsList = (ArrayList<PetDTO>) ((ArrayList<PetDTO>) datas).clone();
			myPetsListAdapter.setData(myPetsList);
		}

		@Override
		public void onError(int errCode) {
		}
	};

	/**
	 * 视图绑定
	 */
	private void setItemData(ViewHolder helper, PetDTO item, int position) {
		helper.setText(R.id.tv_pet_name, item.getName());
		helper.findView(R.id.sex).setVisibility(View.VISIBLE);
		helper.findView(R.id.petType).setVisibility(View.VISIBLE);

		helper.loadImageOrDefault(R.id.civ_item_pet_avatar, item.getAvator(),
				R.drawable.dog_default_avatar);

		ImageView imageView = (ImageView) helper
				.findView(R.id.img_pet_red);
		// The red badge shows only when a message is stored for this pet's device code and that
		// message is flagged as deadline. The receiver's completeddeadline case clears the flag
		// and then redraws the rows.
		if (friendMessage.getByDevId(getActivity(), item.getQr_code()) != null
				&& friendMessage.getByDevId(getActivity(), item.getQr_code()).isDeadline()) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
		String genderStr = item.getGender();
		// The match ignores case. Any other value, null included, gets the female icon.
		if (genderStr != null && genderStr.equalsIgnoreCase("male")) {
            ((ImageView) helper.findView(R.id.sex)).setImageResource(R.drawable.sex_male);
        } else {
            ((ImageView) helper.findView(R.id.sex)).setImageResource(R.drawable.sex_fmale);
        }

        // For a weight of 12 the detail line starts "12kg", followed by the formatted age and the
        // device type name, separated by three spaces.
        String weight = item.getWeight() + "kg";

        String ageStr = String.format(getString(R.string.age), item.getAge());

        String typeStr = DeviceManager.getInstance().getTypeName(item.getPet_type());

        ((TextView) helper.findView(R.id.petType)).setText(weight + "   " + ageStr + "   " + typeStr);
	}

	@Override
	protected void initData() {

		// Starts with the list container showing; checkPetsEmpty switches to the placeholder once
		// the member list has loaded.
		scrollView.setVisibility(View.VISIBLE);
		llNoPet.setVisibility(View.GONE);

		String token = userBiz.getToken(getActivity());
		// Loads only when a non-empty token exists, and passes false for isNeedLogin on this first
		// load.
		if (!StringUtil.isEmpty(token)) {
			getMyPetListPost(false);
		}

		initReceiver();

		// Both adapters start from the current list objects; later loads give them new data
		// through setData.
		myPetsListAdapter = new BaseListAdapter<PetDTO>(getActivity(), myPetsList,
				R.layout.item_pet_list) {
			@Override
			public void bindView(ViewHolder helper, PetDTO item, int position) {
				setItemData(helper, item, position);
			}
		};
		myPetsLv.setAdapter(myPetsListAdapter);

		memberPetsListAdapter = new BaseListAdapter<PetDTO>(getActivity(), memberPetsList,
				R.layout.item_pet_list) {
			@Override
			public void bindView(ViewHolder helper, PetDTO item, int position) {
				setItemData(helper, item, position);
			}
		};
		memberPetsLv.setAdapter(memberPetsListAdapter);
	}

	/**
	 * Reloads own pets from the server, or sends the user to the login screen when there is no
	 * token. The whole call is skipped while the app is not in the foreground.
	 */
	public void reflashPetList() {
		Log.e("************", "*************   petlistframgment       reflashPetList");

		if (!SysApplication.ActivityTracker.getInstance().isInForeground()) {
			return;
		}

		String token = userBiz.getToken(getActivity());
		if (StringUtil.isEmpty(token)) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("requestCode", 1001);
			// Started through the host activity, so the result goes to the activity's
			// onActivityResult, not this fragment's.
			getActivity().startActivityForResult(intent, SHOW_HOME_FRAGMENT_CODE);
		} else {
			getMyPetListPost(true);
		}
	}

	@Override
	protected void onVisible() {
		Log.e("************", "pet  list onVisible*************");
		// Each time the fragment becomes visible it reloads, before the base class handles
		// visibility.
		reflashPetList();
		super.onVisible();
	}

	private PetActionReceiver receiver;

	/**
	 * Handles the two actions that initReceiver registers. A refresh reloads the lists; a
	 * completed deadline clears that pet's deadline flag.
	 */
	private class PetActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.dogchain.refreshdog":
				reflashPetList();
				break;
			case "com.dogchain.completeddeadline":
				// Reuses the stored message for this device when one exists; otherwise a new
				// message is saved with only the devId set and the deadline flag off.
				FriendMessageDTO friendMessageDTO = new FriendMessageDTO();
				String devId = intent.getStringExtra("devId");
                if (friendMessage.getByDevId(
                        getActivity(), devId) != null) {
                    friendMessageDTO = friendMessage.getByDevId(
                            getActivity(), devId);
                } else {
                    friendMessageDTO.setDevId(devId);
                }
                friendMessageDTO.setDeadline(false);
                friendMessage.saveOrUpdateMessage(getActivity(), friendMessageDTO);
                // Redraws the rows so setItemData hides this pet's badge, then recomputes the
                // message-center dot.
                myPetsListAdapter.notifyDataSetChanged();
                isShowRed();
				break;
			default:
				
				break;
			}
		}
	}

	/**
	 * 注册广播：接收到期处理和宠物刷新的广播
	 */
	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dogchain.completeddeadline");
		intentFilter.addAction("com.dogchain.refreshdog");
		receiver = new PetActionReceiver();
		// Keeps the activity so onDestroyView can still unregister after getActivity would return
		// null.
		act = getActivity();
		// From API 33 the receiver is registered as not exported, so other apps cannot deliver
		// these actions to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			act.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			act.registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	public void onDestroyView() {
		// Clearing the field keeps a second onDestroyView from unregistering twice.
		if (receiver != null && act != null) {
			act.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * MyPet列表项点击事件
	 */
	public void onMyPetListItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Taps are ignored unless IntervalGate reports that its interval has passed; long presses
		// have no such gate.
		if (IntervalGate.isIntervalPassed()) {
			String token = userBiz.getToken(getActivity());
			if (StringUtil.isEmpty(token)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("requestCode", 1001);
				getActivity().startActivityForResult(intent, SHOW_HOME_FRAGMENT_CODE);
			} else {
				Intent intent = new Intent(getActivity(),
						MyPetControlActivity.class);
				// Only the device code is passed; the control screen works from that code.
				intent.putExtra("qrCode", myPetsList.get(position).getQr_code());
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * 他人的宠物列表项点击事件
	 */
	public void onMemberPetListItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		if (IntervalGate.isIntervalPassed()) {
			String token = userBiz.getToken(getActivity());
			if (StringUtil.isEmpty(token)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("requestCode", 1001);
				getActivity().startActivityForResult(intent, SHOW_HOME_FRAGMENT_CODE);
			} else {
				Intent intent = new Intent(getActivity(),
						MemberPetInfoActivity.class);

				// Passes the whole PetDTO and marks it as followed. This screen can answer with
				// DEL_MEMBER_PET.
				intent.putExtra("petDto", memberPetsList.get(position));
				intent.putExtra("isFollow", true);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * MyPet列表项长按事件
	 */
	public boolean onMyPetListItemLongClick(AdapterView<?> parent, View view,
			int positon, long id) {
		String token = userBiz.getToken(getActivity());
		if (StringUtil.isEmpty(token)) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("requestCode", 1001);
			getActivity().startActivityForResult(intent, SHOW_HOME_FRAGMENT_CODE);
		} else {
			// 显示长点击的提示框，包括取消删除和确定删除操作
			showLongClickDialog(true, positon);
		}
		// Returns true in both branches, so the long press is consumed and no normal click follows
		// it.
		return true;
	}

	/**
	 * 他人的宠物列表项长按事件
	 */
	public boolean onMemberPetListItemLongClick(AdapterView<?> parent,
			View view, int positon, long id) {
		String token = userBiz.getToken(getActivity());
		if (StringUtil.isEmpty(token)) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("requestCode", 1001);
			getActivity().startActivityForResult(intent, SHOW_HOME_FRAGMENT_CODE);
		} else {
			showLongClickDialog(false, positon);
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the two deletion result codes with a data intent are handled locally. Any other
		// result, including a cancel, reloads the own-pet list with isNeedLogin true.
		if (resultCode == DEL_MY_PET && data != null) {
			String devId = data.getStringExtra("devId");
			successDelMyPet(devId);
		} else if (resultCode == DEL_MEMBER_PET && data != null) {
			String devId = data.getStringExtra("devId");
			successDelMemberPet(devId);
		} else {
			getMyPetListPost(true);
		}
	}

	/**
	 * isMypet chooses which list the index refers to and which delete request to send. The index
	 * is read again from that list when the user confirms.
	 */
	private void showLongClickDialog(final boolean isMypet, final int positon) {
		ConfirmDialog2 confirmDialog = new ConfirmDialog2(getActivity(),
				new ConfirmDialog2.ConfirmDialogListener() {

					@Override
					public void onConfirm(View view) {
						if (isMypet) {
							PetDTO petDTO = myPetsList.get(positon);
							deletePetPost(petDTO.getId(), petDTO.getQr_code());
						} else {
							PetDTO petDTO = memberPetsList.get(positon);
							deleteMemberPetPost(petDTO.getId(), petDTO.getQr_code());
						}
					}

					@Override
					public void onCancel(View view) {

					}
				});
		// Only own-pet deletion shows the extra delete_info message.
		if (isMypet) {
			confirmDialog.show(getString(R.string.delete2),
					getString(R.string.delete_info),
					getString(R.string.cancel), getString(R.string.ok));
		} else {
			confirmDialog.show(getString(R.string.delete2), null,
					getString(R.string.cancel), getString(R.string.ok));
		}
	}

	/**
	 * 获取我的宠物列表
	 */
	private void getMyPetListPost(boolean isNeedLogin) {
		final String tokenStr = userBiz.getToken(getActivity());
		// This checks only for null, so an empty token still sends the request.
		if (tokenStr != null) {

			try {
				petBiz.getMyPetList(getActivity(), new ResultCallback() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(Object datas) {
						if (datas != null) {
							// 设备类型列表为空时才重新请求
							if (MainActivity.sortModels.size() < 1) {
								DeviceManager.getInstance().refreshType(getActivity(), null, null, false);
							}
							// These checks read myPetsList, not datas. Deadline flags are written
							// first so the red-dot checks that follow read them from the message
							// store. The member list is loaded last.
							isDeadline();
							isFristStep();
							isShowRed();
							isStepRed();
							isNotifyRed();
							getPetListOfFriend();
						}
					}

					@Override
					public void onError(int errCode) {
						switch (errCode) {
						case ERROR_NET:
							MessageUtil.showToastById(getActivity(), R.string.net_error);
							break;
						case ERROR_TIMEOUT:
							MessageUtil.showToastById(getActivity(), R.string.net_time_out);
							break;
						default:
							break;
						}
						// Even after a failed own-pet load, the member list is still fetched when
						// logged in, so checkPetsEmpty still runs.
						String token = userBiz.getToken(getActivity());
						if (!StringUtil.isEmpty(token)) {
							getPetListOfFriend();
						}
					}
				}, isNeedLogin);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取其他用户宠物信息
	 */
	private void getPetListOfFriend() {

		try {
			petBiz.getPetListOfFriend(getActivity(), new ResultCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object datas) {
					// Clears the old list first, so a null response leaves the member list empty,
					// not stale.
					PetListFragment.this.memberPetsList.clear();
					if (datas != null) {
						PetListFragment.this.memberPetsList = (List<PetDTO>) datas;
					}
					memberPetsListAdapter.setData(memberPetsList);
					checkPetsEmpty();
				}

				@Override
				public void onError(int errCode) {
					switch (errCode) {
					case ERROR_NET:
						MessageUtil.showToastById(getActivity(), R.string.net_error);
						break;
					case ERROR_TIMEOUT:
						MessageUtil.showToastById(getActivity(), R.string.net_time_out);
						break;
					default:
						break;
					}
					// On error the member list is unchanged, but the empty-state layout is still
					// recomputed.
					checkPetsEmpty();
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 如果自己添加的宠物和关注列表中都没有宠物则显示提示页面
	private void checkPetsEmpty() {
		if (memberPetsList.size() == 0 && myPetsList.size() == 0) {
			// Example: zero own pets and zero followed pets shows only the placeholder. One
			// followed pet and no own pets shows the list, with the own-pets header gone and the
			// member section visible.
			scrollView.setVisibility(View.GONE);
			llNoPet.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.VISIBLE);
			llNoPet.setVisibility(View.GONE);
			if (myPetsList.size() < 1) {
				tvMyPet.setVisibility(View.GONE);
			} else {
				tvMyPet.setVisibility(View.VISIBLE);
			}
			if (memberPetsList.size() < 1) {
				// INVISIBLE, unlike the GONE used for the header, keeps the member section's space
				// in the layout.
				memberLayout.setVisibility(View.INVISIBLE);
			} else {
				memberLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	// 成功删除我的宠物
	private void successDelMyPet(String devId) {
		MessageUtil.showToastById(getActivity(), R.string.delete_success);
		for (int i = 0; i < myPetsList.size(); i++) {
			// Removes entries whose device code equals devId and resets the adapter each time an
			// entry is removed.
			if (myPetsList.get(i).getQr_code().equals(devId)) {
				myPetsList.remove(i);
				myPetsListAdapter.setData(myPetsList);
			}
		}
		// 删除对应狗通知
		friendMessage.deleteByDevId(getActivity(), devId);
		// 发广播刷新宠物列表
		Intent intent = new Intent("com.dogchain.refreshdog");
		getActivity().sendBroadcast(intent);
		checkPetsEmpty();
	}

	// 成功删除其它宠物
	private void successDelMemberPet(String devId) {
		MessageUtil.showToastById(getActivity(), R.string.delete_success);

		for (int i = 0; i < memberPetsList.size(); i++) {
			PetDTO petDTO = memberPetsList.get(i);
			if (petDTO.getQr_code().equals(devId)) {
				memberPetsList.remove(i);
				memberPetsListAdapter.setData(memberPetsList);
			}
		}
		// 发广播刷新宠物列表
		Intent intent = new Intent("com.dogchain.refreshdog");
		getActivity().sendBroadcast(intent);
		// Updates the layout at once, without waiting for the reload.
		checkPetsEmpty();
	}

	/**
	 * 删除宠物
	 */
	private void deletePetPost(long pid, final String devId) {
		try {
			petBiz.deletePet(getActivity(), pid, new ResultCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object datas) {
					// The local list changes only after the server reports success; errors only
					// show a toast for network or timeout codes.
					successDelMyPet(devId);
				}

				@Override
				public void onError(int errCode) {
					switch (errCode) {
					case ERROR_NET:
						MessageUtil.showToastById(getActivity(), R.string.net_error);
						break;
					case ERROR_TIMEOUT:
						MessageUtil.showToastById(getActivity(), R.string.net_time_out);
						break;
					default:
						break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除（取消）他人添加的宠物
	 */
	private void deleteMemberPetPost(long id, final String devId) {
		try {
			petBiz.deleteMemberPet(getActivity(), id, new ResultCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object datas) {
					successDelMemberPet(devId);
				}

				@Override
				public void onError(int errCode) {
					switch (errCode) {
					case ERROR_NET:
						MessageUtil.showToastById(getActivity(), R.string.net_error);
						break;
					case ERROR_TIMEOUT:
						MessageUtil.showToastById(getActivity(), R.string.net_time_out);
						break;
					default:
						break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断消息中心的小红点是否需要显示
	 */
	private void isShowRed() {
		// Shows the dot when any pending message belongs to one of the user's own pets. The break
		// leaves only the inner loop, so the outer loop still checks the rest.
		boolean haveRed = false;
		List<FriendMessageDTO> friendMessageDTOList = friendMessage.getPendingMessages(getActivity());
		if (friendMessageDTOList.size() != 0) {
			for (FriendMessageDTO friendMessageDTO : friendMessageDTOList) {
				for (PetDTO petDTO : myPetsList) {
					if (friendMessageDTO.getDevId().equals(petDTO.getQr_code())) {
						haveRed = true;
						break;
					}
				}
			}
		} else{
			// When there are no pending messages, the whole message store is cleared.
			friendMessage.clearAllMessages(getActivity());
		}
		if (haveRed) {
			MainActivity.petRedDot.setVisibility(View.VISIBLE);
		} else {
			MainActivity.petRedDot.setVisibility(View.INVISIBLE);
		}
	}

    /**
     * 判断排名中小红点是否显示
     */
    private void isStepRed() {
        // Same matching as isShowRed, but with first-step messages, and it drives the ranking dot
        // held in PetFragment.
        boolean haveRed = false;
        List<FriendMessageDTO> friendMessageDTOList = friendMessage.getFirstStepMessages(getActivity());
        if (friendMessageDTOList.size() != 0) {
            for (FriendMessageDTO friendMessageDTO : friendMessageDTOList) {
                for (PetDTO petDTO : myPetsList) {
                    if (friendMessageDTO.getDevId().equals(petDTO.getQr_code())) {
                        haveRed = true;
                        break;
                    }
                }
            }
        }
        if (haveRed) {
            PetFragment.rankingRed.setVisibility(View.VISIBLE);
        } else {
            PetFragment.rankingRed.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * 判断消息通知小红点颜色
	 */
	private void isNotifyRed() {
		// Uses friend messages and swaps the message icon drawn to the right of PetFragment's
		// title text between red and normal.
		boolean haveRed = false;
		List<FriendMessageDTO> friendMessageDTOList = friendMessage.getFriendMessages(getActivity());
		if (friendMessageDTOList.size() != 0) {
			for (FriendMessageDTO friendMessageDTO : friendMessageDTOList) {
				for (PetDTO petDTO : myPetsList) {
					if (friendMessageDTO.getDevId().equals(petDTO.getQr_code())) {
						haveRed = true;
						break;
					}
				}
			}
		}
		if (haveRed) {
			PetFragment.rightTv.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(R.drawable.pet_msg_red),
					null);
		} else {
			PetFragment.rightTv.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(R.drawable.pet_msg_ui),
					null);
		}
	}

	/**
	 * 判断deadline
	 */
	private void isDeadline() {

		for (PetDTO petDTO : myPetsList) {
			// A deadline of 0 means none is set, and the pet is skipped.
			if (petDTO.getDeadline() == 0L) {
				continue;
			} else {
				// 432000000 ms is five days. A deadline three days away (259200000 ms) is flagged;
				// one already past, or six days away, is not.
				if ((petDTO.getDeadline() - new Date().getTime()) <= 432000000L &&
						(petDTO.getDeadline() - new Date().getTime()) > 0) {
					// The key "deadline" plus the device code holds the last day this pet was
					// flagged, so setDeadline runs at most once per pet per calendar day.
					if (!SharedPrefUtil.getString(getActivity(), "deadline" + petDTO.getQr_code(), "").equals(format.format(new Date().getTime()))) {
						setDeadline(petDTO.getQr_code());
						SharedPrefUtil.putString(getActivity(), "deadline" + petDTO.getQr_code(), format.format(new Date().getTime()));
					}
				}
			}
		}
	}

	/**
	 * 每天首次检查是否有宠物昨日步数排名第一
	 */
	private void isFristStep() {
		// The day stamp is stored before the pet count is checked, so with one pet or none the
		// check is not tried again that day.
		if (!SharedPrefUtil.getString(getActivity(), "fristStep" + userBiz.getUserId(getActivity()), "").equals(format.format(new Date().getTime()))) {
			SharedPrefUtil.putString(getActivity(), "fristStep" + userBiz.getUserId(getActivity()), format.format(new Date().getTime()));
			// Runs the ranking lookup only when the user has more than one pet.
			if (myPetsList.size() > 1) {
				getFristStep();
			}
		}
	}

	/**
	 * Sets the deadline flag on this device's stored message, creating a message that holds only
	 * the devId when none exists. A null code is ignored.
	 */
	public void setDeadline(String qr) {
		if (qr != null) {
			FriendMessageDTO friendMessageDTO = new FriendMessageDTO();
			friendMessageDTO.setDevId(qr);
			if (friendMessage.getByDevId(getActivity(), qr) != null) {
				friendMessageDTO = friendMessage.getByDevId(getActivity(), friendMessageDTO.getDevId());
			}
			friendMessageDTO.setDeadline(true);
			friendMessage.saveOrUpdateMessage(getActivity(), friendMessageDTO);
		}
	}

	public void getFristStep() {
		try {
			PetBiz.getInstance().getHistoryStepsCount(getActivity(), new ResultCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object datas) {
					List<PetDTO> petDTOList = (List<PetDTO>) datas;
					int maxStep = 0;
					String qr = "";
					boolean isFrist = false;
					// The lookup key is built by DateUtil.getDateByOffset with offset 1 in the
					// yyyyMMdd pattern; pets whose history has no entry for it count as zero
					// steps.
					String yesDate = DateUtil.getDateByOffset(1, sdf);
					for (PetDTO petDTO : petDTOList) {
						if (!TextUtils.isEmpty(petDTO.getHistory_steps_count())) {
							int step = 0;
							JSONObject historyStep = JSONObject.parseObject(petDTO.getHistory_steps_count());
							if (historyStep.get(yesDate) != null) {
								step = (Integer) historyStep.get(yesDate);
							}
							// Only a count strictly above the running maximum replaces the leader.
							// On a tie the first pet in the response keeps the lead, and a pet
							// with zero steps never leads.
							if (step > maxStep) {
								maxStep = step;
								qr = petDTO.getQr_code();
							}
						}
					}

					// 判断第一的是不是我
					for (PetDTO petDTO : myPetsList) {
						// The leader is compared only with the user's own pets, by device code.
						if (petDTO.getQr_code().equals(qr)) {
							isFrist = true;
							Log.e("clientid***",
								 petDTO.getQr_code() + "你有宠物是第一");
							break;
						}
					}

					Intent friendIntent = new Intent();

					// If an own pet leads, a "com.dogchain.step" broadcast carries its code;
					// otherwise "com.dogchain.completedstep" is sent with devId "all". This
					// fragment's receiver does not register either action.
					if (isFrist) {
						friendIntent.setAction("com.dogchain.step");
						friendIntent.putExtra("devId", qr);
					} else {
						friendIntent.setAction("com.dogchain.completedstep");
						friendIntent.putExtra("devId", "all");
					}

					getActivity().sendBroadcast(friendIntent);

				}

				@Override
				public void onError(int errCode) {

				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

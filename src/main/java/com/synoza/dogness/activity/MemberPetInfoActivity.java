/*
 * Shows one pet's profile, passed in the "petDto" extra, and lets the user act on it according to
 * the "isFollow" and "isFriend" extras. A followed pet can have its map visibility toggled or be
 * deleted, and a friend's pet can be sent a follow request. initData fills the views and restores
 * the map toggle from shared preferences, and the toggle listener then writes each change back and
 * broadcasts a refresh for that pet. Deleting goes through a confirm dialog to PetBiz and, on
 * success, returns DEL_MEMBER_PET with the pet's QR code. A follow request goes through an input
 * dialog and returns RESULT_OK on success, as does leaving by the back button or back key.
 */
package com.synoza.dogness.activity;

import static com.synoza.dogness.api2.ApiConfig.ERROR_NET;
import static com.synoza.dogness.api2.ApiConfig.ERROR_TIMEOUT;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.widget.CircleImageView;
import com.synoza.dogness.widget.InputDialog;
import com.synoza.dogness.fragment.PetListFragment;

import net.tsz.afinal.annotation.view.ViewInject;

public class MemberPetInfoActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;
	@ViewInject(id = R.id.tv_pet_nick_name)
	private TextView tvNickname;
	@ViewInject(id = R.id.civ_item_pet_avatar)
	private CircleImageView civAvatar;
	@ViewInject(id = R.id.tv_pet_gender)
	private TextView tvGender;
	@ViewInject(id = R.id.tv_pet_birthday)
	private TextView tvPetBirthday;
	@ViewInject(id = R.id.tv_pet_weight)
	private TextView tvWeight;
	@ViewInject(id = R.id.tv_pet_type)
	private TextView tvType;
	@ViewInject(id = R.id.tb_display_map)
	private ToggleButton tbDiaplay;
	@ViewInject(click = "onDelPetClick", id = R.id.btn_del_pet)
	private Button btnDelPet;
	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	@ViewInject(id = R.id.showMapLayout)
	private View showMapLayout;

	@ViewInject(id = R.id.layout_follow_pet)
	private View layout_follow_pet;

	/**
	 * Pet shown by this screen, read from the intent in initData; every later handler takes its QR
	 * code or id from here.
	 */
	private PetDTO petDTO;
	private UserService userBiz = UserService.getInstance();
	@ViewInject(click = "onFollowPetClick", id = R.id.btn_follow_pet)
	private Button btnFollowPet;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_member_pet_info);
	}

	@Override
	protected void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.pet_infor);
		Intent intent = getIntent();
		if (intent != null) {
			petDTO = (PetDTO) intent.getSerializableExtra("petDto");
			boolean isFollow = intent.getBooleanExtra("isFollow", false);
			// Followed pets get the map toggle and the delete button; a friend's pet that is not
			// followed gets the follow section instead; otherwise both stay as the layout sets
			// them.
			if (isFollow) {
				showMapLayout.setVisibility(View.VISIBLE);
				btnDelPet.setVisibility(View.VISIBLE);
			} else {
				boolean isFriend = intent.getBooleanExtra("isFriend", false);
				if (isFriend) {
					layout_follow_pet.setVisibility(View.VISIBLE);
				}
			}
			tvNickname.setText(petDTO.getName());
			// Any gender other than "male" in any letter case is shown as female.
			if (petDTO.getGender().equalsIgnoreCase("male")) {
				tvGender.setText(R.string.male);
			} else {
				tvGender.setText(R.string.female);
			}
			// The raw weight gets a "kg" suffix, so a weight of 5 shows as "5kg".
			String weight = petDTO.getWeight() + "kg";
			tvWeight.setText(weight);
			petDTO.setPetType(this, tvType, true);
			SysApplication.displayImage(petDTO.getAvator(), civAvatar,
					R.drawable.dog_default_avatar);
			tvPetBirthday.setText(DateUtil.formatDate("yyyy-MM-dd",
					petDTO.getBirthday()));
		}

		// The preference key is "SHOW" followed by the QR code and the current user id, so each
		// user keeps a separate setting per pet; with nothing stored, the pet is shown.
		String fileName = petDTO.getQr_code()
				+ String.valueOf(userBiz.getUserId(this));
		boolean isShow = SharedPrefUtil.getBoolean(this, "SHOW" + fileName,
				true);
		// The stored state is applied before setPetDisplayOnMap attaches the listener, so
		// restoring it neither rewrites the preference nor sends a broadcast.
		tbDiaplay.setChecked(isShow);
		setPetDisplayOnMap();
	}

	/**
	 * Attaches the toggle listener, which stores the new state under the same key initData reads
	 * and sends the "com.dogchain.refreshonepet" broadcast carrying this pet's QR code.
	 */
	private void setPetDisplayOnMap() {

		tbDiaplay
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean check) {
						String fileName = petDTO.getQr_code()
								+ String.valueOf(userBiz
										.getUserId(MemberPetInfoActivity.this));
						SharedPrefUtil.putBoolean(MemberPetInfoActivity.this,
								"SHOW" + fileName, check);
						Intent intent = new Intent("com.dogchain.refreshonepet");
						intent.putExtra("qrcode", petDTO.getQr_code());
						sendBroadcast(intent);
					}
				});
	}

	public void onBackClick(View view) {
		out();
	}

	public void onDelPetClick(View view) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View viewDialog = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_confirm, null);
		TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
		Button btnCancle = (Button) viewDialog.findViewById(R.id.btn_left);
		Button btnConfirm = (Button) viewDialog.findViewById(R.id.btn_right);
		tvTitle.setText(R.string.delete2);
		btnCancle.setText(R.string.cancel);
		btnConfirm.setText(R.string.ok);
		// show() comes before setContentView because an AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		dialog.show();
		dialog.setContentView(viewDialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete request is only started here; the dialog closes without waiting for
				// the server reply.
				deleteMemberPetPost(petDTO.getId(), petDTO.getQr_code());
				dialog.dismiss();
			}
		});
	}

	/**
	 * Asks the server to delete the member pet by id; devId is the QR code, handed back in the
	 * result intent so the caller can tell which pet was removed.
	 */
	private void deleteMemberPetPost(long id, final String devId) {
		try {
			PetBiz.getInstance().deleteMemberPet(this, id,
					new ResultCallback() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(Object data) {
							Intent resultIntent = new Intent();
							resultIntent.putExtra("devId", devId);
							// The result code DEL_MEMBER_PET, not RESULT_OK, lets the caller tell
							// a deletion apart from a plain return.
							setResult(PetListFragment.DEL_MEMBER_PET, resultIntent);
							MemberPetInfoActivity.this.finish();
						}

						@Override
						public void onError(int status) {
							// Only network and timeout failures get a toast; any other status
							// fails silently and the screen stays open.
							switch (status) {
							case ERROR_NET:
								MessageUtil.showToastById(
										MemberPetInfoActivity.this,
										R.string.net_error);
								break;
							case ERROR_TIMEOUT:
								MessageUtil.showToastById(
										MemberPetInfoActivity.this,
										R.string.net_time_out);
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
	 * Reloads the friend pet list and closes the screen either way, setting RESULT_OK only on
	 * success.
	 */
	private void getFollowPet() {
		try {
			PetBiz.getInstance().getPetListOfFriend(this, new ResultCallback() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object data) {
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onError(int status) {
					finish();
				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a dialog for a follow message of at most 20 characters and sends it with the pet's QR
	 * code; on success the screen closes with RESULT_OK, on failure it stays open after an error
	 * toast.
	 */
	public void onFollowPetClick(View view) {
		final InputDialog inputDialog = new InputDialog(this,
				getString(R.string.follow_pet),
				getString(R.string.follow_pet_infor), "");
		InputDialog.OnInputListener listener = new InputDialog.OnInputListener() {
			@Override
			public void onConfirm(String content) {
				try {
					PetBiz.getInstance();
					PetBiz.followPetRequest(
							MemberPetInfoActivity.this, petDTO.getQr_code(),
							content, new ResultCallback() {
								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(Object data) {
									setResult(RESULT_OK);
									MessageUtil.showToastById(
											MemberPetInfoActivity.this,
											R.string.request_send_ok);
									finish();
								}

								@Override
								public void onError(int status) {
									MessageUtil.showToastById(
											MemberPetInfoActivity.this,
											R.string.request_send_error);
								}
							}, false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onCancel() {
				inputDialog.dismiss();
			}
		};
		inputDialog.setCancelText(getString(R.string.cancel));
		inputDialog.setConfirmText(getString(R.string.ok));
		inputDialog.setListener(listener);
		inputDialog.setCanceledOnTouchOutside(true);
		inputDialog.setCancelable(true);
		inputDialog.setMaxLength(20);
		inputDialog.show();
		inputDialog.setEmojiEnabled(true);
	}

	/**
	 * Every plain exit reports RESULT_OK, so the caller is told to refresh even when nothing
	 * changed.
	 */
	private void out() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KeyEvent.KEYCODE_BACK; the result is set here and the event still goes on
		// to the default handling.
		if (4 == keyCode) {
			out();
		}
		return super.onKeyDown(keyCode, event);
	}

}

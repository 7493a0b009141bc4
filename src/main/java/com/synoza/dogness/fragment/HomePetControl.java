/*
 * Drives the map's right-hand control bar for one selected pet device: a location refresh with a
 * 30-second countdown, navigation to the pet's marker, LED mode, voice, geofence on/off and
 * tracking mode. showPetControl stores the device code and pet, then the LED, fence and mode views
 * are drawn from the pet's track, led and fence strings. LED, fence and tracking commands go
 * through DeviceManager or GeoFenceManager. On success the new value is written into both
 * homeFragment.myPetsList and selPetDto before the view is redrawn. The refresh button is
 * re-evaluated from LocationRefreshManager whenever a "com.dogchain.reflashbtn" broadcast reaches
 * the receiver registered in the constructor.
 */
package com.synoza.dogness.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.FenceSetingActivity;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.RealtimeTrackActivity;
import com.synoza.dogness.activity.VoiceActivity;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.api.GeoFenceManager;
import com.synoza.dogness.dto.GeoFenceDTO;
import com.synoza.dogness.dto.Permission;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.fragment.base.BaseControl;
import com.synoza.dogness.util.LocationRefreshManager;
import com.synoza.dogness.util.MapNavigator;
import com.synoza.dogness.util2.ClickUtil;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.PermissionHelper;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.CircleRoundView2;
import com.synoza.dogness.widget.ConfirmDialog2;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class HomePetControl extends BaseControl {

	private Activity act; // activity
	private View inflaterView;

	@ViewInject(click = "onRefreshClick", id = R.id.iv_refresh)
	private ImageView ivRefresh;

	@ViewInject(click = "onFenceClick", id = R.id.ll_fence)
	private LinearLayout llFence;
	@ViewInject(click = "onModeClick", id = R.id.ll_mode)
	private LinearLayout llMode;
	@ViewInject(click = "onLedClick", id = R.id.ll_led)
	private LinearLayout llLed;

	@ViewInject(id = R.id.crv_progress)
	private CircleRoundView2 circleRoundView;
	@ViewInject(click = "onNaviClick", id = R.id.iv_navi)
	private ImageView ivNavi;
	/**
	 * Code of the device now shown. Every command uses it, and setControlView accepts only pets
	 * whose qr code equals it.
	 */
	private String qrCode;
	/**
	 * Cached pet for qrCode. showVoice, SetLedById, SetFenceById, SetModeById and the LED error
	 * path call it without a null check, so showPetControl must supply a non-null pet before those
	 * paths run.
	 */
	private PetDTO selPetDto;
	@ViewInject(id = R.id.rl_right_bar)
	private RelativeLayout rlRightBar;

	@ViewInject(click = "onLedOptionClick", id = R.id.rb_led_on)
	private RadioButton rb_led_on;
	@ViewInject(click = "onLedOptionClick", id = R.id.rb_led_flash)
	private RadioButton rb_led_flash;
	@ViewInject(click = "onLedOptionClick", id = R.id.rb_led_off)
	private RadioButton rb_led_off;
	@ViewInject(id = R.id.ll_led_option)
	private LinearLayout llLedOption;
	@ViewInject(click = "onVoiceClick", id = R.id.ll_voice)
	private LinearLayout llVoice;

	// dynamic the refresh button state
	private long DELAYED_TIME = 1000;
	private Handler mHandlerReflash = new Handler();
	@ViewInject(id = R.id.seekBar)
	private SeekBar mSeekBar;
	@ViewInject(id = R.id.layout_reflash_progress)
	private View reflashProgressLayout;

	/**
	 * Advances the seekbar by one and reposts itself until progress reaches max, then hides the
	 * countdown. For example, starting at 12 of 30 gives 18 ticks, about 18 seconds.
	 */
	private Runnable reflashRunnable = new Runnable() {

		@Override
		public void run() {
			if (mSeekBar.getProgress() < mSeekBar.getMax()) {
				mSeekBar.setProgress(mSeekBar.getProgress() + 1);
				mHandlerReflash.postDelayed(reflashRunnable, DELAYED_TIME);
			} else {
				stopRefalshProgress();
			}

		}
	};

	private ReflashReceiver reflashReceiver;

	private HomeFragment homeFragment;

	/**
	 * Registers the receiver on the activity so that any "com.dogchain.reflashbtn" broadcast
	 * re-evaluates the refresh button for the current qrCode.
	 */
	public HomePetControl(View contentView, Activity act, HomeFragment fragment) {
		super(contentView);

		inflaterView = contentView;
		this.act = act;
		this.homeFragment = fragment;

		IntentFilter filterReflash = new IntentFilter();
		filterReflash.addAction("com.dogchain.reflashbtn");
		reflashReceiver = new ReflashReceiver();
		this.act.registerReceiver(reflashReceiver, filterReflash);
	}

	/**
	 * qrCode must be assigned before setControlView, which drops any pet whose code differs from
	 * it. The LED options are closed and the bar is shown before the voice button and refresh
	 * state are recomputed for the new device.
	 */
	public void showPetControl(final String qrCode, final PetDTO selPetDto) {
		this.qrCode = qrCode;
		this.selPetDto = selPetDto;
		setControlView(selPetDto);
		hideLedLayout();

		rlRightBar.setVisibility(View.VISIBLE);
		showVoice();
		IsDisableRefalsh();
	}

	/**
	 * Replaces the cached pet without redrawing anything. A null pet leaves the cache unchanged.
	 */
	public void upPetDto(PetDTO petDto) {
		if (petDto != null) {
			this.selPetDto = petDto;
		}
	}

	/**
	 * A pet for another device is ignored, so a reply meant for a previously shown pet cannot
	 * overwrite this bar.
	 */
	public void setControlView(PetDTO petDto) {
		if (petDto != null && petDto.getQr_code().equals(qrCode)) {
			selPetDto = petDto;
			SetModeView(petDto.getTrack());
			SetLedView(petDto.getLed());
			SetFenceView(petDto.getFance());
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the bar's space in the layout.
	 */
	public void hidePetControl() {
		rlRightBar.setVisibility(View.INVISIBLE);
		hideLedLayout();
	}

	/****************************************** setOnClickListener ***************************************/
	public void onRefreshClick(View v) {

		// With no device selected the click does nothing, not even the animation.
		if (StringUtil.isEmpty(qrCode)) {
			return;
		}

		Animation an = AnimationUtils.loadAnimation(act,
				R.anim.map_refresh_rotate);// 装载动画资源文件
		an.setRepeatCount(0);// 动画的反复次数
		LinearInterpolator lin = new LinearInterpolator();
		an.setInterpolator(lin);
		ivRefresh.startAnimation(an);

		// The button is disabled before the request goes out. On success the device is added to
		// LocationRefreshManager and the button stays disabled until a broadcast or a later check
		// finds the device gone. On error or exception, IsDisableRefalsh re-enables the button if
		// the manager does not hold the device.
		SetReflashBtnEnable(false);

		try {
			DeviceManager.getInstance().getCurrentLocation(act, qrCode,
					new ResultCallback() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Object data) {
							try {
								// Falls back to the device code as the display name when no pet is
								// cached.
								String devName = qrCode;
								if (selPetDto != null) {
									devName = selPetDto.getName();
								}

								LocationRefreshManager.getInstance().addDevice(qrCode, devName);
							} catch (Exception e) {
								e.printStackTrace();
								IsDisableRefalsh();
							}
						}

						@Override
						public void onError(int status) {
							IsDisableRefalsh();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			IsDisableRefalsh();
		}
	}

	/**
	 * Enabled: resets and hides the ring and stops the countdown. Disabled: getTimes is used as
	 * seconds already counted out of 30. For example, time 10 starts the ring at 10000 of 30000 ms
	 * and the seekbar at 10/30, leaving 20 ticks.
	 */
	private void SetReflashBtnEnable(boolean bEndable) {
		if (bEndable) {
			ivRefresh.setEnabled(true);
			ivRefresh.setImageResource(R.drawable.refresh_location);
			circleRoundView.reset();
			circleRoundView.setVisibility(View.GONE);

			stopRefalshProgress();
		} else {
			ivRefresh.setEnabled(false);
			ivRefresh.setImageResource(R.drawable.refresh_location2);
			int time = LocationRefreshManager.getInstance().getTimes(qrCode);

			circleRoundView.reset();
			circleRoundView.start(1000 * time, 30000L);
			circleRoundView.setIntervalTime(300);
			circleRoundView.setColor(act.getResources().getColor(
					R.color.faded_blue));
			circleRoundView.setVisibility(View.VISIBLE);

			// Stopping first removes any tick already queued, so a repeated call does not run two
			// chains of the runnable and double the tick rate.
			stopRefalshProgress();
			startRefalshProgress(time, 30);
		}
	}

	/**
	 * The seekbar is disabled so the user cannot drag it, and its first tick comes one delay after
	 * the start.
	 */
	private void startRefalshProgress(int start, int max) {
		reflashProgressLayout.setVisibility(View.VISIBLE);
		mSeekBar.setEnabled(false);
		mSeekBar.setMax(max);
		mSeekBar.setProgress(start);
		mHandlerReflash.postDelayed(reflashRunnable, DELAYED_TIME);
	}

	private void stopRefalshProgress() {
		mHandlerReflash.removeCallbacks(reflashRunnable);
		reflashProgressLayout.setVisibility(View.GONE);
	}

	/**
	 * The button is enabled only while LocationRefreshManager does not contain this device.
	 */
	private void IsDisableRefalsh() {
		boolean bReflash = LocationRefreshManager.getInstance().containsDevice(qrCode);
		SetReflashBtnEnable(!bReflash);
	}

	/**
	 * Maps the stored "MapNavi" preference: 0 gives BAIDU, 1 GAODE, 2 GOOGLE. Any other value,
	 * including a missing key, keeps the BAIDU default.
	 */
	private MapNavigator.MapApp getMapNaviType() {
		int iResult = SharedPrefUtil.getInt(act, "MapNavi", 0);

		MapNavigator.MapApp app = MapNavigator.MapApp.BAIDU;
		if (iResult == 0) {
			app = MapNavigator.MapApp.BAIDU;
		} else if (iResult == 1) {
			app = MapNavigator.MapApp.GAODE;
		} else if (iResult == 2) {
			app = MapNavigator.MapApp.GOOGLE;
		}

		return app;
	}

	public void onNaviClick(View v) {
		// When both AppState.altitude and AppState.accuracy are 0, the phone position counts as
		// unknown and only a toast is shown.
		if (AppState.altitude == 0 && AppState.accuracy == 0) {
			MessageUtil.showToast(act, act.getString(R.string.no_moble_pos));
		} else {
			ConfirmDialog2 dialog = new ConfirmDialog2(
					act, new ConfirmDialog2.ConfirmDialogListener() {

						@Override
						public void onConfirm(View view) {
							MapNavigator.MapApp firstType = getMapNaviType();
							// Navigates in BD09 coordinates from the AppState values to
							// homeFragment's clicked marker. A result of 0 means no app and 2
							// means the version is too low; any other result shows nothing.
							int iResult = MapNavigator.startNavigation(act,
									firstType, MapNavigator.CoordinateSystem.BD09,
									AppState.altitude, AppState.accuracy,
									homeFragment.clickMarker.getPosition().latitude,
									homeFragment.clickMarker.getPosition().longitude);

							if (iResult == 0) {
								MessageUtil.showToast(act,
										act.getString(R.string.navi_no_app));
							} else if (2 == iResult) {
								MessageUtil.showToast(act,
										act.getString(R.string.navi_ver_low));
							}
						}

						@Override
						public void onCancel(View view) {

						}
					});

			// The dialog message formats the time of MainActivity.realTimeInfoMap's entry for
			// qrCode, so that map must hold an entry for the device before this runs.
			dialog.show(
					act.getString(R.string.is_continue_navi),
					act.getString(R.string.navi_info, homeFragment.getLocTime(
							MainActivity.realTimeInfoMap.get(qrCode)
									.getTime())),
					act.getString(R.string.cancel),
					act.getString(R.string.ok));
		}
	}

	// ================================= LED ==========================================
	private void hideLedLayout() {
		llLedOption.setVisibility(View.INVISIBLE);
		llLed.setVisibility(View.VISIBLE);
	}

	/**
	 * A null or empty value and any unknown string both show the off state. For example, "flash"
	 * checks the flash radio and sets the light_sp_ui background.
	 */
	private void SetLedView(String ledStr) {
		if (StringUtil.isNullOrEmpty(ledStr)) {
			ledStr = "stop";
		}

		switch (ledStr) {
		case "light":
			rb_led_on.setChecked(true);
			llLed.setBackgroundResource(R.drawable.light_open_ui);
			break;
		case "flash":
			rb_led_flash.setChecked(true);
			llLed.setBackgroundResource(R.drawable.light_sp_ui);
			break;
		case "stop":
		default:
			rb_led_off.setChecked(true);
			llLed.setBackgroundResource(R.drawable.light_close_ui);
			break;
		}
	}

	/**
	 * Updates the first pet in myPetsList whose code matches, ignoring case. The view is redrawn
	 * only when the reply is for the device now shown; a reply for another device changes only the
	 * list.
	 */
	private void SetLedById(String idStr, String ledStr) {
		if (StringUtil.isNullOrEmpty(idStr)) {
			return;
		}

		if (StringUtil.isNullOrEmpty(ledStr)) {
			ledStr = "stop";
		}

		for (int i = 0; i < homeFragment.myPetsList.size(); i++) {
			PetDTO petDTO = homeFragment.myPetsList.get(i);
			if (idStr.equalsIgnoreCase(petDTO.getQr_code())) {
				petDTO.setLed(ledStr);
				homeFragment.myPetsList.set(i, petDTO);
				break;
			}
		}

		if (idStr.equalsIgnoreCase(selPetDto.getQr_code())) {
			selPetDto.setLed(ledStr);
			SetLedView(ledStr);
		}
	}

	public void onLedClick(View v) {
		llLed.setVisibility(View.INVISIBLE);
		llLedOption.setVisibility(View.VISIBLE);
	}

	/**
	 * The row closes right after the command is sent, without waiting for the reply. The clicked
	 * radio is already checked, and a failure redraws the last confirmed state.
	 */
	public void onLedOptionClick(View v) {
		final String deviceId = qrCode;
		switch (v.getId()) {
		case R.id.rb_led_on:
			handleHttpLed(deviceId, "light");
			break;

		case R.id.rb_led_flash:
			handleHttpLed(deviceId, "flash");
			break;

		case R.id.rb_led_off:
			handleHttpLed(deviceId, "stop");
			break;
		default:
			break;
		}

		llLedOption.setVisibility(View.INVISIBLE);
		llLed.setVisibility(View.VISIBLE);
	}

	/**
	 * On success the state is stored through SetLedById. On error a toast appears unless
	 * ApiJsonHandler.isErrorStatus(status) is true, and the view is redrawn from selPetDto's
	 * unchanged led so the radios return to the confirmed mode.
	 */
	private void handleHttpLed(final String deviceId, final String cmd) {
		try {
			DeviceManager.getInstance().controlLed(act, deviceId, cmd,
					new ResultCallback() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Object data) {
							SetLedById(deviceId, cmd);
						}

						@Override
						public void onError(int status) {
							if (!ApiJsonHandler.isErrorStatus(status)) {
								MessageUtil.showToastById(act,
										R.string.controlLED_fail);
							}
							if (deviceId.equalsIgnoreCase(selPetDto.getQr_code())) {
								SetLedView(selPetDto.getLed());
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The voice button appears only for products whose id contains "PW300S".
	 */
	private void showVoice() {
		if (selPetDto.getProductId().contains("PW300S")) {
			llVoice.setVisibility(View.VISIBLE);
		} else {
			llVoice.setVisibility(View.GONE);
		}
	}

	public void onVoiceClick(View v) {
		hideLedLayout();
		checkPermission();
	}

	/**
	 * Requests RECORD_AUDIO through homeFragment. If granted, VoiceActivity opens with the device
	 * code and pet name; if refused, a toast explains that the permission is needed.
	 */
	private void checkPermission() {
		PermissionHelper
				.forFragment(homeFragment)
				.setPermission(
						new Permission(new String[] { Manifest.permission.RECORD_AUDIO }) {
							@Override
							public void onApplyResult(boolean success) {
								if (success) {
									Intent intent = new Intent(act,
											VoiceActivity.class);
									intent.putExtra("deviceId", qrCode);
									intent.putExtra("petName",
											selPetDto.getName());
									homeFragment.startActivity(intent);
								} else {
									MessageUtil
											.showToastById(
													homeFragment.getContext(),
													R.string.need_recode_permissions);
								}
							}
						}).requestPermissions(homeFragment.getActivity(),
						false);
	}

	// ==================================== Fence =========================
	public void onFenceClick(View v) {
		// A fence value of "1" means the fence is on, so the click asks to turn it off. Any other
		// value asks to turn it on. The click is ignored when no pet is cached.
		hideLedLayout();

		if (selPetDto != null) {
			if ("1".equalsIgnoreCase(selPetDto.getFance())) {
				isOpenOrCloseFence(false);
			} else {
				isOpenOrCloseFence(true);
			}
		}
	}

	/**
	 * Loads the pet's fences by pet id and confirms the toggle only if the pet's fance_positon
	 * matches a returned fence id; otherwise it offers to set up a fence first. For example,
	 * fance_positon "42" with a fence of id 42 named "Home" shows the open or close dialog with
	 * "Home". Errors are ignored.
	 */
	private void isOpenOrCloseFence(final boolean isOpen) {
		try {

			GeoFenceManager.getInstance().getGeoFences(act,
					selPetDto.getId(),
					new ResultCallback() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Object data) {
							List<GeoFenceDTO> dtos = (List<GeoFenceDTO>) data;

							boolean bCanFance = false;
							String fenceName = "";

							String firstFence = selPetDto.getFance_positon();
							if (!StringUtil.isNullOrEmpty(firstFence)) {

								for (GeoFenceDTO dto : dtos) {
									// The id is turned into a string, so the match is exact text
									// equality.
									if (firstFence.equals(""
											+ dto.getId())) {
										bCanFance = true;
										fenceName = dto.getName();
										break;
									}

								}
							}

							if (bCanFance) {
								String toopTitle;
								if (isOpen) {
									toopTitle = act
											.getString(R.string.is_open_fence);

								} else {
									toopTitle = act
											.getString(R.string.is_close_fence);
								}

								// show fence dialog
								ConfirmDialog2 confirmDialog = new ConfirmDialog2(
										act,
										new ConfirmDialog2.ConfirmDialogListener() {

											@Override
											public void onConfirm(View view) {
												if (isOpen) {
													handleHttpFence(qrCode, "1");
												} else {
													handleHttpFence(qrCode, "0");
												}
											}

											@Override
											public void onCancel(View view) {

											}
										});

								confirmDialog.show(toopTitle, fenceName,
										act.getString(R.string.cancel),
										act.getString(R.string.ok));
							} else {
								naviTaoSetFence();
							}
						}

						@Override
						public void onError(int status) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "1" shows the fence-on background. Null or empty falls back to "0", and every other value
	 * shows fence off.
	 */
	private void SetFenceView(String fenceStr) {
		if (StringUtil.isNullOrEmpty(fenceStr)) {
			fenceStr = "0";
		}

		switch (fenceStr) {
		case "1":
			llFence.setBackgroundResource(R.drawable.fence_pos_ui);
			break;
		case "0":
		default:
			llFence.setBackgroundResource(R.drawable.fence_no_ui);
			break;
		}
	}

	/**
	 * Same update order as SetLedById: the first matching list entry, then the cached pet and view
	 * only when the reply is for the shown device.
	 */
	private void SetFenceById(String deviceId, String fenceStr) {
		if (StringUtil.isNullOrEmpty(deviceId)) {
			return;
		}

		if (StringUtil.isNullOrEmpty(fenceStr)) {
			fenceStr = "0";
		}

		for (int i = 0; i < homeFragment.myPetsList.size(); i++) {
			PetDTO petDTO = homeFragment.myPetsList.get(i);
			if (deviceId.equalsIgnoreCase(petDTO.getQr_code())) {
				petDTO.setFance(fenceStr);
				homeFragment.myPetsList.set(i, petDTO);
				break;
			}
		}

		if (deviceId.equalsIgnoreCase(selPetDto.getQr_code())) {
			selPetDto.setFance(fenceStr);
			SetFenceView(fenceStr);
		}
	}

	private void handleHttpFence(final String deviceId, final String cmd) {
		try {

			// On success the state is stored and "com.dogchain.refence" is broadcast for other
			// listeners. Turning the fence on also shows the configured fence duration when a
			// system config is loaded; turning it off shows nothing.
			GeoFenceManager.getInstance().toggleFence(act, deviceId, cmd,
					new ResultCallback() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Object data) {
							SetFenceById(deviceId, cmd);
							act.sendBroadcast(new Intent("com.dogchain.refence"));
							if (cmd.equals("1")
									&& AppState.getSysConfig() != null) {

								final String hourStr = DateUtil
										.formatDuration(AppState
												.getSysConfig()
												.getFance_duration());
								MessageUtil.showToast(act, act.getString(
										R.string.fence_close_toast, hourStr));
							}
						}

						@Override
						public void onError(int status) {
							if (!ApiJsonHandler.isErrorStatus(status)) {
								MessageUtil.showToastById(act,
										R.string.set_fence_fail);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirming opens FenceSetingActivity for the current device code.
	 */
	private void naviTaoSetFence() {
		ConfirmDialog2 confirmDialog = new ConfirmDialog2(
				act,
				new ConfirmDialog2.ConfirmDialogListener() {

					@Override
					public void onConfirm(View view) {
						Intent intent = new Intent(act,
								FenceSetingActivity.class);
						intent.putExtra("qrCode", qrCode);
						homeFragment.startActivity(intent);
					}

					@Override
					public void onCancel(View view) {

					}
				});

		confirmDialog.show(act.getString(R.string.set_fence_first), "",
				act.getString(R.string.cancel), act.getString(R.string.ok));
	}

	// ================================== TRACE =====================================
	public void onModeClick(View v) {
		// The click is ignored whenever ClickUtil.canClick returns false.
		if (ClickUtil.canClick()) {

			hideLedLayout();
			// With tracking on, the click opens the live track screen (request code TRACK_REQUEST).
			// Otherwise it asks the device to turn tracking on. This button never sends "off".
			if (selPetDto != null && "on".equalsIgnoreCase(selPetDto.getTrack())) {
				Intent intent = new Intent(act, RealtimeTrackActivity.class);
				intent.putExtra("qrCode", qrCode);
				homeFragment.startActivityForResult(intent, HomeFragment.TRACK_REQUEST);
			} else {
				handleHttpMode(qrCode, "on");
			}
		}
	}

	private void handleHttpMode(final String deviceId, final String cmd) {
		try {
			// On success SetModeById stores the mode. For "on" with a loaded system config, a
			// toast shows the configured track duration.
			DeviceManager.getInstance().toggleTrack(act, deviceId, cmd,
					new ResultCallback() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Object data) {
							SetModeById(deviceId, cmd);

							if (cmd.equals("on")
									&& AppState.getSysConfig() != null) {

								final String hourStr = DateUtil
										.formatDuration(AppState
												.getSysConfig()
												.getTrack_duration());
								MessageUtil.showToast(
										act,
										act.getString(
												R.string.trace_close_toast,
												hourStr));
							}
						}

						@Override
						public void onError(int status) {
							if (!ApiJsonHandler.isErrorStatus(status)) {
								MessageUtil.showToastById(act,
										R.string.Failure);
							}
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the LED and fence setters, modeStr gets no default. A null value is stored as is, and
	 * SetModeView then treats it as off.
	 */
	public void SetModeById(String idStr, String modeStr) {
		if (StringUtil.isNullOrEmpty(idStr)) {
			return;
		}

		for (int i = 0; i < homeFragment.myPetsList.size(); i++) {
			PetDTO petDTO = homeFragment.myPetsList.get(i);
			if (idStr.equalsIgnoreCase(petDTO.getQr_code())) {
				petDTO.setTrack(modeStr);
				homeFragment.myPetsList.set(i, petDTO);
				break;
			}
		}

		if (idStr.equalsIgnoreCase(selPetDto.getQr_code())) {
			selPetDto.setTrack(modeStr);
			SetModeView(modeStr);
		}
	}

	/**
	 * "on", in any case, shows the end-record background and appends mode_title to the pet name.
	 * Any other value shows the start background and the plain name. With no pet the title falls
	 * back to home_title.
	 */
	private void SetModeView(String strMode) {
		if ("on".equalsIgnoreCase(strMode)) {
			llMode.setBackgroundResource(R.drawable.home_recode_end_ui);
			if (selPetDto != null) {
				homeFragment.titleTv.setText(selPetDto.getName()
						+ act.getString(R.string.mode_title));
			} else {
				homeFragment.titleTv.setText(R.string.home_title);
			}
		} else {
			llMode.setBackgroundResource(R.drawable.home_recode_start_ui);
			if (selPetDto != null) {
				homeFragment.titleTv.setText(selPetDto.getName());
			} else {
				homeFragment.titleTv.setText(R.string.home_title);
			}
		}
	}

	private class ReflashReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-evaluates the refresh button from LocationRefreshManager for the current qrCode.
			if (intent.getAction().equals("com.dogchain.reflashbtn")) {
				IsDisableRefalsh();
			}
		}
	}
}

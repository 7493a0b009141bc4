/*
 * Shows one package passed in by Intent, lets the user tick which of their pets it covers, and
 * starts a payment for the ticked pets. initData reads the package and its index, themes the
 * screen, binds the pet list and loads the pets. Every tick change goes through onPetItemClick and
 * upCountByCheckPet, which recompute the total shown in countMoneyTv. The pay button opens a popup
 * of methods. A choice calls getOrderNum, either directly or through getTerminalData for
 * "qianhai", and the order reply is handed to the matching payer. A result from myPayListener or
 * from the local broadcast shows a dialog that leads to PayResultActivity.
 */
package com.synoza.dogness.activity;

import static com.synoza.dogness.api2.ApiConfig.ERROR_NET;
import static com.synoza.dogness.api2.ApiConfig.ERROR_SERVER;
import static com.synoza.dogness.api2.ApiConfig.ERROR_TIMEOUT;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synoza.dogness.R;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.biz.StatusCallback;
import com.synoza.dogness.api.OrderManager;
import com.synoza.dogness.api.PaymentManager;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.dto.PayOrderNumDTO;
import com.synoza.dogness.dto.PayPackageDTO;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.TerminalDataDTO;
import com.synoza.dogness.dto.WeiXinInfoDTO;
import com.synoza.dogness.payment.AlipayHelper;
import com.synoza.dogness.payment.PayUtils;
import com.synoza.dogness.payment.WeChatPayer;
import com.synoza.dogness.util2.AppUtil;
import com.synoza.dogness.util2.MessageUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class PayDetailActivity extends BaseActivity{

	@ViewInject(id= R.id.tv_title)
	private TextView titleTv;
	@ViewInject(id= R.id.packageName)
	private TextView packageNameTv;
	@ViewInject(id= R.id.realPrice)
	private TextView realPriceTv;
	@ViewInject(id= R.id.oldPrice)
	private TextView oldPriceTv;
	@ViewInject(id= R.id.months)
	private TextView monthsTv;
	@ViewInject(id= R.id.countMoney)
	private TextView countMoneyTv;
	@ViewInject(id= R.id.moneyCode)
	private TextView moneyCodeTv;
	@ViewInject(click="onBackClick", id= R.id.ibtn_left)
	private ImageButton backIbtn;
	@ViewInject(click="onPlayMoneyClick", id= R.id.pay_money_btn)
	private Button payMoneyBtn;
	@ViewInject(id = R.id.now_pay)
	private TextView now_pay;
	@ViewInject(id = R.id.pay_item_layout)
	private View payItemLayout;

	@ViewInject(id = R.id.playlist, itemClick = "onMyPetListItemClick")
	private ListView listView;
	@ViewInject(id = R.id.ll_no_pet)
	private LinearLayout llNoPet;

	private LocalBroadcastManager localBroadcastManager;
	private PayResultReceiver payResultReceiver;

	/**
	 * Read from the "package" extra in initData and used by later methods without a null check, so
	 * the extra must be present before initData runs.
	 */
	private PayPackageDTO playPackageDTO;
	/**
	 * Set in showPop and reset to null after each dismiss in this class; onDestroy dismisses it if
	 * it is still showing.
	 */
	private PopupWindow popupWindow;
	private PetBiz petBiz = PetBiz.getInstance();
	/**
	 * The adapter is built over this list. The check flags here decide both the total and which
	 * device ids are sent with the order.
	 */
	private List<PetItem> myPetsList =  new ArrayList<>();
	private BaseListAdapter<PetItem> myPetsListAdapter;
	/**
	 * Taken from the "index" extra, or 0 when it is absent. Only its remainder by 4 is used, to
	 * pick one of four themes.
	 */
	private int iIndex = 0;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_pay_detail);

		// The payment result can arrive as a local broadcast on "com.synoza.dogness.payresult".
		// The receiver is registered here and unregistered in onDestroy, so both calls must stay
		// paired.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.synoza.dogness.payresult");
		payResultReceiver = new PayResultReceiver();
		localBroadcastManager.registerReceiver(payResultReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		// Closes an open popup before the activity goes away, so its window is not left attached
		// to a finished activity.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(payResultReceiver);
	}

	public void onBackClick(View v){
		finish();
	}
	@Override
	protected void initData() {
		titleTv.setText(R.string.select_pet);
		backIbtn.setVisibility(View.VISIBLE);

		//获取套餐详细信息
		playPackageDTO = (PayPackageDTO)getIntent().getSerializableExtra("package");
		iIndex = getIntent().getIntExtra("index", 0);
		// Index 5 gives 5 % 4 = 1, which selects the second background, button selector and text
		// colour. A negative index gives a negative remainder, so no case matches and the layout's
		// own styling stays.
		switch (iIndex % 4) {
		case 0:
			payItemLayout.setBackgroundResource(R.drawable.pay_package_back1_ui);
			payMoneyBtn.setBackgroundResource(R.drawable.pay_package_selector1_ui);
			now_pay.setTextColor(getResources().getColor(R.color.pay_end_1));
			break;
		case 1:
			payItemLayout.setBackgroundResource(R.drawable.pay_package_back2_ui);
			payMoneyBtn.setBackgroundResource(R.drawable.pay_package_selector2_ui);
			now_pay.setTextColor(getResources().getColor(R.color.pay_end_2));
			break;
		case 2:
			payItemLayout.setBackgroundResource(R.drawable.pay_package_back3_ui);
			payMoneyBtn.setBackgroundResource(R.drawable.pay_package_selector3_ui);
			now_pay.setTextColor(getResources().getColor(R.color.pay_end_3));
			break;
		case 3:
			payItemLayout.setBackgroundResource(R.drawable.pay_package_back4_ui);
			payMoneyBtn.setBackgroundResource(R.drawable.pay_package_selector4_ui);
			now_pay.setTextColor(getResources().getColor(R.color.pay_end_4));
			break;
		}
		packageNameTv.setText(playPackageDTO.getName());
		// Each price is shown as the symbol PayUtils returns for the currency code, followed by
		// the raw price value.
		realPriceTv.setText(PayUtils.getCurrencyCode(playPackageDTO.getCurrencyCode())+playPackageDTO.getRealPrice());
		oldPriceTv.setText(PayUtils.getCurrencyCode(playPackageDTO.getCurrencyCode())+playPackageDTO.getOldPrice());
		oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// %2d pads a one-digit month count to two characters, so 3 becomes " 3".
		monthsTv.setText(String.format("%2d",playPackageDTO.getMonths()));

		// A click on a row's checkbox goes to onPetItemClick with the row position, the same path
		// as a tap on the list item, so the flag and the total stay in step either way.
		myPetsListAdapter = new BaseListAdapter<PetItem>(this,myPetsList,R.layout.layout_play_deteail_pet_item) {
			@Override
			public void bindView(ViewHolder helper, final PetItem item, final int position) {
				helper.setText(R.id.tv_pet_name,item.getName());
				helper.loadImageOrDefault(R.id.civ_item_pet_avatar,item.getAvator(),R.drawable.dog_default_avatar);
				CheckBox cb = (CheckBox) helper.findView(R.id.pet_check);
				cb.setChecked(item.isCheck);
				cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPetItemClick(position);
					}
				});
			}
		};
		listView.setAdapter(myPetsListAdapter);

		getMyPetListPost(true);
		// Sets the total and the pay button state from the list as it stands now; onSuccess runs
		// this again after filling the list.
		upCountByCheckPet();
	}

	/**
	 * Loads the user's pets through PetBiz and turns each one into a ticked PetItem, so every pet
	 * counts toward the price by default. isNeedLogin is passed straight to loadMyPetList.
	 */
	private void getMyPetListPost(boolean isNeedLogin){
		try {
			petBiz.loadMyPetList(this, new ResultCallback() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object obj) {
					if (obj != null) {
						List<PetDTO> petsList = (List<PetDTO>) obj;
						PetItem item = null;
						for (PetDTO dto : petsList) {
							item = new PetItem();
							item.setAvator(dto.getAvator());
							item.setName(dto.getName());
							// The pet's qr code becomes the device id that getOrderNum sends for
							// this row.
							item.setDevId(dto.getQr_code());
							item.setCheck(true);
							// Rows are appended to myPetsList without clearing it first.
							myPetsList.add(item);
						}
						// An empty reply shows the no-pet panel. A null reply leaves the panel as
						// it was but still refreshes the adapter and the total.
						if(petsList.size() == 0){
							llNoPet.setVisibility(View.VISIBLE);
						}else{
							llNoPet.setVisibility(View.GONE);
						}
					}
					myPetsListAdapter.setData(myPetsList);
					upCountByCheckPet();
				}

				@Override
				public void onError(int status) {

					// ERROR_SERVER shows no toast here; after the switch, every error status
					// closes the screen.
					switch (status) {
						case ERROR_SERVER:
							break;
						case ERROR_NET:
							MessageUtil.showToastById(PayDetailActivity.this, R.string.net_error);
							break;
						case ERROR_TIMEOUT:
							MessageUtil.showToastById(PayDetailActivity.this, R.string.net_time_out);
							break;
						default:
							MessageUtil.showToastById(PayDetailActivity.this, R.string.get_fail);
							break;
					}

					finish();
					return;
				}
			}, isNeedLogin, false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void onPlayMoneyClick(View v){
		showPop();
	}

	/**
	 * Only the "qianhai" choice calls this. It fetches terminal data first, then places the order
	 * using the total text shown at that moment, and passes the terminal data on for the payment
	 * step.
	 */
	private void getTerminalData(){
		try {
			OrderManager paymentBiz = OrderManager.getInstance();
			paymentBiz.getTerminalData(this, new ResultCallback() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object obj) {
					TerminalDataDTO terminalDataDTO = (TerminalDataDTO) obj;
					getOrderNum("qianhai", countMoneyTv.getText().toString(), terminalDataDTO);
				}

				@Override
				public void onError(int status) {
					if(!ApiJsonHandler.isErrorStatus(status)){
						MessageUtil.showToastById(PayDetailActivity.this, R.string.get_fail);
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Builds the order detail as a JSON array with one object holding the package id and the
	 * device ids of the ticked pets. With two ticked pets this gives
	 * [{"packageId":7,"devId":["A","B"]}]. Gson takes the keys from PayDetailItem's field names,
	 * so renaming those fields changes the request. money is the displayed total text, such as
	 * "59.7".
	 */
	private void getOrderNum(final String type, String money, final TerminalDataDTO terminalDataDTO){
		try {
			PayDetailItem payDetal = new PayDetailItem();
			payDetal.setPackageId(playPackageDTO.getId());
			for(PetItem item:myPetsList){
				if(item.isCheck){
					payDetal.getDevId().add(item.getDevId());
				}
			}
			ArrayList<PayDetailItem> pays = new ArrayList<>();
			pays.add(payDetal);
			String detailStr = new Gson().toJson(pays);
			OrderManager paymentBiz = OrderManager.getInstance();
			paymentBiz.getOrderNumber(this, type, money, detailStr, playPackageDTO.getName(),new ResultCallback() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object obj) {
					// The type chosen in the popup decides which payer gets the reply: "weixin"
					// uses its WeiXinInfoDTO, "alipay" its order info string, and "qianhai" starts
					// PaymentManager with the order number, the terminal data and myPayListener. A
					// null reply does nothing.
					PayOrderNumDTO payOrderNumDTO = (PayOrderNumDTO) obj;
					if (payOrderNumDTO != null) {
						if ("weixin".equals(type)) {
							WeiXinInfoDTO weiDto = payOrderNumDTO.getWeixinInfo();
							WeChatPayer.payWithWeChat(PayDetailActivity.this, weiDto);
						} else if ("alipay".equals(type)) {
							AlipayHelper alipay = new AlipayHelper(PayDetailActivity.this);
							String orderInfo = payOrderNumDTO.getOrderInfo();
							alipay.pay(orderInfo);
						} else if ("qianhai".equals(type)) {
							PaymentManager garnoDexBiz = new PaymentManager(PayDetailActivity.this, terminalDataDTO, myPayListener);
							garnoDexBiz.startPayment(money, payOrderNumDTO.getOrder_number(), playPackageDTO.getCurrencyCode(), "");
						}
					}
				}

				@Override
				public void onError(int status) {
					if(!ApiJsonHandler.isErrorStatus(status)){
						MessageUtil.showToastById(PayDetailActivity.this,R.string.get_fail);
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Shows the result dialog for any outcome; neither the result code nor the text is inspected
	 * before PayResultActivity is opened.
	 */
	private StatusCallback myPayListener = new StatusCallback() {
		@Override
		public void onResult(int iResut, String strResult) {
			showDialog();
		}
	};
	/**
	 * The dialog cannot be cancelled by back or by touching outside, so its single button is the
	 * only exit; it opens PayResultActivity and finishes this screen.
	 */
	private void showDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm_one_btn, null);
		TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
		Button btnConfirm = (Button) viewDialog.findViewById(R.id.btn_right);
		tvTitle.setText(R.string.pay_result_prompt);
		btnConfirm.setText(R.string.ok);
		dialog.show();
		dialog.setContentView(viewDialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(PayDetailActivity.this,PayResultActivity.class);
				startActivity(intent);
				PayDetailActivity.this.finish();
			}
		});
	}
	/**
	 * Reacts to the local payment-result broadcast the same way myPayListener does; the Intent's
	 * extras are not read.
	 */
	class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showDialog();
		}
	}

	/**
	 * One row of the pet list. It holds display data, devId (sent with the order) and isCheck, the
	 * tick state that the adapter and the total read directly.
	 */
	private class PetItem implements Serializable{
		private String avator;
		private String name;
		private String devId;
		private boolean isCheck;

		public String getAvator() {
			return avator;
		}

		public void setAvator(String avator) {
			this.avator = avator;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isCheck() {
			return isCheck;
		}

		public void setCheck(boolean check) {
			isCheck = check;
		}

		public String getDevId() {
			return devId;
		}

		public void setDevId(String devId) {
			this.devId = devId;
		}
	}



	/**
	 * Serialized by Gson in getOrderNum. devId starts as an empty list, so ticked ids can be added
	 * to it without a null check.
	 */
	private class PayDetailItem implements Serializable{
		private long packageId;
		private ArrayList<String> devId = new ArrayList<>();

		public ArrayList<String> getDevId() {
			return devId;
		}

		public void setDevId(ArrayList<String> devId) {
			this.devId = devId;
		}

		public long getPackageId() {
			return packageId;
		}

		public void setPackageId(long packageId) {
			this.packageId = packageId;
		}
	}

	/**
	 * Flips the tick on the row at position, redraws the list and recomputes the total. The set
	 * call stores back the same object that the flip already changed in place.
	 */
	private void onPetItemClick(int position) {
		PetItem petItem = myPetsList.get(position);
		petItem.setCheck(!petItem.isCheck);
		myPetsList.set(position,petItem);
		myPetsListAdapter.notifyDataSetChanged();
		upCountByCheckPet();
	}
	/**
	 * Bound by name through the itemClick attribute of listView's ViewInject annotation, so the
	 * name and signature must stay as they are.
	 */
	@SuppressWarnings("unused")
	public void onMyPetListItemClick(AdapterView<?> parent, View view, int position, long id){
		onPetItemClick(position);
	}

	/**
	 * Counts the ticked pets and multiplies the real price by that count. With a price of 19.9 and
	 * three ticked pets, BigDecimal("19.9") × 3 = 59.7, shown as "59.7". Building the BigDecimal
	 * from the price's string form keeps the printed digits exact.
	 */
	private void upCountByCheckPet(){
		int iCount = 0;
		for(PetItem item:myPetsList){
			if(item.isCheck){
				iCount++;
			}
		}
		moneyCodeTv.setText(PayUtils.getCurrencyCode(playPackageDTO.getCurrencyCode()));
		BigDecimal bRealPrice = new BigDecimal(""+playPackageDTO.getRealPrice());
		BigDecimal bMoney = bRealPrice.multiply(new BigDecimal(iCount));
		countMoneyTv.setText(""+bMoney.doubleValue());
		// A zero total, whether from no ticked pet or a zero price, disables the pay button, so
		// showPop cannot be opened from it.
		if(0d == bMoney.doubleValue()){
			payMoneyBtn.setEnabled(false);
		}else{
			payMoneyBtn.setEnabled(true);
		}
	}
	/**
	 * Opens a full-screen popup of payment methods at the bottom of mainLayout. A touch that
	 * reaches the popup's root view dismisses it, and returning false leaves that touch
	 * unconsumed.
	 */
	private void showPop() {
		// 定义PopupWindow
		View customView = getLayoutInflater().inflate(R.layout.item_pay_method, null, false);
		popupWindow = new PopupWindow(customView, ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM, 0,
				0);
		customView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		LinearLayout alipayLayout = (LinearLayout) customView.findViewById(R.id.alipayLayout);
		alipayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order is placed only when the app check passes; otherwise a not-installed
				// toast is shown and nothing is requested.
				if(!isEnableAlipay()){
					MessageUtil.showToastById(PayDetailActivity.this,R.string.not_installed);
				}else{
					getOrderNum("alipay", countMoneyTv.getText().toString(), null);
				}

			}
		});

		LinearLayout weixinpayLayout = (LinearLayout) customView.findViewById(R.id.weixinpayLayout);
		weixinpayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isEnableWxpay()){
					MessageUtil.showToastById(PayDetailActivity.this,R.string.not_installed);
				}else{
					getOrderNum("weixin", countMoneyTv.getText().toString(), null);
				}
			}
		});

		LinearLayout qianhaipayLayout =
				(LinearLayout) customView.findViewById(R.id.qianhaipayLayout);
		qianhaipayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getTerminalData();
			}
		});

		LinearLayout cancelLayout = (LinearLayout) customView.findViewById(R.id.cancelLayout);
		cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		// The currency decides which methods are offered. "CNY", in any letter case, hides
		// "qianhai" and keeps the two app-based methods. Any other code hides those two and leaves
		// "qianhai" and cancel.
		if(playPackageDTO.getCurrencyCode().equalsIgnoreCase("CNY")){
			qianhaipayLayout.setVisibility(View.GONE);
		}else{
			alipayLayout.setVisibility(View.GONE);
			weixinpayLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes only when the version code AppUtil reports for that package is at least 77. The
	 * WeChat check below works the same way with a minimum of 501.
	 */
	private boolean isEnableAlipay(){
		return AppUtil.getVersionCode(this,"com.eg.android.AlipayGphone") >= 77;
	}
	private boolean isEnableWxpay(){
		return  AppUtil.getVersionCode(this,"com.tencent.mm") >= 501;
	}
}

/*
 * Shows the payment packages in a flat ListView, one styled row per package, and opens
 * PayDetailActivity when a row is tapped. initData builds a BaseListAdapter over listData and then
 * requests packages from OrderManager. onSuccess swaps in the returned list both as listData and
 * as the adapter's data. The header's right button opens the payment history screen and the left
 * one closes this screen.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.OrderManager;
import com.synoza.dogness.dto.PayPackageDTO;
import com.synoza.dogness.payment.PayUtils;
import com.synoza.dogness.util2.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class PayListActivity extends BaseActivity {

	/**
	 * itemClick names onItemClick, so that method must keep its name and AdapterView signature for
	 * row taps to reach ReadyPlayMoney.
	 */
	@ViewInject(id = R.id.playlist, itemClick = "onItemClick")
	private ListView listView;

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	@ViewInject(click = "onRightClick", id = R.id.tv_right)
	private TextView rightTv;

	private BaseListAdapter<PayPackageDTO> adapter;
	/**
	 * Holds the same list the adapter shows. bindView and ReadyPlayMoney index into it by row
	 * position, so it must be replaced together with the adapter's data, as onSuccess does.
	 */
	private List<PayPackageDTO> listData = new ArrayList<PayPackageDTO>();

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_pay_list);
	}

	@Override
	protected void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText(R.string.payment_history);
		titleTv.setText(R.string.pay_package);
		adapter = new BaseListAdapter<PayPackageDTO>(
				this, listData, R.layout.item_pay_list) {
			@Override
			public void bindView(ViewHolder helper, PayPackageDTO item,
					int position) {
				// Styles repeat every four rows. Position 6 gives 6 % 4 = 2, so that row gets
				// pay_package_back3_ui and pay_end_3.
				switch (position % 4) {
				case 0:
					helper.findView(R.id.pay_item_layout)
					.setBackgroundResource(R.drawable.pay_package_back1_ui);
					((TextView) helper.findView(R.id.now_pay)).setTextColor(getResources().getColor(R.color.pay_end_1));
					break;
				case 1:
					helper.findView(R.id.pay_item_layout)
					.setBackgroundResource(R.drawable.pay_package_back2_ui);
					((TextView) helper.findView(R.id.now_pay)).setTextColor(getResources().getColor(R.color.pay_end_2));
					break;
				case 2:
					helper.findView(R.id.pay_item_layout)
					.setBackgroundResource(R.drawable.pay_package_back3_ui);
					((TextView) helper.findView(R.id.now_pay)).setTextColor(getResources().getColor(R.color.pay_end_3));
					break;
				case 3:
					helper.findView(R.id.pay_item_layout)
					.setBackgroundResource(R.drawable.pay_package_back4_ui);
					((TextView) helper.findView(R.id.now_pay)).setTextColor(getResources().getColor(R.color.pay_end_4));
					break;
				default:
					break;
				}
				// The row is read from listData by position, while the currency code comes from
				// item. Both refer to the same package as long as listData is the list the adapter
				// holds.
				PayPackageDTO playDto = PayListActivity.this.listData.get(position);

				helper.setText(R.id.packageName, playDto.getName());
				helper.setText(R.id.oldPrice, PayUtils.getCurrencyCode(item.getCurrencyCode()) + playDto.getOldPrice());
				helper.setText(R.id.realPrice, PayUtils.getCurrencyCode(item.getCurrencyCode()) + playDto.getRealPrice());
				// %2d pads to width two, so 3 months shows as " 3". The next line then sets the
				// old price's paint flags to strike-through alone, replacing rather than adding to
				// its existing flags.
				helper.setText(R.id.months, String.format("%2d", playDto.getMonths()));
				((TextView)helper.findView(R.id.oldPrice)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				// A null or empty description hides the field; otherwise it is shown after two
				// tabs.
				if(TextUtils.isEmpty(playDto.getDescription())){
					helper.findView(R.id.tv_description).setVisibility(View.GONE);
				}else{
					helper.findView(R.id.tv_description).setVisibility(View.VISIBLE);
					helper.setText(R.id.tv_description, "\t\t"+playDto.getDescription());
				}


			}
		};
		listView.setAdapter(adapter);
		getData();
	}

	public void onItemClick(AdapterView<?> parent, View view, int iPosition, long id)
	{
		ReadyPlayMoney(iPosition);
	}

	/**
	 * 跳转到后退
	 */
	public void onBackClick(View v)
	{
		this.finish();
	}

	/**
	 * 跳转到付款结果
	 */
	public void onRightClick(View v)
	{
		Intent intent = new Intent(this, PayResultActivity.class);
		startActivity(intent);
	}



	/**
	 * 开始支付
	 */
	private void ReadyPlayMoney(int iPosition)
	{
		// iPosition comes straight from the ListView, so it indexes listData directly. The package
		// and its position are passed as the "package" and "index" extras, the same keys
		// PayList2Activity uses.
		PayPackageDTO dto = listData.get(iPosition);
		Intent intent = new Intent(this, PayDetailActivity.class);
		intent.putExtra("package", dto);
		intent.putExtra("index", iPosition);
		startActivity(intent);
	}

	/**
	 * 获取网络数据
	 */
	private void getData()
	{
		try
		{
			// An exception thrown during this call is only printed, and the list stays as it was.
			OrderManager paymentBiz = OrderManager.getInstance();

			paymentBiz.getPayPackages(this, new ResultCallback() {

				@Override
				public void onSuccess(Object data) {

					// listData is reassigned rather than refilled, and the same reference goes to
					// setData, so bindView's position lookups stay aligned with the adapter.
					listData = (List<PayPackageDTO>) data;

					adapter.setData(listData);
				}

				@Override
				public void onError(int status) {

					// The fetch-failed toast appears only when isErrorStatus returns false for the
					// status.
					if (!ApiJsonHandler.isErrorStatus(status)) {
						MessageUtil.showToastById(PayListActivity.this, R.string.get_fail);
					}
				}

				@Override
				public void onStart() {
				}
			});

		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}

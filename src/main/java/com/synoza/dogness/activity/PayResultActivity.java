/*
 * Shows the user's order history in a ListView. Each row gives the order number, date, status and
 * payment method, plus the package name, months, total and pet names taken from the order's first
 * detail. initData starts the getOrderList request and builds the BaseListAdapter over listData.
 * onSuccess replaces listData with the returned orders and hands the same list to the adapter.
 * getPayStatusName maps the numeric order status to a text label.
 */
package com.synoza.dogness.activity;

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
import com.synoza.dogness.dto.PayResultDTO;
import com.synoza.dogness.dto.PayResultDetailDTO;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.payment.PayUtils;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class PayResultActivity extends BaseActivity {

	@ViewInject(id = R.id.playlist, itemClick = "onItemClick")
	private ListView listView;

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	private BaseListAdapter<PayResultDTO> adapter;
	private List<PayResultDTO> listData = new ArrayList<PayResultDTO>();

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_pay_result);
	}

	@Override
	protected void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.payment_history);
		getData();
		adapter = new BaseListAdapter<PayResultDTO>(
				this, listData, R.layout.item_pay_result) {
			@Override
			public void bindView(ViewHolder helper, PayResultDTO item,
					int position) {
				try{
				// Every field is blanked first, so any field a later step skips shows empty
				// instead of text left from an earlier bind. That covers a null detail, a null
				// package, null pets, or a step that throws and is caught below.
				helper.setText(R.id.order_number, "");
                helper.setText(R.id.payDate, "");
                helper.setText(R.id.payStatus, "");
                helper.setText(R.id.countMoney, "");
                helper.setText(R.id.packageName,"");
                helper.setText(R.id.months, "");
                helper.setText(R.id.pets, "");
                helper.setText(R.id.method, "");
                // Read from the activity's listData, which onSuccess keeps as the same list the
                // adapter holds.
                PayResultDTO  payResultDTO=PayResultActivity.this.listData.get(position);
                helper.setText(R.id.order_number, payResultDTO.getOrder_number());
                // DateUtil formats the creation time with the pattern yyyy-MM-dd HH:mm:ss.
                helper.setText(R.id.payDate, DateUtil.formatDate(payResultDTO.getCreat_time(), "yyyy-MM-dd HH:mm:ss"));
                helper.setText(R.id.payStatus, getPayStatusName(payResultDTO.getStatus()));
                helper.setText(R.id.method, PayUtils.getPayMethodName(payResultDTO.getPay_type()));
                // Only the first detail entry is displayed. An empty detail list throws here, and
                // the catch leaves the remaining fields blank.
                PayResultDetailDTO detailDTO= payResultDTO.getDetail().get(0);
                if(detailDTO!=null){
                    PayPackageDTO packageDTO=detailDTO.getPackages();
                    if(packageDTO!=null){
                        String moneyCode=PayUtils.getCurrencyCode(packageDTO.getCurrencyCode());
                        helper.setText(R.id.packageName,packageDTO.getName());
                        helper.setText(R.id.months, ""+packageDTO.getMonths());
                        // The total uses the package's currency prefix, so it is filled only when
                        // the package is present.
                        helper.setText(R.id.countMoney, moneyCode+payResultDTO.getTotal_money());
                    }
                    ArrayList<PetDTO> pets = detailDTO.getPets();
                    if(pets!=null){
                        // Non-null pets are joined by a comma and two spaces, and the separator is
                        // added only once a name is already present. For example, [Rex, null, Max]
                        // gives "Rex,  Max".
                        String petNames="";
                        for (int i=0; i<pets.size(); ++i) {
                            PetDTO pet=pets.get(i);
                            if(pet!=null){
                                if (petNames.length() > 0) {
                                    petNames+=",  ";
                                }
                                petNames+=pet.getName();
                                
                            }
                        }
                        helper.setText(R.id.pets, petNames);
                    }
                }
				
				}catch(Exception e){
				    e.printStackTrace();
				}
			}
		};
		listView.setAdapter(adapter);
	}

	public void onItemClick(AdapterView<?> parent, View view, int iPosition, long id)
	{
	}

	/**
	 * 跳转到后退
	 */
	public void onBackClick(View v)
	{
		this.finish();
	}



	/**
	 * 获取网络数据
	 */
	private void getData()
	{
		try
		{
			OrderManager paymentBiz = OrderManager.getInstance();

			paymentBiz.getOrderList(this, new ResultCallback() {

				@Override
                public void onSuccess(Object data) {

					// listData is replaced and passed to setData, keeping bindView's position
					// lookups on the list the adapter shows.
					listData = (List<PayResultDTO>) data;

					adapter.setData(listData);
				}

				@Override
                public void onError(int status) {

					// The fetch-failed toast appears only when isErrorStatus returns false for the
					// status.
					if (!ApiJsonHandler.isErrorStatus(status)) {
						MessageUtil.showToastById(PayResultActivity.this, R.string.get_fail);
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

	/**
	 * Maps 1 to the success label, -1 and -2 to pay_result_no, and 0 to the fail label. Any other
	 * status returns an empty string, so the status field stays blank.
	 */
	private String getPayStatusName(int iStatus) {
		String sName = "";
		switch (iStatus) {
		case 1:
			sName = getString(R.string.pay_result_succes);
			break;
		case -1:
		case -2:
			sName = getString(R.string.pay_result_no);
			break;
		case 0:
			sName = getString(R.string.pay_result_fail);
			break;
		}

		return sName;
	}
}

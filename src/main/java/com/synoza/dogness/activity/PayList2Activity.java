/*
 * Shows the payment packages as a list of groups, one per product type, and each group holds a
 * nested list of package cards. initData sets up the outer RecyclerView over packageDataDTOList
 * and then requests packages from OrderManager. On success, dealNetData regroups them into that
 * same list and notifies the group adapter. PackageGroupAdapter binds each group's title and gives
 * its nested RecyclerView a fresh GroupItemAdapter, whose row clicks open PayDetailActivity with
 * the chosen package. The header's right button opens the payment history screen and the left one
 * closes this screen.
 */
package com.synoza.dogness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.OrderManager;
import com.synoza.dogness.dto.PackageDataDTO;
import com.synoza.dogness.dto.PayPackageDTO;
import com.synoza.dogness.payment.PayUtils;
import com.synoza.dogness.util2.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class PayList2Activity extends BaseActivity {

	@ViewInject(id = R.id.playlist, itemClick = "onItemClick")
	private ListView listView;

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	/**
	 * The click attribute names onBackClick, so renaming that method means changing this string as
	 * well.
	 */
	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	@ViewInject(click = "onRightClick", id = R.id.tv_right)
	private TextView rightTv;

	private RecyclerView recyclerView;

	private PackageGroupAdapter groupAdapte;

	/**
	 * PackageGroupAdapter uses this same list as its groups list. dealNetData refills it in place,
	 * so it must be cleared and added to, never reassigned, or the adapter would keep showing the
	 * old list.
	 */
	List<PackageDataDTO> packageDataDTOList = new ArrayList<PackageDataDTO>();

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_pay_list2);
	}

	@Override
	protected void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText(R.string.payment_history);
		titleTv.setText(R.string.pay_package);

		recyclerView =(RecyclerView) findViewById(R.id.group);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter is created before getGroupData runs, so dealNetData has an adapter to call
		// notifyDataSetChanged on when the result arrives.
		recyclerView.setAdapter(groupAdapte= new PackageGroupAdapter(this, packageDataDTOList));
		getGroupData();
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

	private void ReadyPlayMoney(int iPosition)
	{
	}

	/**
	 * 处理网络返回数据
	 */
	private void dealNetData(List<PayPackageDTO> data)
	{
		// Cleared first so a repeated response replaces the groups instead of appending
		// duplicates.
		packageDataDTOList.clear();
		List<PayPackageDTO> list1 = new ArrayList<PayPackageDTO>();
		List<PayPackageDTO> list2 = new ArrayList<PayPackageDTO>();
		// Packages are split by product type, and any type other than PW300S or PW302S is dropped.
		// Example: types [PW302S, PW300S, X, PW302S] give list1 one package and list2 two, and X
		// is not shown.
		for(PayPackageDTO dto : data){
			String type=dto.getProduct_type();
			if("PW300S".equals(type)){
				list1.add(dto);
			}else if("PW302S".equals(type)){
				list2.add(dto);
			}
		}
		// Only non-empty groups are added, always PW300S before PW302S whatever the response
		// order. The example above yields two groups in that order, and a response with only
		// PW302S packages yields one group.
		if(list1.size() > 0){
			PackageDataDTO dto = new PackageDataDTO();
			dto.setType("PW300S");
			dto.setListData(list1);
			packageDataDTOList.add(dto);
		}
		if(list2.size() > 0){
			PackageDataDTO dto = new PackageDataDTO();
			dto.setType("PW302S");
			dto.setListData(list2);
			packageDataDTOList.add(dto);
		}
		// Redraws every group, which also rebuilds each nested item adapter in
		// bindGroupViewHolder.
		groupAdapte.notifyDataSetChanged();
	}
	/**
	 * 获取网络数据
	 */
	private void getGroupData()
	{
		try
		{
			// An exception thrown during this call is only printed, and the screen keeps whatever
			// groups it already had.
			OrderManager paymentBiz = OrderManager.getInstance();

			paymentBiz.getPayPackages(this, new ResultCallback() {

				@Override
				public void onSuccess(Object data) {

					// The unchecked cast assumes getPayPackages delivers a List of PayPackageDTO;
					// any other type fails here with ClassCastException.
					dealNetData((List<PayPackageDTO>)data);
				}

				@Override
				public void onError(int status) {

					// The fetch-failed toast appears only when ApiJsonHandler.isErrorStatus
					// returns false for the status; for other statuses this callback shows
					// nothing.
					if (!ApiJsonHandler.isErrorStatus(status)) {
						MessageUtil.showToastById(PayList2Activity.this, R.string.get_fail);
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

	class PackageGroupAdapter extends
	RecyclerView.Adapter<PackageGroupAdapter.GroupViewHolder> {
		/**
		 * The constructor replaces this initial list with the caller's list, so groups is the
		 * activity's packageDataDTOList itself.
		 */
		List<PackageDataDTO> groups=new ArrayList<PackageDataDTO>();
		private Context context;
		public PackageGroupAdapter(
				Context context,List<PackageDataDTO> data) {
			this.context = context;
			this.groups = data;
		}

		@Override
		public void onBindViewHolder(GroupViewHolder groupViewHolder,
				int position) {
			bindGroupViewHolder(groupViewHolder,
					position);
		}

		@Override
		public GroupViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return createGroupViewHolder(parent, viewType);
		}

		public GroupViewHolder createGroupViewHolder(
				ViewGroup parent, int viewType) {

			View convertView = LayoutInflater
					.from(parent.getContext()).inflate(
							R.layout.item_pay_group, parent, false);
			return new GroupViewHolder(
					convertView);
		}

		public void bindGroupViewHolder(GroupViewHolder holder,
				int position) {
			// A null group entry leaves the holder as it was last bound.
			PackageDataDTO dataDto= groups.get(position);
			if(dataDto!=null){
				// Any type other than PW300S gets the C2 title. dealNetData only builds PW300S and
				// PW302S groups, so PW302S is the type that reaches this branch.
				if("PW300S".equals(dataDto.getType())){
					holder.groupNameText.setText("C1 计费套餐");
				}else{
					holder.groupNameText.setText("C2 计费套餐");
				}
				// A new layout manager and item adapter are made on every bind, because a recycled
				// holder may have shown a different group.
				LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
				holder.packageList.setLayoutManager(mLayoutManager);
				holder.packageList.setHasFixedSize(true);
				
				GroupItemAdapter groupItemAdapter = new GroupItemAdapter(context,groups.get(position).getListData());
				groupItemAdapter.setItemClickListener(new GroupItemAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int itemPosition) {
						// The group is looked up again at click time, using the position captured
						// at bind time. itemPosition is the index within that group, so the second
						// package of the PW302S group is sent with index 1.
						PackageDataDTO dataDto= groups.get(position);
						PayPackageDTO dto = dataDto.getListData().get(itemPosition);
						Intent intent = new Intent(context, PayDetailActivity.class);
						intent.putExtra("package", dto);
						intent.putExtra("index", itemPosition);
						PayList2Activity.this.startActivity(intent);
					}
				});
				
				holder.packageList.setAdapter(groupItemAdapter);
			}
		}

		@Override
		public int getItemCount() {
			return groups.size();
		}

		class GroupViewHolder extends RecyclerView.ViewHolder {
			public TextView groupNameText;
			public RecyclerView packageList;
			public GroupViewHolder(View itemView) {
				super(itemView);
				groupNameText = (TextView) itemView
						.findViewById(R.id.tv_group_name);
				packageList = (RecyclerView) itemView
						.findViewById(R.id.rv_package_list);
			}
		}
	}
	
	/**
	 * Static, so it holds no reference to the activity; clicks reach the owner only through the
	 * listener given to setItemClickListener.
	 */
	public static class GroupItemAdapter extends
	RecyclerView.Adapter<GroupItemAdapter.ItemViewHolder> implements View.OnClickListener{

		public interface OnItemClickListener  
		{  
			public void onItemClick(View view, int position);  
		}  

		private OnItemClickListener itemClickListener;
		private List<PayPackageDTO> items;

		private Context context;

		public GroupItemAdapter(Context context,List<PayPackageDTO> data) {
			this.context = context;
			this.items=data;
		}
		
		/**
		 * This one adapter instance is the click listener of every row. The row's tag, set to its
		 * position in bindItemViewHolder, tells which item was clicked. If no listener is set,
		 * clicks are ignored.
		 */
		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(v,
						(Integer) (v.getTag()));
			}
		}

		public void setItemClickListener(
				OnItemClickListener onItemClickListener) {
			this.itemClickListener = onItemClickListener;
		}

		@Override
		public void onBindViewHolder(ItemViewHolder itemViewHolder,
				int position) {
			bindItemViewHolder(itemViewHolder,
					position);
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return createItemViewHolder(parent, viewType);
		}

		public ItemViewHolder createItemViewHolder(
				ViewGroup parent, int viewType) {

			View convertView = LayoutInflater
					.from(parent.getContext()).inflate(
							R.layout.item_pay_list, parent, false);
			// Registered once per inflated row rather than per bind. The tag written at bind time
			// keeps the position current when the row is reused for another item.
			convertView.setOnClickListener(this);
			return new ItemViewHolder(convertView);
		}

		public void bindItemViewHolder(final ItemViewHolder holder,
				int position) {
			holder.itemView.setTag(position);
			// Row styling cycles through four backgrounds and pay-text colors by position.
			// Position 5 gives 5 % 4 = 1, so it gets pay_package_back2_ui and pay_end_2.
			// Non-negative positions never reach default.
			switch (position % 4) {
			case 0:
				holder.itemLayout
				.setBackgroundResource(R.drawable.pay_package_back1_ui);
				holder.payText.setTextColor(context.getResources().getColor(R.color.pay_end_1));
				break;
			case 1:
				holder.itemLayout
				.setBackgroundResource(R.drawable.pay_package_back2_ui);
				holder.payText.setTextColor(context.getResources().getColor(R.color.pay_end_2));
				break;
			case 2:
				holder.itemLayout
				.setBackgroundResource(R.drawable.pay_package_back3_ui);
				holder.payText.setTextColor(context.getResources().getColor(R.color.pay_end_3));
				break;
			case 3:
				holder.itemLayout
				.setBackgroundResource(R.drawable.pay_package_back4_ui);
				holder.payText.setTextColor(context.getResources().getColor(R.color.pay_end_4));
				break;
			default:
				break;
			}
			PayPackageDTO payDto = items.get(position);
			if (payDto != null) {

				holder.packageNameText.setText(payDto.getName());

				// The currency prefix from PayUtils is placed directly before the price value.
				holder.oldPriceText.setText(PayUtils.getCurrencyCode(payDto
						.getCurrencyCode()) + payDto.getOldPrice());

				holder.realPriceText.setText(PayUtils.getCurrencyCode(payDto
						.getCurrencyCode()) + payDto.getRealPrice());

				// %2d pads to at least two characters, so 6 months shows as " 6" and 12 as "12".
				holder.monthsText.setText(String.format("%2d",
						payDto.getMonths()));

				// A null or empty description hides the view; otherwise the text is shown indented
				// by two tabs.
				if (TextUtils.isEmpty(payDto.getDescription())) {
					holder.descriptionText.setVisibility(View.GONE);
				} else {
					holder.descriptionText.setVisibility(View.VISIBLE);
					holder.descriptionText.setText("\t\t"
							+ payDto.getDescription());
				}
			}
		}

		@Override
		public int getItemCount() {
			Log.e("***********", "##############:" + items.size());
			return items.size();
		}

		class ItemViewHolder extends RecyclerView.ViewHolder {
			public View itemLayout;
			public TextView descriptionText;
			public TextView payText;
			public TextView packageNameText;
			public TextView oldPriceText;
			public TextView realPriceText;
			public TextView monthsText;
			public ItemViewHolder(View itemView) {
				super(itemView);
				itemLayout = itemView
						.findViewById(R.id.pay_item_layout);
				descriptionText = (TextView) itemView
						.findViewById(R.id.tv_description);
				payText = (TextView) itemView
						.findViewById(R.id.now_pay);
				packageNameText = (TextView) itemView
						.findViewById(R.id.packageName);
				oldPriceText = (TextView) itemView
						.findViewById(R.id.oldPrice);
				realPriceText = (TextView) itemView
						.findViewById(R.id.realPrice);
				monthsText = (TextView) itemView
						.findViewById(R.id.months);

				// The strike-through flag is OR-ed into the existing paint flags, so the other
				// flags stay set. It is applied once per holder, since every row uses it.
				oldPriceText.getPaint()
				.setFlags(
						oldPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}

	}
}

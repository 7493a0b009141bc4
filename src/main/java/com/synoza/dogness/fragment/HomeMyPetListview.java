/*
 * Drives the home screen's pet list panel: a title-bar button toggles a scroll view listing the
 * user's pets, and tapping a pet passes its QR code to HomeFragment and closes the panel. The
 * owner pushes data through notifyDataSetChanged, whose null or non-null argument decides which
 * message showPetList shows when the list is empty. The annotated fields are bound to views by id,
 * with click handlers named in the annotations.
 */
package com.synoza.dogness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.LoginActivity;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.fragment.base.BaseControl;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class HomeMyPetListview extends BaseControl {

	@ViewInject(id = R.id.petLayout)
	private ScrollView llpetLayout;
	// 首页我的宠物列表View
	@ViewInject(click = "showPetList", id = R.id.ibtn_left)
	private ImageButton leftImageBtn;

	/**
	 * itemClick names onMyPetListItemClick as the handler by its name, so renaming that method
	 * breaks the binding.
	 */
	@ViewInject(id = R.id.lv_my_pets, itemClick = "onMyPetListItemClick")
	private ListView myPetsLv;// 首页我的宠物list集合

	private BaseListAdapter<PetDTO> myPetsListAdapter;// 首页我的宠物list集合适配器

	private List<PetDTO> myPetsList = new ArrayList<PetDTO>();// 首页我的宠物放置集合
	/**
	 * True after the last update received a list, even an empty one; false at the start and after
	 * a null update.
	 */
	private boolean bSuccessMyPet=false;
	private Activity act;
	private View inflaterView;
	private HomeFragment homeFragment;
	
	public HomeMyPetListview(View view, Activity act,HomeFragment fragment) {
		super(view);
		this.inflaterView=view;
		this.act=act;
		this.homeFragment=fragment;
		initViews();
	}

	private void initViews() {
		// 首页我的宠物数量按钮 titileBar
		leftImageBtn.setVisibility(View.VISIBLE);
		leftImageBtn.setImageResource(R.drawable.dog_default_avatar_light);
		// 初始化我的宠物
		myPetsListAdapter = new BaseListAdapter<PetDTO>(this.act, myPetsList,
				R.layout.layout_home_pet_list_item) {
			@Override
			public void bindView(ViewHolder helper, PetDTO item,int position) {
				helper.setText(R.id.tv_pet_name, item.getName());
				helper.loadImageOrDefault(R.id.civ_item_pet_avatar,
						item.getAvator(), R.drawable.dog_default_avatar);
			}
		};
		myPetsLv.setAdapter(myPetsListAdapter);

	}

	/**
	 * 显示小狗列表
	 */
	public void showPetList(View v) {
		// No token means no login: hide the panel and open the login screen instead of showing
		// pets.
		if (StringUtil.isEmpty(UserService.getInstance().getToken(act))) {
			llpetLayout.setVisibility(View.GONE);
			MessageUtil.showToastById(act, R.string.please_login_first);
			Intent mIntent = new Intent(act, LoginActivity.class);
			act.startActivity(mIntent);
			return;
		}

		// With no pets, the flag tells an empty reply (have_no_pet) apart from a failed or not yet
		// received one (net_bad).
		if (myPetsList.size() == 0) {
			llpetLayout.setVisibility(View.GONE);
			if(bSuccessMyPet) {
			    MessageUtil.showToastById(act, R.string.have_no_pet);		
			}
			else  {
				MessageUtil.showToastById(act, R.string.net_bad);
			}
			
			return;
		}

		// With pets present, the button toggles the panel.
		if (llpetLayout.getVisibility() == View.VISIBLE) {
			llpetLayout.setVisibility(View.GONE);
		} else {
			llpetLayout.setVisibility(View.VISIBLE);
		}
	}
	public void notifyDataSetChanged(List<PetDTO> petList){
		if(petList==null)bSuccessMyPet=false;
		else bSuccessMyPet=true;
		// Clears and refills the same list the adapter was built on, so setData receives that
		// object; a null argument leaves it empty.
		myPetsList.clear();
		if(petList!=null)myPetsList.addAll(petList);
		myPetsListAdapter.setData(myPetsList);
	}
	public void onMyPetListItemClick(AdapterView<?> parent, View view,int position, long id) {
		try {
			// position indexes myPetsList; any exception, such as an out-of-range index, is
			// printed and the panel stays open.
			String qr = myPetsList.get(position).getQr_code();
			homeFragment.ShowMarkById(qr);
			hidePetListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hidePetListView(){
		llpetLayout.setVisibility(View.GONE);
	}
	

}

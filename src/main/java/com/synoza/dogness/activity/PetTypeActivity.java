/*
 * Lets the user pick a pet type from tabs. There is one radio button for each entry in
 * MainActivity.petTypes, and one PetTypeFragment for each non-null entry, shown in a ViewPager.
 * Tabs and pages are linked by id, a radio's id being key plus the page index, so selecting either
 * one moves the other. A chosen type is handed back to the caller when a pet is being added; for
 * an existing pet it is saved to the server first.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.PetTypeDTO;
import com.synoza.dogness.dto.SortModelDTO;
import com.synoza.dogness.fragment.PetTypeFragment;
import com.synoza.dogness.util2.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class PetTypeActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	public void onBackClick(View view) {
		finish();
	}

	@ViewInject(id = R.id.rg_navigate)
	private RadioGroup rg_navigate;

	@ViewInject(id = R.id.scroll_view)
	private HorizontalScrollView scroll_view;

	@ViewInject(id = R.id.view_pager)
	private ViewPager viewPager;
	private List<PetTypeFragment> listFragment = new ArrayList<PetTypeFragment>();

	/**
	 * Base for the generated radio ids; a tab's page index is its id minus this value.
	 */
	private final int key = 452255;

	/**
	 * True when the caller is adding a pet, so the choice is returned instead of saved.
	 */
	private boolean isAdd;

	private PetDTO petDTO = null;

	@Override
	protected void onCreate() {
		setContentView(R.layout.pet_type_activity);

	}

	@Override
	protected void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.type);
		Intent intent = getIntent();
		if (null != intent) {
			petDTO = (PetDTO) intent.getSerializableExtra("petDto");
			isAdd = intent.getBooleanExtra("isAdd", false);
		}

		// 15 dp converted to pixels, used as the left and right padding of each tab.
		int splite = DensityUtil.dip2px(this, 15.0f);
		List<PetTypeDTO> petTypeDTOs = new ArrayList<PetTypeDTO>();
		// The shared list is copied into a local one before the tabs are built from it.
		petTypeDTOs.addAll(MainActivity.petTypes);
		for (int i = 0; i < petTypeDTOs.size(); i++) {

			RadioButton radio = (RadioButton) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.radio_button_pet_type, null);
			radio.setId(key + i);
			PetTypeDTO pto = petTypeDTOs.get(i);
			if (pto != null) {
				SortModelDTO sortModelDTO = pto.getBodyType();
				if (sortModelDTO != null) {
					radio.setText(sortModelDTO.getName());
				}
				PetTypeFragment petTypeFragment = PetTypeFragment.getPetTypeFragment(pto);
				listFragment.add(petTypeFragment);
			}
			radio.setPadding(splite, 0, splite, 0);
			rg_navigate.addView(radio);
		}

		viewPager.setAdapter(new PetTypePagerAdapter(getSupportFragmentManager()));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Selecting page 2 checks radio key + 2, then scrolls that tab into view if it is
				// cut off.
				rg_navigate.check(key + position);
				View view = findViewById(key + position);
				isShowScollView(view);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		rg_navigate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reverses the mapping: checked id key + 2 selects page 2.
				viewPager.setCurrentItem(checkedId - key);
			}
		});
		// Checks the first tab, which through the listener above shows page 0.
		rg_navigate.check(key);

	}

	public class PetTypePagerAdapter extends FragmentPagerAdapter {
		public PetTypePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return listFragment.get(i);
		}

		@Override
		public int getCount() {
			return listFragment.size();
		}
	}

	/**
	 * 标签不完全可见时滚动到该标签
	 * 
	 * @param view
	 */
	private void isShowScollView(View view) {
		// The drawing rect is the visible part of the strip in scroll coordinates. The tab's hit
		// rect is relative to rg_navigate, so it is shifted by the group's offset before the
		// containment test. A tab that is not fully visible is scrolled to its x within the group.
		Rect scrollBounds = new Rect();
		scroll_view.getDrawingRect(scrollBounds);
		Rect hitRect = new Rect();
		view.getHitRect(hitRect);
		hitRect.offset(rg_navigate.getLeft(), rg_navigate.getTop());
		if (!scrollBounds.contains(hitRect)) {
			scroll_view.smoothScrollTo((int) view.getX(), 0);
		}
	}

	/**
	 * Public entry for reporting a chosen type by name and id. The id is what gets saved; the
	 * result intent carries both only in the add case.
	 */
	public void setSelType(String petType, String petTypeid) {
		Intent intent = new Intent();
		intent.putExtra("type", petType);
		intent.putExtra("typeid", petTypeid);
		if (isAdd) {
			setResult(RESULT_OK, intent);
			finish();
		} else {
			onSaveClick(petTypeid, petType);
		}

	}

	public void onSaveClick(String pet_type, final java.lang.String petType) {
		// A null type id does nothing. petDTO from the "petDto" extra is needed here; without it
		// the call throws inside the try, the trace is printed and the screen stays open. The
		// error callback is empty, so a failed save also leaves the screen open without a message.
		if (null != pet_type) {
			ResultCallback callBack = new ResultCallback() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object data) {
					// After a save, only the type name goes back to the caller.
					Intent intent = new Intent();
					intent.putExtra("type", petType);
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void onError(int status) {

				}
			};
			try {
				PetBiz.getInstance().updatePetByParams(PetTypeActivity.this, callBack, false, "id", String.valueOf(petDTO.getId()), "pet_type", pet_type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

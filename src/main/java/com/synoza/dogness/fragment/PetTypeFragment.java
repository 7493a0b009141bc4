/*
 * Lists pet breeds from a PetTypeDTO, with a letter heading above the first breed of each letter
 * group and a side bar that jumps to a letter. A tap passes the chosen breed's name and id to the
 * host PetTypeActivity. initData builds nothing when petTypeDTO is null, which is the case unless
 * the fragment comes from getPetTypeFragment.
 */
package com.synoza.dogness.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.activity.PetTypeActivity;
import com.synoza.dogness.dto.PetTypeDTO;
import com.synoza.dogness.dto.SortModelDTO;
import com.synoza.dogness.fragment.base.BaseFragment;
import com.synoza.dogness.widget.SideBar;

import net.tsz.afinal.annotation.view.ViewInject;

public class PetTypeFragment extends BaseFragment {
	@ViewInject(id = R.id.typeList, itemClick = "onItemClick")
	private ListView mTypeListView;
	@ViewInject(id = R.id.dialog)
	private TextView sideDialog;
	@ViewInject(id = R.id.sidrbar)
	private SideBar sideBar;

	private PetTypeDTO petTypeDTO;
	private BaseListAdapter<SortModelDTO> adapter;

	/**
	 * Stores the DTO in a plain field, which initData and the click handler read later.
	 */
	public static PetTypeFragment getPetTypeFragment(PetTypeDTO petTypeDTO) {
		PetTypeFragment fragment = new PetTypeFragment();
		fragment.petTypeDTO = petTypeDTO;
		return fragment;
	}

	/**
	 * The host activity is cast to PetTypeActivity, so this handler needs that host; the id is
	 * passed on as a string.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		if (position >= 0) {
			SortModelDTO model = petTypeDTO.getPetType().get(
					position);
			((PetTypeActivity) getActivity()).setSelType(model.getName(),
					model.getId() + "");

		}
	}

	@Override
	protected View onCreateView() {
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_pet_type, null);
	}

	// 与上一项的首字母不同时显示分组标题
	private boolean isFirstShow(SortModelDTO item, int position) {
		// The first row always gets a heading. A later row gets one only when its sort letter
		// differs, ignoring case, from the row above, which relies on the list already being
		// grouped by letter.
		if (position != 0) {
			SortModelDTO item2 = petTypeDTO.getPetType().get(
					position - 1);
			if (item.getSortLetters().equalsIgnoreCase(item2.getSortLetters())) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	
	@Override
	protected void initData() {
		if(petTypeDTO != null){
			adapter = new BaseListAdapter<SortModelDTO>(getActivity(),
					petTypeDTO.getPetType(), R.layout.item_pet_type) {
				@Override
				public void bindView(ViewHolder helper, SortModelDTO item,
                                     int position) {
					helper.setText(R.id.tv_type, item.getName());
					if (isFirstShow(item, position)) {
						helper.setText(R.id.catalog, item.getSortLetters());
						helper.findView(R.id.catalog).setVisibility(View.VISIBLE);
					} else {
						helper.findView(R.id.catalog).setVisibility(View.GONE);
					}
					helper.loadImageOrDefault(R.id.civ_item_pet_avatar,
							item.getPicUrl(),
							R.drawable.dog_default_avatar);
				}
			};
			mTypeListView.setAdapter(adapter);
			sideBar.setTextView(sideDialog);
			// Scrolls to the first breed whose sort letter matches the touched one, ignoring case;
			// a letter with no breeds leaves the list where it is.
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
				@Override
				public void onTouchingLetterChanged(String s) {
					if (s != null) {
						
						for (int i = 0; i < petTypeDTO.getPetType().size(); i++) {
							String sortStr = petTypeDTO.getPetType()
									.get(i).getSortLetters();
				
							if (s.equalsIgnoreCase(sortStr)) {
								mTypeListView.setSelection(i);
								return;
							}
						}
					}
				}
			});
		}
	}

	@Override
	protected void onVisible() {
		super.onVisible();
	}
}

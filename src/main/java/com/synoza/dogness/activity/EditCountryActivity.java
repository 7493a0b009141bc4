/*
 * Lets the user choose a country from an alphabetized list with letter headers and a side bar
 * index, and returns the choice to the caller. getCountryInfo loads countries through
 * CountryManager, assigns each a sort letter in filledData, sorts them and refreshes the adapter,
 * then SetWhereCountry shows the current country as a shortcut row. A list tap and the shortcut
 * row both end in onSelectCountry, which returns the CountryDTO under SELECT_COUNTRY with
 * RESULT_OK and finishes.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.CountryDTO;
import com.synoza.dogness.util.CountryManager;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.LetterComparator;
import com.synoza.dogness.util2.SortHelper;
import com.synoza.dogness.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class EditCountryActivity extends BaseActivity {

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(id = R.id.lv_country, itemClick = "onItemClick")
	private ListView lv_country;

	@ViewInject(id = R.id.curr_country)
	private View curr_country;
	
	@ViewInject(id = R.id.tv_item_type)
	private TextView curr_country_name;
	
	private CountryDTO whereCountryDto;
	private SideBar sideBar;
	private TextView sideDialog;

	private BaseListAdapter<CountryDTO> adapter;
	private List<CountryDTO> listData = new ArrayList<>();
	
	public final static String SELECT_COUNTRY="select_country";

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_edit_country);
	}

	/**
	 * A row shows its letter header only when its sort letter differs, ignoring case, from the row
	 * above; row 0 always shows one. Example: "Albania" then "Algeria" both have "A", so only
	 * Albania's row shows the header.
	 */
	private boolean isFirstShow(CountryDTO item, int position) {
		boolean isFirst = true;
		if (position != 0) {
			CountryDTO dto = listData.get(position - 1);
			if (item.getSortLetters().equalsIgnoreCase(dto.getSortLetters())) {
				isFirst = false;
			}
		}
		return isFirst;
	}

	@Override
	protected void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.choose_country);
		adapter = new BaseListAdapter<CountryDTO>(this, listData, R.layout.item_type) {
			@Override
			public void bindView(ViewHolder helper, CountryDTO item, int position) {
				helper.setText(R.id.tv_item_type, item.getName());
				helper.setText(R.id.tv_item_code, item.getTel_showCode());
				if (isFirstShow(item, position)) {
					helper.setText(R.id.catalog, item.getSortLetters());
					helper.findView(R.id.catalog).setVisibility(View.VISIBLE);
				} else {
					helper.findView(R.id.catalog).setVisibility(View.GONE);
				}
			}
		};
		lv_country.setAdapter(adapter);
		sideBar = (SideBar) findViewById(R.id.sidebar);
		sideDialog = (TextView) findViewById(R.id.sideDialog);
		sideBar.setTextView(sideDialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Scans from the top and selects the first country whose sort letter equals the
				// touched letter, ignoring case; with no match the list does not move.
				if (s != null) {
					for (int i = 0; i < listData.size(); i++) {
						String firstChar = listData.get(i).getSortLetters();
						if (s.equalsIgnoreCase(firstChar)) {
							lv_country.setSelection(i);
							break;
						}
					}
				}
			}
		});
		getCountryInfo();
	}

	public void onBackClick(View v) {
		finish();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= 0) {
			CountryDTO dto = listData.get(position);
			onSelectCountry(dto);
		}
	}
	
	private void onSelectCountry(CountryDTO dto) {
		Intent intent = new Intent();
		// The caller reads the chosen CountryDTO back from the result intent with the
		// SELECT_COUNTRY key.
		intent.putExtra(SELECT_COUNTRY, dto);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void getCountryInfo() {
		CountryManager.getInstance().loadCountries(this, new ResultCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object result) {
				// The list is cleared before the null check, so a null result leaves an empty list
				// on screen.
				listData.clear();
				if (result != null) {
					List<CountryDTO> countryDTOs = (List<CountryDTO>) result;
					// Sort letters are set before sorting and before setData, because bindView and
					// isFirstShow call getSortLetters on each row.
					filledData(countryDTOs);
					Collections.sort(countryDTOs, new LetterComparator());
					listData.addAll(countryDTOs);
				}
				adapter.setData(listData);
				SetWhereCountry();
			}

			@Override
			public void onError(int errorCode) {

			}
		});
	}

	private void SetWhereCountry() {
		// The shortcut row stays hidden unless CountryManager reports a current country.
		whereCountryDto = CountryManager.getInstance().getCurrentCountry(this);
		if (whereCountryDto != null) {
			curr_country.setVisibility(View.VISIBLE);
			curr_country_name.setText(whereCountryDto.getName());
			
			curr_country.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onSelectCountry(whereCountryDto);
				}
			});
		}
	}

	private void filledData(List<CountryDTO> date) {
		if (date != null) {
			SortHelper.init();
			for (int i = 0; i < date.size(); i++) {
				String sortString = DateUtil.getFirstLetter(date.get(i).getName());
				// Only a single uppercase letter A to Z is kept; anything else, such as a digit or
				// a lowercase letter, becomes "#". Example: a first letter of "F" is stored as
				// "F", while "1" is stored as "#".
				if (sortString.matches("[A-Z]")) {
					date.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					date.get(i).setSortLetters("#");
				}
			}
		}
	}
}

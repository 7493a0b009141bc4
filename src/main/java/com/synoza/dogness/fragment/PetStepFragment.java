/*
 * Shows a daily ranking of pets by step count, with buttons to move between today and the previous
 * six days. Each refresh starts two requests: one for today's steps, kept in petList, and one for
 * each pet's step history. The history is split into one ranked list per past day in petMap, keyed
 * by yyyy-MM-dd. Both kinds of list put copies of the user's own pets first, marked with status 1,
 * followed by every pet in rank order. Whether the first view shows today or yesterday depends on
 * isFrist, which is read before the requests start.
 */
package com.synoza.dogness.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.adapter.PetRankAdapter;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.FriendMessageManager;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.fragment.base.BaseFragment;
import com.synoza.dogness.share.ShareConfig;
import com.synoza.dogness.share.ShareDialog;
import com.synoza.dogness.share.ShareManager;
import com.synoza.dogness.util2.DateUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class PetStepFragment extends BaseFragment {

	@ViewInject(id = R.id.lv_step_chart)
	private ListView listView;
	@ViewInject(id = R.id.text_step_date)
	private TextView tvStepDate;
	@ViewInject(id = R.id.nextMark, click = "onNextClick")
	private ImageButton nextDateBtn;
	@ViewInject(id = R.id.preMark, click = "onPreClick")
	private ImageButton preDateBtn;

	private PetRankAdapter adapter;

	/**
	 * Today's list, handed to the adapter when it is created and rebuilt on each rank callback;
	 * onNextClick returns to it when the next date is today.
	 */
	private List<PetDTO> petList = new ArrayList<PetDTO>();

	/**
	 * Holds past days only, for offsets 1 to 6 from today; today is never stored here.
	 */
	private Map<String, List<PetDTO>> petMap = new ArrayMap<String, List<PetDTO>>(); 
	private int selectPet;
	
	/**
	 * sdf formats the shown date and the petMap keys; sdfs matches the yyyyMMdd keys inside the
	 * history JSON.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfs = new SimpleDateFormat("yyyyMMdd");
	
	private PetBiz petBizImp = PetBiz.getInstance();
	/**
	 * True when FriendMessageManager reports first-step messages; the history callback then shows
	 * yesterday instead of today.
	 */
	private boolean isFrist = false;


	public PetStepFragment() {
	}

	@Override
	protected View onCreateView() {
		Log.e("clientid", "PetStepFragment");
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_pet_step, null);
	}

	@Override
	protected void initData() {
		adapter = new PetRankAdapter(getContext(), petList) {
			@Override
			public void onShareClick(int position) {
				selectPet = position;
				new ShareDialog() {
					@Override
					public void onShareSelected(String typeName) {
						share(typeName);
					}
				}.show(getActivity(), R.id.line_step);
			}
		};
		listView.setAdapter(adapter);
		
		// Both requests run asynchronously, so either callback may finish first.
		reflashData();

	}


	/**
	 * The date text on screen is the only record of the current day. It is parsed back, moved one
	 * day earlier, and the list for that day is taken from petMap.
	 */
	public void onPreClick(View view){
		String date = tvStepDate.getText().toString().trim();
		try {
			String preDate = sdf.format(sdf.parse(date).getTime() - 24*60*60*1000);
			String nowDate = DateUtil.getDateByOffset(0,sdf);
			// Distance from today to the date shown before this step. At 5 days the new date is 6
			// days back, the oldest day in petMap, so the back button is hidden.
			long timeInterval = sdf.parse(nowDate).getTime() - sdf.parse(date).getTime();
			
			if(timeInterval >= 5*24*60*60*1000){
				preDateBtn.setVisibility(View.INVISIBLE);
			}else{
				preDateBtn.setVisibility(View.VISIBLE);	
			}
			nextDateBtn.setVisibility(View.VISIBLE);
			setData(petMap.get(preDate), preDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	public void onNextClick(View view){
		String date = tvStepDate.getText().toString().trim();
		try {
			// Despite its name, preDate holds the following day; if that day is today, today's
			// live list is shown and the forward button is hidden.
			String preDate = sdf.format(sdf.parse(date).getTime() + 24*60*60*1000);
			preDateBtn.setVisibility(View.VISIBLE);
			if(preDate.equals(sdf.format(new Date()))){
				setData(petList, preDate);
				nextDateBtn.setVisibility(View.INVISIBLE);
			}else{
				setData(petMap.get(preDate), preDate);
				nextDateBtn.setVisibility(View.VISIBLE);
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void getPetStepsRankPost() {
		try {
			petBizImp.getStepRank(getActivity(), new ResultCallback() {

				@Override
				public void onSuccess(Object obj) {
					petList.clear();
					ArrayList<PetDTO> petDTOs = (ArrayList<PetDTO>) obj;
					// 排序
					StepComparator comparatorListStep = new StepComparator();
					Collections.sort(petDTOs,comparatorListStep);

					// Copies of the user's own pets go into petList first, and the whole ranked
					// list is appended after them.
					setMypetRank(petDTOs, petList);
					
					petList.addAll(petDTOs);
					adapter.notifyDataSetChanged();
					
					// When isFrist is set, getHistoryStep shows yesterday instead, so this
					// callback leaves the date and arrows alone.
					if (!isFrist) {
						setData(petList, DateUtil.getDateByOffset(0, sdf));
						preDateBtn.setVisibility(View.VISIBLE);
						nextDateBtn.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onError(int error) {

				}

				@Override
				public void onStart() {
					
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	/**
	 * A null list or an empty date leaves the display unchanged; a null list comes, for example,
	 * from a day missing from petMap before the history arrives.
	 */
	public void setData(List<PetDTO> pets, String date) {
		if(pets != null && !TextUtils.isEmpty(date)){
			tvStepDate.setText(date);
			adapter.setPets(pets);
		}
	}



	/**
	 * Orders pets by steps, highest first, and by name for ties; if either element is null, the
	 * two count as equal.
	 */
	class StepComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			int flag = 0;
			
			if(o1 != null && o2 != null){
				PetDTO petTypeDTO0 = (PetDTO) o1;
				PetDTO petTypeDTO1 = (PetDTO) o2;
				
				Integer steps0 = petTypeDTO0.getSteps_count();
				Integer steps1 = petTypeDTO1.getSteps_count();
				flag = steps1.compareTo(steps0);
				if (flag == 0) {
					flag = petTypeDTO0.getName()
							.compareTo(petTypeDTO1.getName());
				}
			}

			return flag;
		}
	}
	
	/**
	 * Ranks pets in their current order, so the list must be sorted first: index 0 gets power 1.
	 * Each pet's status is reset to 0. For each pet whose id matches one in AppState.pets, a copy
	 * with status 1 is added to toPets.
	 */
	private void setMypetRank(List<PetDTO> pets, List<PetDTO> toPets) {
		if (pets != null && pets.size() > 0) {
			// 设置为自己的宠物
			for (int i = 0; i < pets.size(); i++) {
				pets.get(i).setPower(i + 1);
				pets.get(i).setPetStatus(0);
				for (PetDTO petDTO : AppState.pets) {
					if (petDTO.getId() == pets.get(i).getId()) {
						PetDTO myPetDTO = new PetDTO();
						myPetDTO.setPetDTO(pets.get(i));
						myPetDTO.setPetStatus(1);
						toPets.add(myPetDTO);
					}
				}
			}
		}
	}
	
	public void getHistoryStep(){
		try {
			PetBiz.getInstance().getHistoryStepsCount(getActivity(), new ResultCallback() {
				
				@Override
				public void onSuccess(Object obj) {
					petMap.clear();
					//获取到的历史步数数据
					List<PetDTO> petDTOList = (List<PetDTO>) obj;
					
					// k is the day offset passed to DateUtil, 1 through 6, giving six past days.
					for(int k=1;k<7;k++){//前6天的数据
						List<PetDTO> petWithMyPet = new ArrayList<PetDTO>();//分离后用于显示宠物列表的数据
						List<PetDTO> petListWithDate = new ArrayList<PetDTO>();//未分离的用于设置分离的数据
						String dateStr = DateUtil.getDateByOffset(k, sdfs);
						String dateStrs = DateUtil.getDateByOffset(k, sdf);
						for(int i = 0;i<petDTOList.size();i++){
							// Each day gets its own copies, so setting steps for one day does not
							// change another day's list.
							PetDTO tempPetDTO = new PetDTO();
							tempPetDTO.setPetDTO(petDTOList.get(i));
							// A pet with no history, or no entry for this day, counts as zero
							// steps.
							int step = 0;
							if(!TextUtils.isEmpty(petDTOList.get(i).getHistory_steps_count())){
								JSONObject historyStep = JSONObject.parseObject(petDTOList.get(i).getHistory_steps_count());
								if(historyStep.get(dateStr) != null){
									step = (Integer) historyStep.get(dateStr);
								}
							}
							tempPetDTO.setSteps_count(step);
							petListWithDate.add(tempPetDTO);
							
						}
						
						// 排序
						StepComparator comparatorListStep = new StepComparator();
						Collections.sort(petListWithDate,comparatorListStep);
						
						setMypetRank(petListWithDate, petWithMyPet);
						petWithMyPet.addAll(petListWithDate);
						petMap.put(dateStrs, petWithMyPet);
					}
					
					// Mirrors the today callback: with isFrist set, yesterday is shown and both
					// arrows stay enabled.
					if(isFrist){
						setData(petMap.get(DateUtil.getDateByOffset(1, sdf)), DateUtil.getDateByOffset(1, sdf));
						preDateBtn.setVisibility(View.VISIBLE);
						nextDateBtn.setVisibility(View.VISIBLE);
					}
					// Sent after the history map is rebuilt, with "all" as the device id.
					Intent friendIntent = new Intent("com.dogchain.completedstep");
					friendIntent.putExtra("devId", "all");
					if (getActivity() != null) {
						getActivity().sendBroadcast(friendIntent);
					}
				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onError(int error) {
					
				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void reflashData(){
		isFrist = FriendMessageManager.getInstance().hasFirstStepMessages(getActivity());
		getPetStepsRankPost();
		getHistoryStep();
	}
	
	@Override
	protected void onVisible() {
		super.onVisible();
		// Fetches both lists again each time the fragment becomes visible.
		reflashData();
	}

	public void share(String typeName) {
		ShareConfig.getInstance(getActivity()).setUrl(
				"/APPServer/share_steps_", setRequestMap());
		ShareConfig.getInstance(getActivity()).setText(
				getString(R.string.share_step_content));
		// 设置分享图片
		ShareConfig.getInstance(getActivity()).setImage(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.share_logo));
		ShareManager.getInstance(getActivity()).setPlatformName(typeName);
		ShareManager.getInstance(getActivity()).share(null, false);
	}

	/**
	 * Uses selectPet as set by the last share tap. Power holds the 1-based rank, and rank minus 1
	 * is what the adapter's gap helpers receive.
	 */
	public Map<String, Object> setRequestMap() {
		UserService userBiz = UserService.getInstance();
		String userNickName = userBiz.getNickName(getActivity());
		PetDTO pet = adapter.getPet(selectPet);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("area", userBiz.getArea(getActivity()));
		map.put("user_name", userNickName);
		map.put("pet_name", pet.getName());
		map.put("user_img", userBiz.getAvator(getActivity()));
		map.put("pet_img", pet.getAvator());
		map.put("steps", pet.getSteps_count());
		map.put("rank", pet.getPower());
		map.put("cal", getCal(pet.getWeight(), pet.getSteps_count()));
		map.put("less_last", adapter.getStepGap(pet.getPower() - 1));
		map.put("less_first", adapter.getStepGapFromTop(pet.getPower() - 1));
		return map;
	}

	/**
	 * Example: weight "10" and 1000 steps give 0.57 × 10 + 0.05 × 1000 = 55.7. Zero steps give 0
	 * without parsing the weight. Results are rounded half up to two decimals.
	 */
	private double getCal(String weightStr, int steps) {
		double temp = 0;
		if (steps == 0) {
			temp = 0;
		} else {
			temp = (0.57 * Double.valueOf(weightStr));
			temp += 0.05 * steps;
		}
		BigDecimal b = new BigDecimal(temp);
		temp = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return temp;
	}
}

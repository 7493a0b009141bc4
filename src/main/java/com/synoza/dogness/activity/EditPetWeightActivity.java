/*
 * Edits a pet's weight with two wheels, one for the whole number 1–199 and one for the two-digit
 * fraction .00–.99. Wheel listeners keep the current pick in weight1 and weight2, and the pet's
 * existing weight sets the starting positions. On save the two strings are joined with a leading
 * zero stripped. When "isAdd" is set the weight goes back to the caller as the "weight" extra;
 * otherwise the full pet record is updated through PetBiz.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 宠物体重的修改
 */
public class EditPetWeightActivity extends BaseActivity {

	@ViewInject(id = R.id.ibtn_left, click = "onBackClick")
	private ImageButton backIbtn;

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(id = R.id.tv_right, click = "onSaveClick")
	private TextView tvSave;
	private PetDTO petDTO = null;
	private PetBiz petBizImp = PetBiz.getInstance();
	private boolean isAdd;
	private String weight;
	/**
	 * Whole-number items "01".."09" then "10".."199", so the wheel index for a value n is n - 1.
	 */
	private List<String> planets = new ArrayList<String>();
	/**
	 * Fraction items ".00" to ".99", so the wheel index equals the hundredths value.
	 */
	private List<String> planets2 = new ArrayList<String>();
	/**
	 * These defaults match the initial wheel positions (index 1 on each), giving 2.01 when nothing
	 * is moved.
	 */
	private String weight1 = "2";
	private String weight2 = ".01";

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_edit_pet_weight);

	}

	@Override
	protected void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.weight);

		tvSave.setVisibility(View.VISIBLE);
		tvSave.setText(R.string.save);
		final WheelView wva = (WheelView) findViewById(R.id.main_wv);
		final WheelView wva2 = (WheelView) findViewById(R.id.main_wv2);
		for (int i = 1; i < 200; i++) {//数字必须以字符串的形式
			if (i < 10) {
				String numberStr = "0" + String.valueOf(i);
				planets.add(numberStr);
			} else {
				planets.add(String.valueOf(i));
			}

		}
		wva.setItems(planets);
		// Index 1 is item "02".
		wva.setSeletion(1);//默认选项“2”指下标
		wva.setOffset(1);
		wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("YLog", "selectedIndex: " + selectedIndex + ", item: "
						+ item);
				// The item comes zero-padded, e.g. "07"; onSaveClick removes the leading zero.
				weight1=item;
			}
		});
		for (int i = 0; i < 100; i++) {//数字必须以字符串的形式
			if (i < 10) {
				String numberStr = ".0" + String.valueOf(i);
				planets2.add(numberStr);
			} else {
				String numberStr = "."+ String.valueOf(i);
				planets2.add(numberStr);
			}

		}
		wva2.setItems(planets2);
		wva2.setOffset(1);
		wva2.setSeletion(1);//默认选项“01”指下标
		wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("YLog", "selectedIndex: " + selectedIndex + ", item: "
						+ item);
				weight2=item;
			}
		});
		Intent intent = getIntent();
		if (intent != null) {
			petDTO = (PetDTO) intent.getSerializableExtra("petDto");
			isAdd = intent.getBooleanExtra("isAdd", false);
			if (petDTO != null) {
				
				// The weight must be a non-null string. Only a value containing a dot moves the
				// wheels, so e.g. "12" leaves the 2.01 default.
				weight =petDTO.getWeight();
				//首先判断是否含有点，没有点的话即下标显示默认值
				if(weight.contains(".")){
				// Example: "12.5" gives weight1 "12", and ("5" + "00") cut to two characters gives
				// frac "50". That sets weight2 to ".50" and the wheel indexes to 11 and 50, while
				// "3.456" keeps only "45".
				weight1=weight.substring(0, weight.lastIndexOf("."));//整数位
				String frac=(weight.substring(weight.lastIndexOf(".")+1)+"00").substring(0, 2);
				weight2="."+frac;//整数点后面的两位
				try {
					int index1=Integer.parseInt(weight1);
					int index2=Integer.parseInt(frac);
					wva.setSeletion(index1-1);
					wva2.setSeletion(index2);
					
				} catch (Exception e) {
					
					// A whole part that does not parse, such as in "abc.5", resets both values and
					// both wheels to the 2.01 default.
					e.printStackTrace();
					weight1="2";
					weight2=".01";
					wva.setSeletion(1);
					wva2.setSeletion(1);
				}
			}
			}
		}
	}

	public void onBackClick(View v) {
		finish();
	}

	public void onSaveClick(View v) {

		final String weight;
		//去掉整数位开头的0
		if(weight1.startsWith("0")){
			weight=weight1.substring(1)+weight2;
		}else{
			weight=weight1+weight2;
		}
		if (TextUtils.isEmpty(weight)) {
			MessageUtil.showToastById(EditPetWeightActivity.this,
					R.string.choose_pet_type);
		} else {
			// The "isAdd" extra defaults to false when absent.
			if (isAdd) {
				// Adding a pet: the weight goes back to the caller and no request is made.
				Intent intent = new Intent();
				intent.putExtra("weight", weight);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ResultCallback uiCallBack = new ResultCallback() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(Object result) {
						setResult(RESULT_OK);
						finish();

					}

					// A failure is silent and the screen stays open.
					@Override
					public void onError(int ret) {

					}
				};
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss");
					// In this branch petDTO must be non-null; all fields except the weight are
					// resent unchanged.
					petBizImp.updatePet(this, petDTO.getId(),
							petDTO.getOwner(), petDTO.getName(),
							petDTO.getGender(), petDTO.getPet_type(), weight,
							petDTO.getRelationship(), petDTO.getSteps_count(),
							petDTO.getData_usage(), null, sdf.format(new Date(
									petDTO.getStop_barking_start())), sdf
									.format(new Date(petDTO
											.getStop_barking_stop())), null,
							uiCallBack);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

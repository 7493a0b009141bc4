/*
 * Lets the user pick a pet's gender with two radio buttons, starting from the PetDTO in the
 * "petDto" extra. initData preselects the stored gender and installs a GenderChangeListener.
 * updatePetSex sends the whole pet record with the new sex through PetBizImp, but only when sex
 * differs from the value loaded at start.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.biz.UserBiz;
import com.synoza.dogness.biz.impl.PetBizImp;
import com.synoza.dogness.biz.impl.UserBizImp;
import com.synoza.dogness.model.PetDTO;
import com.synoza.dogness.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EditPetGenderActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * 标题栏文字
	 */
	private TextView titleTv;
	/**
	 * Back按钮
	 */
	private ImageButton backIbtn;
	private RadioGroup radioGroup;
	private RadioButton rbMale;
	private RadioButton rbFemale;

	private PetDTO petDTO = null;
	private UserBiz userBiz = new UserBizImp();
	private PetBizImp petBizImp = new PetBizImp();
	private String oldSex = null;
	/**
	 * Static, so its value is shared by every instance of this activity; updatePetSex reads it as
	 * the chosen gender.
	 */
	static String sex = null;

	@Override
	protected void onCreate()
	{
		setContentView(R.layout.activity_edit_pet_gender);

	}

	final void updatePetSex()
	{
		// No request is made when the choice equals the gender loaded in initData.
		if(!StringUtils.isEqual(oldSex, sex))
		{
			// 准备Http请求
			String user_token = userBiz.getUserToken(this);
			UpdatePetCallback updatePetCallback = new UpdatePetCallback(this);

			try
			{
				// Barking start and stop millis are sent as text in yyyy/MM/dd HH:mm:ss form.
				// Other fields come from the loaded petDTO, with weight converted to a string.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				petBizImp.updatePet(this, user_token, petDTO.getId(), petDTO.getOwner(), petDTO.getName(), sex, petDTO.getBread(), petDTO.getWeight() + "", petDTO.getRelationship(), petDTO.getSteps_count(), petDTO.getData_usage(), null, simpleDateFormat.format(new Date(petDTO.getStop_barking_start())), simpleDateFormat.format(new Date(petDTO.getStop_barking_stop())), petDTO.getHeart_beat_interval(), updatePetCallback);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initData()
	{
		titleTv = (TextView) findViewById(R.id.actionbar_title_tv);
		backIbtn = (ImageButton) findViewById(R.id.actionbar_back_imb);
		radioGroup = (RadioGroup) findViewById(R.id.actionbar_rg);
		rbMale = (RadioButton) findViewById(R.id.actionbar_male_rb);
		rbFemale = (RadioButton) findViewById(R.id.actionbar_female_rb);
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.tv_gender);
		backIbtn.setOnClickListener(this);
		// Male is the default and stays checked when no gender is stored.
		rbMale.setChecked(true);
		Intent intent = getIntent();
		if(intent != null)
		{
			petDTO = (PetDTO) intent.getSerializableExtra("petDto");
			oldSex = petDTO.getGender();
			if(oldSex != null)
			{
				if(StringUtils.isEqual(oldSex, "female"))
				{
					rbFemale.setChecked(true);
				}
				else if(StringUtils.isEqual(oldSex, "male"))
				{
					rbMale.setChecked(true);
				}
				else
				{
					// A stored value that is neither "female" nor "male" clears both buttons.
					rbMale.setChecked(false);
					rbFemale.setChecked(false);
				}
			}
		}

		// 事件监听
		radioGroup.setOnCheckedChangeListener(new GenderChangeListener(this));
	}

	// 返回事件
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	// Button点击事件
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.actionbar_back_imb:
				// The title-bar back button closes the screen without sending anything.
				finish();
				break;
			default:
				break;
		}
	}

}

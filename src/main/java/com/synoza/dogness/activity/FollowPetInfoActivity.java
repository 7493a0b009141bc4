/*
 * Shows a pet passed in as "petDTO": its name, breed, gender and avatar. It also lets the user
 * follow that pet. A "status" extra of 2 hides the follow button. Following the user's own pet is
 * refused before any request is made. The result is OK by default and CANCELED when the user taps
 * back.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.biz.impl.PetBizImp;
import com.synoza.dogness.biz.impl.UserBizImp;
import com.synoza.dogness.model.PetDTO;
import com.synoza.dogness.model.UserDTO;
import com.synoza.dogness.util.StringUtils;
import com.synoza.dogness.util.ToastUtils;
import com.synoza.dogness.widget.CircleImageView;

import net.tsz.afinal.annotation.view.ViewInject;

/***
 * 扫码关注宠物界面[FollowPetInfoActivity]
 * 
 */
public class FollowPetInfoActivity extends BaseActivity{
	//标题
	@ViewInject(id = R.id.tile_tv)
	private TextView titleTv;

	//返回
	@ViewInject(id = R.id.back_ibtn, click = "onBackClick")
	private ImageButton backIbtn;

	//关注
	@ViewInject(id = R.id.btn_follow, click="onFollowClick")
	private Button btnFollow;

	@ViewInject(id = R.id.civ_pet_avatar)
	private CircleImageView civPetAvatar;//宠物头像

	@ViewInject(id = R.id.tv_name)
	private TextView tvName;//宠物名字

	@ViewInject(id = R.id.tv_type)
	private TextView tvType;//品种

	@ViewInject(id = R.id.tv_gender)
	private TextView tvGender;//性别

	private UserDTO userDTO;
	private PetDTO petDTO;
	private UserBizImp userBiz = new UserBizImp();
	private PetBizImp petBizImp = new PetBizImp();
	
	/**
	 * Starts at 0 and is replaced by the "status" extra, which defaults to 3; only the value 2
	 * changes the screen.
	 */
	private int statu = 0;



	@Override
	protected void initData() {
		// `RESULT_OK` is preset, so finishing by any route other than the back button reports OK.
		this.setResult(RESULT_OK);
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.title_pet_info);
		
		userDTO = userBiz.loadUserInfo(this);
		Intent intent = getIntent();
		if(intent != null){
			// The extra is required; its fields are read below without a null check.
			petDTO =(PetDTO) intent.getSerializableExtra("petDTO");
			statu =intent.getIntExtra("status", 3);

			String petName = petDTO.getName();
			// A missing name, breed or gender is shown as "Unknow".
			tvName.setText(petName == null ? "Unknow" : petName );
			String petType = petDTO.getBread();
			tvType.setText("Type: " + (petType == null ? "Unknow" : petType));
			String gender = petDTO.getGender();
			String petGender = "Gender: ";
			if(gender == null){
				petGender += "Unknow";
			}else{
				// Any non-null gender other than exactly "male", such as "Male" or "", shows the
				// female string.
				if(gender.equals("male")){
					petGender += this.getString(R.string.male);
				}else{ 
					petGender += this.getString(R.string.female);
					}
			}
			this.tvGender.setText(petGender);

			String avatar = petDTO.getAvator();
			// The avatar is requested from the shared image loader only when its URL is non-empty.
			if(!StringUtils.isEmpty(avatar)) {
				SysApplication.imageLoader.displayImage(avatar, civPetAvatar);
			}
		}
		if(statu == 2){
			this.btnFollow.setVisibility(View.INVISIBLE);
		}
	}



	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_follow_pet_info);
	}

	//Response to back
	public void onBackClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 完成扫码关注请求<br>
	 */
	public void onFollowClick(View view) {
		// When the pet's owner id equals the current user's id, a toast is shown and the screen
		// closes without sending a follow request.
		if(petDTO != null && petDTO.getOwner() == userBiz.getUserId(this)){
			ToastUtils.show(this, R.string.error_que_pet_same);
			finish();
			return;
		}

		try {
			// Uses the token from the user loaded in `initData`; failures while issuing the
			// request are only printed.
			petBizImp.followPet(this, userDTO.getToken_(), petDTO.getId(), new FollowPetCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

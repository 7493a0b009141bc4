/*
 * Edits a pet's name. On save the trimmed text must be non-empty. Without a "petDto" extra, the
 * name goes back to the caller as the "name" result. With one, the whole pet record is sent
 * through PetBiz.updatePet with only the name replaced, and the screen closes on success. While
 * typing, a watcher shows a warning at 20 or more characters but does not shorten the text.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.ClearEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 宠物名字修改
 */
public class EditPetNameActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton backIbtn;
	private TextView titleTv, tvSave;
	private PetDTO petDTO;
	private ClearEditText etNickName;
	private PetBiz petBizImp = PetBiz.getInstance();

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_edit_pet_name);

	}

	@Override
	protected void initData() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		tvSave = (TextView) findViewById(R.id.tv_right);
		backIbtn = (ImageButton) findViewById(R.id.ibtn_left);
		etNickName = (ClearEditText) findViewById(R.id.et_nickname);
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.nick_name);
		tvSave.setVisibility(View.VISIBLE);
		tvSave.setText(R.string.save);
		Intent intent = getIntent();
		if (intent != null) {
			petDTO = (PetDTO) intent.getSerializableExtra("petDto");
			String nickName = intent.getStringExtra("nickName");
			// Prefills the current name and puts the cursor after its last character.
			if (!StringUtil.isBlank(nickName)) {
				etNickName.setText(nickName);
				etNickName.setSelection(nickName.length());
			}
		}
		backIbtn.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		etNickName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = etNickName.getText().toString().trim();
				// Uses >= so the toast already appears at exactly 20 characters; the text is left
				// as typed, and a longer name can still be saved.
				if(content.length()>=20){
					MessageUtil.showToastById(EditPetNameActivity.this, R.string.character_length_limit_20);
				}
				
			}
		});
	}

	private void modifyName() {
		final String name = etNickName.getText().toString().trim();// 宠物Name
		if (TextUtils.isEmpty(name)) {
			MessageUtil.showToastById(this, R.string.name_cant_empty);
		} else {
			// 没有宠物信息时只把名字返回给上一个界面
			if (petDTO == null) {
				Intent intent = new Intent();
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
				finish();
				
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				// finish does not end this method, so the keyboard is still hidden after the
				// result is set.
				imm.hideSoftInputFromWindow(etNickName.getWindowToken(), 0);
			} else {
				try {
					
					// Each stop-barking timestamp is wrapped in a Date and formatted in the
					// device's time zone before being sent.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss");
					// Every other field is copied unchanged from petDTO, so the request carries
					// the full record with only the name changed.
					petBizImp.updatePet(this, petDTO.getId(),
							petDTO.getOwner(), name, petDTO.getGender(),
							petDTO.getPet_type(), String.valueOf(petDTO
									.getWeight()), petDTO.getRelationship(),
							petDTO.getSteps_count(), petDTO.getData_usage(),
							null, sdf.format(new Date(petDTO
									.getStop_barking_start())), sdf
									.format(new Date(petDTO
											.getStop_barking_stop())), null,
							new ResultCallback() {

								@Override
								public void onStart() {

								}

								@Override
								public void onSuccess(Object result) {
									setResult(RESULT_OK);
									finish();
								}

								// A failure does nothing, so the screen stays open with the typed
								// name.
								@Override
								public void onError(int ret) {
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			finish();
			break;
		case R.id.tv_right:
			modifyName();
			break;
		}
	}
}

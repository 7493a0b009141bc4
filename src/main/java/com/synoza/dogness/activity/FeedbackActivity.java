/*
 * Collects a free-text feedback message and sends it through `RemoteControlBiz` with the stored
 * token. The message is rejected with a toast when its trimmed text is empty. Each send carries an
 * id built from the current time. Back returns `RESULT_CANCELED`.
 */
package com.synoza.dogness.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.biz.impl.RemoteControlBiz;
import com.synoza.dogness.biz.impl.UserBizImp;
import com.synoza.dogness.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

public class FeedbackActivity extends BaseActivity {

	@ViewInject(id = R.id.tile_tv)
	private TextView titleTv;

	@ViewInject(id = R.id.back_ibtn, click = "onBackClick")
	private ImageButton backIbtn;

	@ViewInject(id = R.id.et_feedback)
	private EditText feedbackContentEt;

	@ViewInject(id = R.id.btn_send, click = "onSendClick")
	private Button sendBtn;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	protected void initData() {
		titleTv.setText(R.string.feedback);
		backIbtn.setVisibility(View.VISIBLE);
		backIbtn.setVisibility(View.VISIBLE);
	}

	public void onBackClick(View view) {
		this.setResult(RESULT_CANCELED);
		finish();
	}

	public void onSendClick(View view) {
		// `email` holds the trimmed text of the feedback field.
		String email = feedbackContentEt.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			ToastUtils.show(this, getString(R.string.feedback_cannot_be_empty));
		} else {
			Date now = new Date();
			// The id is the local time to the second; for example, a send at 14:05:09 ends in
			// "140509", and two sends within the same second get the same id.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String id = sdf.format(now);
			RemoteControlBiz remoteControlBiz = new RemoteControlBiz();
			try {
				// The screen stays open after the request is issued, and exceptions while issuing
				// it are only printed.
				remoteControlBiz.sendFeedback(this, new UserBizImp()
						.getToken(this), id, email);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

package com.synoza.dogness.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.AddPetInfoActivity;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;

import java.util.EnumMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Scans a QR code. The camera is a device: each preview frame it delivers is handed to
 * {@link #onPreviewFrame(Bitmap)}, which decodes it with zxing in the screen that is showing.
 * When adding a pet, the code (a collar code, or the pet-info URL that ShowQrcodeActivity shows,
 * whose "devid" is the code) is read by the server and the pet opens in AddPetInfoActivity;
 * otherwise the text goes back to the caller as the "result" extra.
 */
public class CaptureActivity extends BaseActivity {

	/** The scan screen in front, the one that camera frames go to. */
	private static CaptureActivity current;

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	private boolean isAddPet;
	/** Set once a frame has decoded, so later frames are ignored while it is handled. */
	private boolean decoded;

	public static void start(Activity activity, boolean isAddPet) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra("isAddPet", isAddPet);
		activity.startActivity(intent);
	}

	/**
	 * Entry for the camera's preview frames.
	 *
	 * @return true when the frame held a QR code that the showing scan screen took
	 */
	public static boolean onPreviewFrame(Bitmap frame) {
		CaptureActivity activity = current;
		return activity != null && activity.decodeFrame(frame);
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_capture);
	}

	@Override
	protected void initData() {
		titleTv.setText(R.string.scan_qrcode);
		backIbtn.setVisibility(View.VISIBLE);
		isAddPet = getIntent().getBooleanExtra("isAddPet", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		current = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (current == this) {
			current = null;
		}
	}

	public void onBackClick(View v) {
		finish();
	}

	private boolean decodeFrame(Bitmap frame) {
		if (decoded || frame == null) {
			return false;
		}
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		Result result;
		try {
			result = new QRCodeReader().decode(binaryBitmap, hints);
		} catch (ReaderException e) {
			return false;
		}
		decoded = true;
		handleDecode(result.getText());
		return true;
	}

	private void handleDecode(String text) {
		if (!isAddPet) {
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		String qrCode = text;
		Uri uri = Uri.parse(text);
		if (uri.isHierarchical() && !StringUtil.isEmpty(uri.getQueryParameter("devid"))) {
			qrCode = uri.getQueryParameter("devid");
		}
		try {
			PetBiz.getInstance().readPetQrcode(this, qrCode, new ResultCallback() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object data) {
					Intent intent = new Intent(CaptureActivity.this, AddPetInfoActivity.class);
					intent.putExtra("petDTO", (PetDTO) data);
					startActivity(intent);
					finish();
				}

				@Override
				public void onError(int errorCode) {
					if (!ApiJsonHandler.isErrorStatus(errorCode)) {
						MessageUtil.showToastById(CaptureActivity.this, R.string.qrcode_invalid);
					}
					// Scanning goes on with the next frame.
					decoded = false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			decoded = false;
		}
	}
}

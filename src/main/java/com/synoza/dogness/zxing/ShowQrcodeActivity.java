/*
 * Reads the avatar, name, tip and number extras into their views and, when qrInfor is present,
 * encodes it with QRCodeWriter into a bitmap for the image view. createQrcode turns the writer's
 * BitMatrix into a pixel array one module cell at a time and copies it into an ARGB bitmap.
 */
package com.synoza.dogness.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.CircleImageView;

import java.util.EnumMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Shows a QR code made with zxing from the "qrInfor" extra, under the avatar ("avatarUrl"), the
 * "name", the "tip" and the "number".
 */
public class ShowQrcodeActivity extends BaseActivity {

	/**
	 * Requested side, in pixels, of the square code bitmap.
	 */
	private static final int QR_SIZE = 400;

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	@ViewInject(id = R.id.civ_qr_avatar)
	private CircleImageView civAvatar;

	@ViewInject(id = R.id.tv_qr_name)
	private TextView tvName;

	@ViewInject(id = R.id.tv_qr_tip)
	private TextView tvTip;

	@ViewInject(id = R.id.iv_qrcode)
	private ImageView ivQrcode;

	@ViewInject(id = R.id.tv_qr_number)
	private TextView tvNumber;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_show_qrcode);
	}

	@Override
	protected void initData() {
		titleTv.setText(R.string.qr_code);
		backIbtn.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		SysApplication.displayImage(intent.getStringExtra("avatarUrl"), civAvatar,
				R.drawable.dog_default_avatar);
		tvName.setText(intent.getStringExtra("name"));
		tvTip.setText(intent.getStringExtra("tip"));
		tvNumber.setText(intent.getStringExtra("number"));
		String qrInfor = intent.getStringExtra("qrInfor");
		// A null or empty qrInfor leaves the image view as the layout has it; a failed encode
		// passes a null bitmap.
		if (!StringUtil.isEmpty(qrInfor)) {
			ivQrcode.setImageBitmap(createQrcode(qrInfor, QR_SIZE));
		}
	}

	public void onBackClick(View v) {
		finish();
	}

	/** Encodes the text as a black-on-white QR code bitmap of size x size pixels; null if it cannot. */
	private static Bitmap createQrcode(String text, int size) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// UTF-8 lets non-ASCII text be encoded; a margin of 1 gives a narrower quiet zone than the
		// writer's default.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		// Sizes are read back from the matrix instead of assuming size, since QRCodeWriter can
		// return a larger matrix when the code needs more room.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major order: pixel (x, y) goes to y * width + x, e.g. with width 400, (3, 2)
				// lands at 803; set modules are black, the rest white.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Stride equals width because the array holds exactly one row of the bitmap per width
		// entries.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}

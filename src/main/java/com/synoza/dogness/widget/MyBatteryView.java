/*
 * Draws a small battery icon: a background bitmap chosen by charge level, a filled level bar over
 * it, and a charge image while charging. init loads the three drawables, scales them to a battery
 * of 20x10 dp, sizes the charge image in proportion to the normal image and centres it, and
 * derives the inner padding. updatePower (also reached through setBatteryLevel) stores the level
 * and charging flag, rebuilds levelRect from the padding and percentage, and invalidates. onDraw
 * uses the normal image and a gray bar above 20 percent, and the low image and a red bar
 * otherwise. Everything is drawn from the top-left corner, whatever size the view is measured to.
 */
package com.synoza.dogness.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.synoza.dogness.R;
import com.synoza.dogness.util2.DensityUtil;

public class MyBatteryView extends View {
	private Paint normalPaint, lowPaint;

	private int viewWidth, viewHeight;
	private RectF levelRect;
	
	private Bitmap normalBitmap,lowBitmap,chargeBitmap;

	/**
	 * Applied as the stroke width of both paints.
	 */
	private float borderWidth = 2; // 边框宽度 , 默认2 像素

	// 根据控件大小调整的参数,初始为默认值,根据控件大小调整
	private float batteryHeight = 30; // 电池高度
	/**
	 * Every constructor calls init, which overwrites these defaults with 20 dp and 10 dp.
	 */
	private float batteryWidth = 60; // 电池宽度
	
	private float paddingX = 3; // 内部电量与边框的距离
	private float paddingY = 3;

	/**
	 * Top-left of the charge image inside the battery; set in init to centre it.
	 */
	private float chargeX=0;
	private float chargeY=0;
	
	/**
	 * Clamped below at 0 by updatePower. onDraw treats 20 or less as low.
	 */
	private float power=0;  // 当前的电量显示(百分数)
	private boolean charging = false;   // 充电状态
	

	public MyBatteryView(Context context) {
		super(context);
		init(context);
	}

	public MyBatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyBatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Stretches the whole bitmap to w x h with separate x and y factors, so the aspect ratio is
	 * not kept; for example, 40x20 to 60x30 scales by 1.5 on each axis. A null bitmap gives null.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int w, int h)
	{
		Bitmap scBitmap=null;
		if (bitmap!=null){
			int binWidth = bitmap.getWidth();
			int binHeight = bitmap.getHeight();
			int newWidth = w;
			int newHeight = h;

			float scaleWight = (float) newWidth/binWidth;
			float scaleHeight = (float) newHeight/binHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWight, scaleHeight);
			scBitmap=Bitmap.createBitmap(bitmap, 0, 0, binWidth, binHeight, matrix, true);
		}
		
		return scBitmap;
	}

	public void init(Context context) {
		// 初始化
		batteryWidth = DensityUtil.dip2px(context, 20);
		batteryHeight = DensityUtil.dip2px(context, 10);

		normalPaint = new Paint();
		normalPaint.setColor(Color.GRAY);
		normalPaint.setAntiAlias(true);
		normalPaint.setStyle(Paint.Style.FILL); // 设置填充 
		normalPaint.setStrokeWidth(borderWidth); // 设置线宽

		lowPaint = new Paint();
		lowPaint.setColor(Color.RED);
		lowPaint.setAntiAlias(true);
		lowPaint.setStyle(Paint.Style.FILL);
		lowPaint.setStrokeWidth(borderWidth); // 设置线宽

		// 正常状态
		Bitmap bitmap=null;
		float normalSrcW, normalSrcH, chargeW, chargeH;
		
		// The normal image's source size is kept as the reference for scaling the charge image.
		bitmap=((BitmapDrawable)getResources().getDrawable(R.drawable.battey_normal)).getBitmap();
		normalSrcW=bitmap.getWidth();
		normalSrcH=bitmap.getHeight();
		normalBitmap=scaleBitmap(bitmap, (int)batteryWidth, (int)batteryHeight);
		
		// 低电量状态
		bitmap=((BitmapDrawable)getResources().getDrawable(R.drawable.battery_low)).getBitmap();
		lowBitmap=scaleBitmap(bitmap, (int)batteryWidth, (int)batteryHeight);
		
		// 充电标志
		bitmap=((BitmapDrawable)getResources().getDrawable(R.drawable.battery_charge)).getBitmap();
		// The charge image is scaled by the same factors as the normal image. If the normal source
		// is 40x20 and the target 60x30, a 10x16 charge source becomes 15x24.
		chargeW=bitmap.getWidth()*batteryWidth/normalSrcW;
		chargeH=bitmap.getHeight()*batteryHeight/normalSrcH;
		chargeBitmap=scaleBitmap(bitmap, (int)chargeW, (int)chargeH);
		
		// Centred in the battery: a 15 px image in a 60 px battery starts at x = 22.5.
		chargeX = (batteryWidth-chargeW)/2;
		chargeY = (batteryHeight-chargeH)/2;
		
		// 更新电池内部格子空间大小
		paddingX = batteryWidth*0.08f;
		paddingY = batteryHeight*0.14f;
		// Empty until updatePower runs, so the first draw shows no level bar.
		levelRect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		
		// Exactly 20 percent counts as low.
		if (power>20.0f)   // 大于20%为正常状态  
		{
			canvas.drawBitmap(normalBitmap, 0, 0, null);
			canvas.drawRect(levelRect, normalPaint); // 电量显示(左边)
		} else {
			// 低电量状态
			canvas.drawBitmap(lowBitmap, 0, 0, null);
			canvas.drawRect(levelRect, lowPaint); // 电量显示(左边)
		}
		
		// 充电标志
		if (charging){
			canvas.drawBitmap(chargeBitmap, chargeX, chargeY,null);
		}
		
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec size is used in every mode, so the view takes whatever size the parent offers.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		setMeasuredDimension(viewWidth,viewHeight);
	}

	/**
	 * The bar runs from paddingX to paddingX + (batteryWidth - 3*paddingX)*power/100 and is inset
	 * by paddingY top and bottom. With a width of 60, padding of 4.8 and 50 percent, the right
	 * edge is 4.8 + 45.6*0.5 = 27.6.
	 */
	public void updatePower(float power, boolean bCharge) {
		charging=bCharge;
		this.power=power;
		if (this.power<0)
			this.power=0;
		
		// 更新显示矩形
		levelRect = new RectF(paddingX, paddingY,
				paddingX+(batteryWidth-3*paddingX)*power/100.0f, batteryHeight-paddingY);
		
		invalidate();
	}

	/** The level in percent, and whether the battery is charging. */
	public void setBatteryLevel(int level, boolean bCharge) {
		// The int level is passed through unchanged as a percentage.
		updatePower(level, bCharge);
	}
}

/*
 * Draws a clockwise arc from 12 o'clock whose sweep is the elapsed fraction of a countdown, with
 * settable color, stroke width, paint style and refresh interval. start takes an amount already
 * elapsed and a total, both in milliseconds, backdates startTime by the first, and posts
 * refreshTask. That task invalidates the view every intervalTime ms while running. onDraw derives
 * the sweep from wall-clock time and calls stop once the duration has passed. reset also zeroes
 * the timing, so nothing is drawn until start is called again.
 */
package com.synoza.dogness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.synoza.dogness.R;

// 进度表2
public class CircleRoundView2 extends View {

	private Paint paint; // 画笔
	private long startTime = 0; // 开始时间
	private long duration = 0; // 持续时间
	/**
	 * Also the inset of the arc rectangle, so setStrokeWidth moves the arc inward as well as
	 * thickening it.
	 */
	private float strokeWidth = 10;

	/**
	 * Read at each repost, so a change takes effect from the next tick.
	 */
	private int intervalTime=1000; // 进度刷新间隔时间
	
	private boolean running = false;

	private Handler handler = new Handler();
	private Runnable refreshTask = new Runnable() { // 刷新任务
		@Override
		public void run() {
			if (running) {
				postInvalidate(); // 刷新界面
				handler.postDelayed(refreshTask, intervalTime);
			}
		}
	};

	public CircleRoundView2(Context context) {
		super(context);
		initPaint();
	}

	public CircleRoundView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public CircleRoundView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth); // 设置画笔宽度
		paint.setColor(getResources().getColor(R.color.track_color)); // 设置画笔颜色
	}
	
	// 设置画笔颜色
	public void setColor(int color){
		// Replaces the resource color set in initPaint; it shows on the next draw.
		paint.setColor(color);
	}
	
	// 设置画笔宽度
	public void setStrokeWidth(float width){
		strokeWidth = width;
		paint.setStrokeWidth(strokeWidth);
	}
	
	// 设置画笔的填充样式
	public void setStyle(Style style){
		paint.setStyle(style); 
	}
	
	// 设置刷新时间间隔
	public void setIntervalTime(int iIntervalTime){
		intervalTime = iIntervalTime;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!running) { // 当进度条停止时,background被设置为透明的,也就是让进度条消失
			setBackgroundColor(Color.TRANSPARENT);
		} else {
			if (duration > 0) {
				setBackgroundColor(Color.TRANSPARENT); // 背景设置为透明
				long curTime = System.currentTimeMillis(); // 获取现在的系统时间
				long time = curTime - startTime; // 已经过去的时间
				// Whole-degree long arithmetic: 30000 ms of a 60000 ms duration gives 180.
				float angle = 360 * time / duration; // 已经转过的角度(整数度)

				// The inset equals the full stroke width, so the stroke stays inside the view
				// bounds.
				float left=0 + strokeWidth; // 留出画笔宽度的边距
				float top=0+ strokeWidth;
				RectF rect = new RectF(left, top, this.getWidth() - strokeWidth,
						this.getHeight() - strokeWidth);
				canvas.drawArc(rect /* 要画弧的这个矩形 */, -90, angle,
						false /* 线是开放的 */, paint);
				if (time > duration) {
					stop();
				}
			}
		}
	}

	public void start(long startTime, long countTime) {
		// The first argument is time already elapsed. start(20000, 60000) backdates the start by
		// 20 s, so the first frame shows 120 degrees.
		this.startTime = System.currentTimeMillis() - startTime ;
		duration = countTime ; 
		running = true;
		handler.post(refreshTask); // 启动刷新任务
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(refreshTask); // 停止刷新任务
		postInvalidate();
	}

	/** Stops and clears the arc. */
	public void reset() {
		stop();
		// With duration at 0, onDraw's duration > 0 check skips the arc until start supplies new
		// values.
		startTime = 0;
		duration = 0;
	}

	public boolean isRunning() {
		return running;
	}
}

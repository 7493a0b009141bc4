/*
 * Draws a circular arc that grows clockwise from 12 o'clock to a full circle over a duration given
 * in seconds. startProgress records the start time and posts refreshTask, which invalidates the
 * view every 100 ms while running is true. onDraw derives the sweep from elapsed wall-clock time
 * and calls stopProgress once the duration has passed. While stopped, no arc is drawn, so the arc
 * disappears.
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

// 进度表
public class CircleRoundView extends View {

	private Paint paint;   
	private long startTime=0;   // 开始时间
	private long duration=0;    // 持续时间
	private final int strokeWidth=10;   
	private boolean running=false;

	/**
	 * Bound to the looper of the thread that constructs the view; refreshTask reposts itself here.
	 */
	private Handler handler = new Handler();
	private Runnable refreshTask = new Runnable() {   // 刷新任务
		@Override
		public void run() {
			if (running) {   
				postInvalidate();   // 刷新界面
				// The task reposts only while running, so the loop ends once stopProgress clears
				// the flag.
				handler.postDelayed(refreshTask, 100);   
			}
		}
	};

	public CircleRoundView(Context context) {
		super(context);
		initPaint();
	}

	public CircleRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	public CircleRoundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint(){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);   // 设置画笔宽度
		paint.setColor(getResources().getColor(R.color.track_color));   // 设置画笔颜色
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!running){   // 当进度条停止时,background被设置为透明的,也就是让进度条消失
			setBackgroundColor(Color.TRANSPARENT);   
		}
		else {
			if(duration>0) {
				setBackgroundColor(Color.TRANSPARENT);   // 背景设置为透明
				long curTime = System.currentTimeMillis();   // 获取现在的系统时间
				long time = curTime - startTime;   // 已经过去的时间
				// The product and quotient use long arithmetic, so the angle is whole degrees. For
				// example, 2500 ms into a 10000 ms run gives 360*2500/10000 = 90.
				float angle = 360 * time / duration;   // 已经转过的角度(整数度)

				float left=10;
				float top=10;
				// Inset by 10 px on every side, the stroke width, so the stroke stays inside the
				// view.
				RectF rect = new RectF(left, top
					,this.getWidth()-10, this.getHeight()-10 );
				// A start angle of -90 puts the origin at 12 o'clock, and a positive sweep goes
				// clockwise.
				canvas.drawArc(rect /* 要画弧的这个矩形 */, -90, angle, false /* 线是开放的 */, paint);
				if (time>duration){
					stopProgress();
				}
			}
		}
	}
	
	public void startProgress(int iTime){
		startTime = System.currentTimeMillis();
		// iTime is in seconds, so 5 becomes 5000 ms.
		duration = iTime*1000;   // 秒转换为毫秒
		running=true;
		handler.post(refreshTask);   // 启动刷新任务
	}
	
	public void stopProgress(){
		running=false;
		handler.removeCallbacks(refreshTask);   // 停止刷新任务
		// One more redraw lets onDraw run with running false, which removes the arc.
		postInvalidate();
	}
	
	public boolean isRunning(){
		return running;
	}
}

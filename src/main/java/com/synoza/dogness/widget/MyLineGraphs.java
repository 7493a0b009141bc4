/*
 * Draws a list of values as a translucent white filled area with a dot at each point. It labels
 * each point with a date counted back from today and adds a baseline and a half-maximum guide
 * line. Sizes come from the screen rather than the layout: the constructor fixes plot width,
 * height and point spacing once, and onMeasure reports them unless the parent imposes an exact
 * size. setData must give a positive maximum, because the vertical scale is plotHeight divided by
 * it. Nothing is drawn until the list holds at least two values.
 */
package com.synoza.dogness.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyLineGraphs extends View 
{
	/**
	 * Left offset of the first point; also subtracted from the screen width to get plotWidth.
	 */
	private int margin = 40;
	private int plotWidth;
	private int plotHeight;
	private int pointSpacing;
	private Paint paint;
	private List<Double> data;
	private double pixelsPerUnit;
	private double maxValue;

	public MyLineGraphs(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint=new Paint();
		data=new ArrayList<Double>();
		// The display size is read once here; nothing in this class recomputes the plot sizes
		// later.
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int width=wm.getDefaultDisplay().getWidth();    // 获取屏幕宽度
		int height=wm.getDefaultDisplay().getHeight();
		plotWidth=width-margin;
		plotHeight=height/4;
		// Seven gaps across plotWidth - 40: on a 1080 px screen, plotWidth is 1040 and the spacing
		// is 1000/7 = 142.
		pointSpacing=(plotWidth-40)/7;                  // 相邻两点的间隔

		this.invalidate();
	}

	public void setData(List<Double> newData, double newMaxValue)
	{
		maxValue=newMaxValue;
		// Vertical scale: a plotHeight of 480 and a maximum of 2000 give 0.24 px per unit.
		pixelsPerUnit=plotHeight/maxValue;
		// The list is stored by reference, so later changes made by the caller appear on the next
		// redraw.
		data=newData;
		this.invalidate();
	}

	@SuppressLint("SimpleDateFormat") @Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(true);                 // 抗锯齿 : 在画笔进行时能柔滑一个边界的绘图方法
		
		paint.setColor(Color.WHITE);
		paint.setAlpha(80);            
		// Overrides the STROKE style set above, so the path, dots, text and lines all draw filled
		// at alpha 80.
		paint.setStyle(Paint.Style.FILL);

		if (data.size()>1)
		{
			Path linePath=new Path();             // 路径(用来描绘从起点到终点的一条线段)
			
			// moveTo : 移动，重定位一个点crtPoint. 假若后面紧跟是lineTo, 那么从moveTo指定的位置到lineTo指定的位置划线。在moveTo点、lineTo点之间依然能够重复调用moveTo
			// lineTo : 添加从上一个点一条线段，从最后坐标到指定坐标(x,y)
			
			linePath.moveTo(margin, plotHeight);
			
			// The path starts on the baseline under the first point, climbs through each value,
			// and returns to the baseline under the last point, so the fill covers the area under
			// the line. Each y is plotHeight minus the scaled value; at 0.24 px per unit, a value
			// of 1000 sits 240 px above the baseline.
			for(int i=0; i<data.size(); i++)
			{
				linePath.lineTo(margin+i*pointSpacing, (int)(plotHeight-data.get(i)*pixelsPerUnit)); // (y坐标) = 画布高度plotHeight-数据集中第i个(data.get(i)*最高点Height/maxValue)
				canvas.drawCircle(margin+i*pointSpacing, (float)(plotHeight-data.get(i)*pixelsPerUnit), 5, paint);
			}
			// Add last point
			linePath.lineTo(margin+(data.size()-1)*pointSpacing, plotHeight);

			canvas.drawPath(linePath, paint);
			
			// 画X轴上的时间以及画对应上的点
			paint.setAlpha(200);
			// Text size follows screen width: (1040+40)/36 = 30.
			paint.setTextSize((plotWidth+40)/36);
			
			Date now=new Date();
			@SuppressLint("SimpleDateFormat") SimpleDateFormat daysdf=new SimpleDateFormat("dd");
			@SuppressLint("SimpleDateFormat") SimpleDateFormat monthsdf=new SimpleDateFormat("MM-dd");
			// Today's day of the month. Point i is labelled with the date 7-i days before today,
			// so point 0 is a week ago.
			int day=Integer.parseInt(daysdf.format(now.getTime()));   
			
			String prevMonth="";
			String thisMonth="";
			
			for(int i=0; i<data.size(); i++)
			{
				canvas.drawCircle(margin+i*pointSpacing, (float)(plotHeight-data.get(i)*pixelsPerUnit), (plotWidth+40)/108, paint);
				// A positive day-7+i means the date is in the current month. On the 3rd, i=5 gives
				// 1 (this month), while i=4 gives 0 (last day of the previous month).
				if (day-7+i>0)       // 判断该日期是否在本月
				{
					// In each month's run, the first label gets the MM-dd form and later labels
					// only the day number.
					if (thisMonth.equals(""))
					{
						// Counts back whole 24-hour days in milliseconds from the current time.
						thisMonth=monthsdf.format(now.getTime()-(7-i)*24*60*60*1000);
					}
					else
					{
						thisMonth=""+(day-7+i);
					}
					
					// Labels sit (plotWidth+40)/27 px below the baseline, which is 40 px on a 1080
					// px screen.
					canvas.drawText(thisMonth, margin+i*pointSpacing, plotHeight+(plotWidth+40)/27, paint); // drawText(String text, float x, float y, Paint paint):绘制文字
				}
				else
				{
					if (prevMonth.equals(""))
					{
						prevMonth=monthsdf.format(now.getTime()-(7-i)*24*60*60*1000);
					}
					else
					{
						prevMonth=daysdf.format(now.getTime()-(7-i)*24*60*60*1000);
					}
					canvas.drawText(prevMonth, margin+i*pointSpacing, plotHeight+(plotWidth+40)/27, paint);
				}
			}
			// The axis spans from 20 px before the first point to 20 px past index 6, whatever the
			// data size.
			canvas.drawLine(margin-20, plotHeight, margin+6*pointSpacing+20, plotHeight, paint); // X轴
			// The half-maximum guide ends 25 px short of index 6, where its label begins.
			canvas.drawLine(margin-20, plotHeight/2, margin+6*pointSpacing-25, plotHeight/2, paint);
			// maxValue/2 is a double, so a maximum of 2000 is labelled "1000.0cal".
			canvas.drawText(""+maxValue/2+"cal", margin+6*pointSpacing-25, plotHeight/2, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	/**
	 * EXACTLY uses the parent's size. Otherwise the plot width plus padding is used, capped by the
	 * parent's size under AT_MOST.
	 */
	private int measureWidth(int measureSpec)
	{
		int result=0;
		int specMode=MeasureSpec.getMode(measureSpec);
		int specSize=MeasureSpec.getSize(measureSpec);

		if (specMode==MeasureSpec.EXACTLY)
		{
			result=specSize;
		}
		else
		{
			result=plotWidth+getPaddingLeft()+getPaddingRight();
			if (specMode==MeasureSpec.AT_MOST)
			{
				result=Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Follows the same mode rules as measureWidth, using the plot height plus label room.
	 */
	private int measureHeight(int measureSpec)
	{
		int result=0;

		int specMode=MeasureSpec.getMode(measureSpec);
		int specSize=MeasureSpec.getSize(measureSpec);

		if (specMode==MeasureSpec.EXACTLY)
		{
			result=specSize;
		}
		else
		{
			// Room below the baseline for the day labels (baseline offset plus one text size).
			result=plotHeight+(plotWidth+40)/27+(plotWidth+40)/36+getPaddingTop()+getPaddingBottom();
			if (specMode==MeasureSpec.AT_MOST)
			{
				result=Math.min(result, specSize);
			}
		}
		return result;
	}

}

/*
 * Draws an hourly sport chart as a custom view: a horizontal axis across the middle of a strip,
 * alternating background bands with tick markers and labels, and paired step and calorie bars
 * above the axis. The constructor converts the ChartEntity's dp sizes to pixels and caches the
 * tick counts. onDraw calls drawAxis first and then drawChart, so the bars are painted over the
 * bands. Both passes derive the same tick spacing from the canvas width, startX and wSize, so each
 * tick's band and bars line up. wList supplies the keys looked up in the data maps, and hList
 * supplies the label text.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.SleepHistoryItem;
import com.lanratra.ibraceletplus.sport8.utils.SportHistoryItem;
import com.lanratra.ibraceletplus.sport8.widget.ChartEntity;
import com.lanratra.ibraceletplus.sport8.widget.DeviceInfo;

/**
 * Built only in code from a ChartEntity; with no constructor taking an AttributeSet, it cannot be
 * inflated from layout XML.
 */
public class PremierChartView extends View {
				//	定义纵轴里面的数字大小和宽度
				private Paint paint, paint2, xLinePaint, xPointPaint, xPointInnerPaint, textRunningCaloriesPaint,
								textRunningStepsPaint, chartRunningCaloriesPaint, chartRunningStepsPaint;

				private Paint chartSleepDeepPaint, chartSleepLightPaint, chartSleepAwakePaint;


				//	柱形的宽度
				private int zWith = 0;
				//	柱形X轴上柱之间的距离
				private int zPadding = 0;
				//	开始的位置
				private int startX = 0;
				// 表格的总高度
				private int totalHeight = 0;
				//	画横线里面，线的起始点
				private int lineHeight = 0;
				//	间距高度
				private int zHeight = 0;
				//	间距个数
				private int wSize = 0;
				//	纵坐标 间距 个数
				private int hSize = 0;
				/**
				 * Source of the dp sizes, tick keys, labels, scale steps and per-hour data, read
				 * again on every draw pass.
				 */
				private ChartEntity entity;

				//	定义画笔的点的大小和颜色
				private Paint mPointPaint;

				public PremierChartView(Context context, ChartEntity entity) {
								super(context);
								paint = new Paint();
								paint.setAntiAlias(true);//消除锯齿抗锯齿
								paint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_bg_light));
								paint.setStrokeWidth(2);//线宽
								paint.setStyle(Paint.Style.FILL);
								paint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

								paint2 = new Paint();
								paint2.setAntiAlias(true);//消除锯齿抗锯齿
								paint2.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_bg_dark));
								paint2.setStrokeWidth(2);//线宽
								paint2.setStyle(Paint.Style.FILL);
								paint2.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

								xLinePaint = new Paint();
								xLinePaint.setAntiAlias(true);//消除锯齿抗锯齿
								xLinePaint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_goal_line));
								xLinePaint.setStrokeWidth(2);//线宽
								xLinePaint.setStyle(Paint.Style.FILL);

								xPointPaint = new Paint();
								xPointPaint.setAntiAlias(true);//消除锯齿抗锯齿
								xPointPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_point_green));
								xPointPaint.setStyle(Paint.Style.FILL);

								xPointInnerPaint = new Paint();
								xPointInnerPaint.setAntiAlias(true);//消除锯齿抗锯齿
								xPointInnerPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_point_white));
								xPointInnerPaint.setStyle(Paint.Style.FILL);

								textRunningStepsPaint = new Paint();
								textRunningStepsPaint.setAntiAlias(true);//消除锯齿抗锯齿
								textRunningStepsPaint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_running_activity));
								textRunningStepsPaint.setStrokeWidth(2);//线宽
								textRunningStepsPaint.setStyle(Paint.Style.FILL);
								textRunningStepsPaint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

								chartRunningStepsPaint = new Paint();
								chartRunningStepsPaint.setAntiAlias(true);//消除锯齿抗锯齿
								chartRunningStepsPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_activity));
								chartRunningStepsPaint.setStyle(Paint.Style.FILL);

								textRunningCaloriesPaint = new Paint();
								textRunningCaloriesPaint.setAntiAlias(true);//消除锯齿抗锯齿
								textRunningCaloriesPaint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_running_calorie));
								textRunningCaloriesPaint.setStrokeWidth(2);//线宽
								textRunningCaloriesPaint.setStyle(Paint.Style.FILL);
								textRunningCaloriesPaint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

								chartRunningCaloriesPaint = new Paint();
								chartRunningCaloriesPaint.setAntiAlias(true);//消除锯齿抗锯齿
								chartRunningCaloriesPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_calorie));
								chartRunningCaloriesPaint.setStyle(Paint.Style.FILL);



								chartSleepDeepPaint = new Paint();
								chartSleepDeepPaint.setAntiAlias(true);//消除锯齿抗锯齿
								chartSleepDeepPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_deep));
								chartSleepDeepPaint.setStyle(Paint.Style.FILL);

								chartSleepLightPaint = new Paint();
								chartSleepLightPaint.setAntiAlias(true);//消除锯齿抗锯齿
								chartSleepLightPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_light));
								chartSleepLightPaint.setStyle(Paint.Style.FILL);

								chartSleepAwakePaint = new Paint();
								chartSleepAwakePaint.setAntiAlias(true);//消除锯齿抗锯齿
								chartSleepAwakePaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_awake));
								chartSleepAwakePaint.setStyle(Paint.Style.FILL);



								mPointPaint = new Paint();
								mPointPaint.setAntiAlias(true);//消除锯齿抗锯齿
								mPointPaint.setColor(context.getResources().getColor(R.color.sport_chart_line_gz));
								mPointPaint.setStyle(Paint.Style.FILL);



								this.entity = entity;

								// Dp values become pixels once here and drawing reuses these
								// fields, so later changes to the entity's sizes do not move
								// anything; list and map contents are still read at draw time.
								zWith = DeviceInfo.DipToPixels(getContext(), entity.row_weight);
								zPadding = DeviceInfo.DipToPixels(getContext(), entity.padding_weight);
								startX = DeviceInfo.DipToPixels(getContext(), entity.startX);
								zHeight = DeviceInfo.DipToPixels(getContext(), entity.row_height);

								//	画布高度
								totalHeight = DeviceInfo.DipToPixels(getContext(), entity.row_height);
								//	画线宽度
								lineHeight = DeviceInfo.DipToPixels(getContext(), entity.row_height * (entity.hList.size() - 1) + entity.row_weight);
								//	横坐标个数
								wSize = entity == null || entity.wList == null || entity.wList.size() <= 0 ? 0 : entity.wList.size();
								//	纵坐标个数
								hSize = entity == null || entity.hList == null || entity.hList.size() <= 0 ? 0 : entity.hList.size();

				}

				/**
				 * Sums each character's advance rounded up, so the result can exceed the whole
				 * string's width: widths 7.2 and 7.8 give 8 + 8 = 16, not 15. Null or empty input
				 * returns 0.
				 */
				public static int getTextWidth(Paint paint, String str) {
								int width = 0;
								if (str != null && str.length() > 0) {
												int len = str.length();
												float[] widths = new float[len];
												paint.getTextWidths(str, widths);
												// 每个字符宽度上取整后累加
												for (int j = 0; j < len; j++) {
																width += (int) Math.ceil(widths[j]);
												}
								}
								return width;

				}

				/**
				 * Tick spacing splits the width between the two startX margins into wSize - 1 gaps
				 * with integer division, and at least two ticks are needed for it. With width
				 * 1080, startX 40 and 25 ticks it is 1000 / 24 = 41, so the last tick lands at
				 * 1024 while the axis line ends at 1040.
				 */
				public void drawAxis(Canvas canvas) {

								//	X轴尺寸
								int avg_wSize = (canvas.getWidth() - startX * 2) / (wSize - 1);
								//绘制X轴
								canvas.drawLine(startX, totalHeight / 2, canvas.getWidth() - startX, totalHeight / 2, paint);
								// 文字高度
								Rect rect_ = new Rect();
								// The bounds height of one letter centres each label vertically on
								// the axis and places the goal text.
								paint.getTextBounds("a", 0, 1, rect_);
								int height = rect_.height();
								if (entity != null && entity.wList.size() > 0) {
												//	绘制每一格
												for (int i = 0; i < wSize; i++) {
																// Tick i sits i gaps right of startX, and the axis y
																// is half the strip height.
																int dx = startX + i * avg_wSize;
																int posY = totalHeight / 2;
																int posH = totalHeight / 2;
																if (entity != null && entity.hList != null) {
																				//	描述字符串
																				String text = entity.hList.get(i);
																				// Only the part before the first comma is drawn.
																				String s[] = text.split(",");
																				// Only every scale-th tick gets a label, and the
																				// horizontal offsets are one letter-width measured
																				// with getTextWidth.
																				if (i % entity.scale == 0) {
																								if (i == 0) {
																												//	第一个刻度的文字画在起点左侧
																												canvas.drawText(s[0], (startX - getTextWidth(paint, s[0]) - getTextWidth(paint, "a")),
																																(posY + height / 2), paint);
																								} else {
																												//	其余刻度的文字画在刻度右侧
																												canvas.drawText(s[0], (dx + getTextWidth(paint, "a")),
																																(posY + height / 2), paint);
																								}
																				}
																				// On every scale2-th tick, a band pair spans one gap
																				// to the right. The upper band runs from the top to
																				// zPadding above the axis and the lower from
																				// zPadding below it to the bottom, leaving a 2 *
																				// zPadding strip around the line.
																				if (i % entity.scale2 == 0) {
																								RectF rectA = new RectF();
																								RectF rectB = new RectF();
																								//	X轴上下两块背景
																								rectA.left = dx;
																								rectA.top = 0;
																								rectA.right = rectA.left + avg_wSize;
																								rectA.bottom = rectA.top + posH - zPadding;

																								rectB.left = dx;
																								rectB.top = posH + zPadding;
																								rectB.right = rectB.left + avg_wSize;
																								rectB.bottom = posH * 2;

																								boolean even = true;
																								// The last tick has no gap to its right, so it only
																								// gets the marker. Other ticks alternate paints by
																								// even or odd index, so with scale2 of 2 every band
																								// uses the even-index paint.
																								if (i < wSize - 1) {
																												even = i % 2 == 0 ? true : false;
																												if (even) {
																																canvas.drawRect(rectA, paint);
																																canvas.drawRect(rectB, paint);
																												} else {
																																canvas.drawRect(rectA, paint2);
																																canvas.drawRect(rectB, paint2);
																												}
																								}
																								// A green disc of radius 8 under a white disc of
																								// radius 6 leaves a 2-pixel green ring at the tick.
																								canvas.drawCircle(dx, totalHeight / 2, 8, xPointPaint);
																								canvas.drawCircle(dx, totalHeight / 2, 6, xPointInnerPaint);
																				}
																}
												}
												String goal = getResources().getString(R.string.premier_daily_running_sport_goal);
												// The goal string is right-aligned to end zPadding
												// left of startX, with its baseline 1.5 letter
												// heights below the top.
												canvas.drawText(goal, (startX - zPadding - getTextWidth(paint, goal)), (height * 3 / 2 + 0), paint);
								}
				}

				/**
				 * Each drawn tick gets two bars: a steps bar in the left half of its gap and a
				 * calorie bar in the right half. Both have their base at posY_, zPadding above the
				 * axis, so they stay inside the upper band.
				 */
				public void drawChart(Canvas canvas) {


								//	画步数和卡路里的柱形图


								int posY_ = totalHeight / 2 - zPadding;
								int posY = totalHeight / 2;
								int pd = zPadding;

								//	X轴尺寸
								int avg_wSize = (canvas.getWidth() - startX * 2) / (wSize - 1);
								//绘制X轴
								canvas.drawLine(startX, totalHeight / 2, canvas.getWidth() - startX, totalHeight / 2, paint);

								if (entity != null && entity.wList.size() > 0) {
												// The last tick marks the right end of the axis, so it
												// gets no bars, as it gets no band.
												for (int i = 0; i < wSize - 1; i++) {
																//	注意坐标系原点不是左下角
																//	从左到右
																String hourKey = entity.wList.get(i);
																// The hour key from wList selects this gap's data
																// item from entity.map.
																SportHistoryItem item = entity.map.get(hourKey);
																SleepHistoryItem item2 = entity.mapSleep.get(hourKey);
																RectF rectF = new RectF();
																float dx = startX + i * avg_wSize;
																// Values are percentages of the space above posY_.
																// With posY_ 200 and a step value of 25, the top is
																// 200 - 25 * 200 / 100 = 150, a 50-pixel bar; a
																// value of 100 reaches the top of the view.
																float h = (posY_ - item.getStep() * posY_ / 100);
																rectF.left = dx;
																rectF.top = h;
																// Each bar is half a gap wide, so the pair fills the
																// gap; with an odd gap such as 41, each bar is 20
																// pixels and one pixel stays empty.
																rectF.right = rectF.left + avg_wSize / 2;
																rectF.bottom = posY_;
																canvas.drawRect(rectF, chartRunningStepsPaint);

																h =  (posY_ - item.getCalorie() * posY_ / 100);
																rectF.left = dx + avg_wSize / 2;
																rectF.top = h;
																rectF.right = rectF.left + avg_wSize / 2;
																rectF.bottom = posY_;
																canvas.drawRect(rectF, chartRunningCaloriesPaint);

																rectF = new RectF();


												}
								}

				}

				/**
				 * Width follows the parent's spec, while the height is taken from totalHeight, the
				 * entity's row_height in pixels, regardless of the parent's height spec.
				 */
				@Override
				public void onMeasure(int wMeasureSpec, int hMeasureSpec) {
								super.onMeasure(wMeasureSpec, hMeasureSpec);
								int mode = MeasureSpec.getMode(wMeasureSpec);
								int width = MeasureSpec.getSize(wMeasureSpec);
								int mode2 = MeasureSpec.getMode(hMeasureSpec);
								int currentheight = totalHeight;

								setMeasuredDimension(width, MeasureSpec.getSize(currentheight));//保存测量宽度和测量高度
				}

				@Override
				public void onDraw(Canvas canvas) {
								// Axis and bands come first so the bars from drawChart cover them.
								drawAxis(canvas);
								drawChart(canvas);


				}


}

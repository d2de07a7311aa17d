/*
 * Draws a bar chart of per-column sport or sleep values onto a Canvas. It adds grid labels on the
 * left, column markers and labels under a baseline, and an optional tooltip for the touched
 * column. The constructor builds every Paint and converts the ChartEntity's sizes to pixels.
 * onDraw then calls drawAxis before drawChart, so bars and tooltip paint over the grid. Both draw
 * methods read the same entity: wList gives each column's key into map (sport items) and mapSleep
 * (sleep items), and hList at the same index gives a comma-separated label entry; setTouchPos,
 * setGoal and setUnitType feed the tooltip on the next draw.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.SleepHistoryItem;
import com.lanratra.ibraceletplus.sport8.utils.SportHistoryItem;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;
import com.lanratra.ibraceletplus.sport8.widget.ChartEntity;
import com.lanratra.ibraceletplus.sport8.widget.DeviceInfo;

import java.math.BigDecimal;

public class DupChartView extends View {

	/**
	 * Light background colour, used for grid lines, the baseline band and measuring text height;
	 * in drawChart a local named paint hides this field, so it is reached there as this.paint.
	 */
	private Paint paint;
	/**
	 * Darker fill, used only for the vertical line drawn at the first column when that column is
	 * labelled.
	 */
	private Paint paintDark;
	private Paint xLinePaint;
	/** 刻度字体 */
	private Paint axisTextPaint;

	/** 图表点 */
	private Paint xPointPaint;
	private Paint xPointInnerPaint;

	/**
	 * Bar fills are chosen by chartActivityType: 0 activity, 1 step, 2 calorie, 3 distance; the
	 * sleep paints below cover types 4 to 8 the same way.
	 */
	private Paint runningActivityPaint;
	private Paint runningStepPaint;
	private Paint runningDistancePaint;
	private Paint runningCaloriePaint;

	private Paint sleepTotalPaint;
	private Paint sleepDeepPaint;
	private Paint sleepLightPaint;
	private Paint sleepExtremelyLightPaint;
	private Paint sleepAwakePaint;

	private Paint mPointPaint;

	/**
	 * Red fill for the tooltip pill and the vertical touch marker; touchTextPaint writes the
	 * tooltip text in white over it.
	 */
	private Paint touchPaint;
	private Paint touchTextPaint;
	/**
	 * Red dot under columns whose hList flag is 1; mWhitePointPaint marks every other column.
	 */
	private Paint mRedPointPaint;
	private Paint mWhitePointPaint;

	private float rowWidth = 0;
	private float padding = 0;
	/**
	 * Left edge of the plot in pixels; left labels extend leftward from here, and the plot ends
	 * startX / 2 short of the canvas's right edge.
	 */
	private float startX = 0;
	/**
	 * Top of the plot in pixels; the tooltip pill is drawn in the space above it.
	 */
	private float startY = 0;
	/**
	 * The upper half holds bars and grid, the baseline sits at startY + totalHeight / 2, and the
	 * lower half holds column markers and labels.
	 */
	private float totalHeight = 0;
	private float lineHeight = 0;
	private float rowHeight = 0;

	private int unitTypeIndex = 0;

	private int wCount = 0;
	private int hCount = 0;

	/**
	 * Data shared by drawAxis and drawChart; wList and hList are read with the same column index.
	 */
	private ChartEntity entity;

	/**
	 * Divisor that turns a step, calorie or distance value into a goal percentage in the tooltip.
	 */
	private int mGoal;

	/**
	 * Touched x in pixels; any negative value means no tooltip is drawn.
	 */
	private float touchPos = -1;
	/**
	 * Unit text placed after the value in the tooltip.
	 */
	private String unitType = "";

	/**
	 * Builds each Paint once so drawing creates none, then stores the entity and converts its
	 * sizes to pixels.
	 */
	public DupChartView(Context context, ChartEntity en) {
		super(context);

		{
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_bg_light));
			paint.setStrokeWidth(2);
			paint.setStyle(Style.FILL);
			paint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));
		}

		{
			paintDark = new Paint();
			paintDark.setAntiAlias(true);
			paintDark.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_bg_dark));
			paintDark.setStrokeWidth(2);
			paintDark.setStyle(Style.FILL);
			paintDark.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));
		}

		{
			xLinePaint = new Paint();
			xLinePaint.setAntiAlias(true);
			xLinePaint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_goal_line));
			xLinePaint.setStrokeWidth(2);
			xLinePaint.setStyle(Style.FILL);
		}

		{
			axisTextPaint = new Paint();
			axisTextPaint.setAntiAlias(true);
			axisTextPaint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_goal_line));
			axisTextPaint.setStrokeWidth(2);
			axisTextPaint.setStyle(Style.FILL);
			axisTextPaint.setTextSize(DeviceInfo.DipToPixels(getContext(), 10));
		}

		{
			xPointPaint = new Paint();
			xPointPaint.setAntiAlias(true);
			xPointPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_point_green));
			xPointPaint.setStyle(Style.FILL);
		}

		{
			xPointInnerPaint = new Paint();
			xPointInnerPaint.setAntiAlias(true);
			xPointInnerPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_point_white));
			xPointInnerPaint.setStyle(Style.FILL);
		}

		{
			runningActivityPaint = new Paint();
			runningActivityPaint.setAntiAlias(true);
			runningActivityPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_activity));
			runningActivityPaint.setStyle(Style.FILL);
		}

		{
			runningStepPaint = new Paint();
			runningStepPaint.setAntiAlias(true);
			runningStepPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_step));
			runningStepPaint.setStyle(Style.FILL);
		}

		{
			runningDistancePaint = new Paint();
			runningDistancePaint.setAntiAlias(true);
			runningDistancePaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_distance));
			runningDistancePaint.setStyle(Style.FILL);
		}

		{
			runningCaloriePaint = new Paint();
			runningCaloriePaint.setAntiAlias(true);
			runningCaloriePaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_calorie));
			runningCaloriePaint.setStyle(Style.FILL);
		}

		{
			sleepTotalPaint = new Paint();
			sleepTotalPaint.setAntiAlias(true);
			sleepTotalPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_total));
			sleepTotalPaint.setStyle(Style.FILL);
		}

		{
			sleepDeepPaint = new Paint();
			sleepDeepPaint.setAntiAlias(true);
			sleepDeepPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_deep));
			sleepDeepPaint.setStyle(Style.FILL);
		}

		{
			sleepLightPaint = new Paint();
			sleepLightPaint.setAntiAlias(true);
			sleepLightPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_light));
			sleepLightPaint.setStyle(Style.FILL);
		}

		{
			sleepExtremelyLightPaint = new Paint();
			sleepExtremelyLightPaint.setAntiAlias(true);
			sleepExtremelyLightPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_extremelylight));
			sleepExtremelyLightPaint.setStyle(Style.FILL);
		}

		{
			sleepAwakePaint = new Paint();
			sleepAwakePaint.setAntiAlias(true);
			sleepAwakePaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_awake));
			sleepAwakePaint.setStyle(Style.FILL);
		}

		{
			mPointPaint = new Paint();
			mPointPaint.setAntiAlias(true);
			mPointPaint.setColor(context.getResources().getColor(R.color.sport_chart_line_gz));
			mPointPaint.setStyle(Style.FILL);
		}

		{
			touchPaint = new Paint();
			touchPaint.setAntiAlias(true);
			touchPaint.setColor(getResources().getColor(R.color.sport_chart_line_point_red));
			touchPaint.setStrokeWidth(5);
			touchPaint.setStyle(Style.FILL);
			touchPaint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));
		}

		{
			touchTextPaint = new Paint();
			touchTextPaint.setAntiAlias(true);
			touchTextPaint.setColor(getResources().getColor(R.color.white));
			touchTextPaint.setStrokeWidth(3);
			touchTextPaint.setStyle(Style.FILL);
			touchTextPaint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));
		}

		{
			mRedPointPaint = new Paint();
			mRedPointPaint.setAntiAlias(true);
			mRedPointPaint.setColor(context.getResources().getColor(R.color.sport_chart_line_point_red));
			mRedPointPaint.setStyle(Style.FILL);
		}

		{
			mWhitePointPaint = new Paint();
			mWhitePointPaint.setAntiAlias(true);
			mWhitePointPaint.setColor(context.getResources().getColor(R.color.white));
			mWhitePointPaint.setStyle(Style.FILL);
		}

		entity = en;

		// Every size field goes through DeviceInfo.DipToPixels, so the entity's sizes are in dip
		// while the drawing code works in pixels.
		rowWidth = DeviceInfo.DipToPixels(getContext(), en.row_weight);
		startX = DeviceInfo.DipToPixels(getContext(), en.startX);
		startY = DeviceInfo.DipToPixels(getContext(), en.startY);
		rowHeight = DeviceInfo.DipToPixels(getContext(), en.row_height);
		// totalHeight uses the same row_height as rowHeight, so the whole chart, bars and labels
		// together, is one row tall.
		totalHeight = DeviceInfo.DipToPixels(getContext(), en.row_height);
		lineHeight = DeviceInfo.DipToPixels(getContext(), en.row_height * (en.hList.size() - 1) + en.row_weight);
		// Column count; the drawing loops run to wCount.
		wCount = en == null || en.wList == null || en.wList.size() <= 0 ? 0 : en.wList.size();
		hCount = en == null || en.hList == null || en.hList.size() <= 0 ? 0 : en.hList.size();
	}

	/**
	 * Sums the ceiling of each character's width, so the result can exceed a whole-string measure;
	 * widths 5.2 and 6.1 give 6 + 7 = 13. Null or empty text returns 0.
	 */
	public static int getTextWidth(Paint paint, String str) {
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}

	/**
	 * Draws grid lines with left-hand labels over the top half, then a marker and optional label
	 * for each column under the baseline.
	 */
	public void drawAxis(Canvas canvas) {
		int value = 0;
		int max = 0;

		// activity types: 0 activity, 1 step, 2 calorie, 3 distance,
		// 4 sleep total, 5 deep, 6 light, 7 extremely light, 8 awake
		if (entity != null && entity.wList.size() > 0) {
			// Finds the largest value of the charted type over all columns; a missing item counts
			// as 0, and type 0 leaves value at 0.
			for (int i = 0; i < wCount; i++) {
				String key = entity.wList.get(i);
				SportHistoryItem item = entity.map.get(key);
				SleepHistoryItem itemsleep = entity.mapSleep.get(key);

				if (entity.chartActivityType == 1) {
					value = item == null ? 0 : item.getStep();
				} else if (entity.chartActivityType == 3) {
					value = item == null ? 0 : item.getDistance();
				} else if (entity.chartActivityType == 2) {
					value = item == null ? 0 : item.getCalorie();
				} else if (entity.chartActivityType == 4) {
					value = itemsleep == null ? 0 : itemsleep.getmAwake() + itemsleep.getmLight() + itemsleep.getmDeep();
				} else if (entity.chartActivityType == 5) {
					value = itemsleep == null ? 0 : itemsleep.getmDeep();
				} else if (entity.chartActivityType == 6) {
					value = itemsleep == null ? 0 : itemsleep.getmLight();
				} else if (entity.chartActivityType == 7) {
					value = itemsleep == null ? 0 : itemsleep.getmExtremelyLight();
				} else if (entity.chartActivityType == 8) {
					value = itemsleep == null ? 0 : itemsleep.getmAwake();
				}

				if (max < value) {
					max = value;
				}
			}
		}

		float y = startY;
		float unitHeight = 0;

		// Width of one column. The plot runs from startX to startX / 2 before the right edge,
		// split into wCount - 1 steps; a 1080-pixel canvas with startX 60 and 24 columns gives
		// (1080 - 90) / 23 ≈ 43.04.
		float col_unit_weight = (canvas.getWidth() - startX * 3 / 2) / (wCount - 1);

		//Draw xLine
		canvas.drawLine(startX, startY + (totalHeight) / 2, canvas.getWidth() - startX / 2, startY + (totalHeight) / 2, paint);

		Rect br = new Rect();
		paint.getTextBounds("a", 0, 1, br);
		int textHeight = br.height();

		// Number of grid steps: 10 for sport types, 6 for sleep by day, 12 for sleep by month or
		// year; other values give 0.
		int nSection = 0;

		// period types: 1 day, 2 month, 3 year
		switch (entity.chartActivityType) {
		case 0:
		case 1:
		case 3:
		case 2:
			nSection = 10;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			switch (entity.chartPeriodType) {
			case 1:
				nSection = 6;
				break;
			case 2:
				nSection = 12;
				break;
			case 3:
				nSection = 12;
				break;
			}
			break;
		default:
			nSection = 0;
			break;
		}

		for (int k = 0; k <= nSection; k++) {
			// Each step is half of totalHeight divided by nSection, so the grid runs from startY
			// down to the baseline at startY + totalHeight / 2.
			unitHeight = (totalHeight) / (nSection * 2);
			y = startY + unitHeight * k;

			// 100 / nSection is integer division; with nSection 10 the labels run 100, 90, down to
			// 0.
			int percent = 100 - 100 / nSection * k;
			String perS = "";

			// Sport types show percentages. Sleep by day shows (6 - k) * 10, from 60 down to 0,
			// and sleep by month or year shows 12 down to 0.
			switch (entity.chartActivityType) {
			case 0:
			case 1:
			case 2:
			case 3:
				perS = String.valueOf(percent) + "%";
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				switch (entity.chartPeriodType) {
				case 1:
					perS = String.valueOf((6 - k) * 10);
					break;
				case 2:
					perS = String.valueOf(12 - k);
					break;
				case 3:
					perS = String.valueOf(12 - k);
					break;
				}
				break;
			}

			if (max > 0) {
				switch (entity.chartActivityType) {
				case 1:
					break;
				case 0:
				case 3:
				case 2:
					break;
				}
			}

			// Width of "0", used as a small left overhang for the grid lines.
			int height = getTextWidth(paint, "0");

			// No line at k = 0, the top; the last step, at the baseline, is a filled band 24
			// pixels tall instead of a thin line.
			if (k != 0) {
				if (k == nSection) {
					RectF rect = new RectF();
					rect.left = startX - 1;
					rect.top = y;
					rect.right = canvas.getWidth() - startX / 2 + 47;
					rect.bottom = rect.top + 24;
					canvas.drawRect(rect, paint);
				} else {
					canvas.drawLine(startX - height / 2, y, canvas.getWidth() - startX / 2 + 20, y, paint);
				}
			}

			int width = getTextWidth(axisTextPaint, "0");
			// Right-aligns the label roughly by starting it (length + 1) digit widths left of
			// startX; "100%" starts five widths left. Adding half the text height centers the text
			// on the line.
			canvas.drawText(perS, startX - ((perS.length() + 1) * width), y + textHeight / 2, axisTextPaint);
		}

		if (entity != null && entity.wList.size() > 0) {
			// Each column's marker sits in its middle, half a column right of its left edge.
			for (int n = 0; n < wCount; n++) {
				float xStartX = startX + (n * col_unit_weight);
				float xbStartX = xStartX;
				float xStartY = totalHeight / 2;
				float xbStartY = totalHeight;

				if (entity != null && entity.hList != null) {
					// entries are comma separated; a third field of 1 marks a labelled column
					String hstr = entity.hList.get(n);
					String[] str = hstr.split(",");
					// The third field flags a labelled column and the second is its label text;
					// drawChart reads the first field for the tooltip.
					int index = Integer.valueOf(str[2]);

					if (index == 1) {
						xbStartX += col_unit_weight / 2;

						// Marker dot of radius 6, 12 pixels below the baseline.
						canvas.drawCircle(xbStartX, startY + xStartY + 12, 6, mRedPointPaint);

						if (n == 0) {
							// Label centered under the dot, three text heights below the baseline.
							float offsetX = xbStartX - getTextWidth(axisTextPaint, str[1]) / 2;
							float offsetY = startY + xStartY + textHeight * 3;
							canvas.drawText(str[1], offsetX, offsetY, axisTextPaint);

							// Only the first column, when labelled, also gets a vertical line at
							// its left edge from just above startY to the baseline.
							canvas.drawLine(startX + n * (col_unit_weight), startY - 2, startX + n * (col_unit_weight), startY + xStartY,
									paintDark);
						} else {
							float offsetX = xbStartX - getTextWidth(axisTextPaint, str[1]) / 2;
							float offsetY = startY + xStartY + textHeight * 3;
							canvas.drawText(str[1], offsetX, offsetY, axisTextPaint);
						}
					} else {
						canvas.drawCircle(xStartX + col_unit_weight / 2, startY + xStartY + 12, 6, mWhitePointPaint);
					}
				}
			}
		}
	}

	/**
	 * Draws one bar per column in the top half. When touchPos is set, it also draws a tooltip pill
	 * and a vertical marker for the column under that position.
	 */
	public void drawChart(Canvas canvas) {
		int rate = 0;

		// Bar height for 100%: the top half of the chart less padding.
		float height = totalHeight / 2 - padding;
		float width = totalHeight;
		float width2 = width - padding;

		float col_unit_weight = (canvas.getWidth() - startX * 3 / 2) / (wCount - 1);

		if (entity != null && entity.wList.size() > 0) {
			for (int i = 0; i < wCount; i++) {
				Paint paint = null;
				String key = entity.wList.get(i);
				SportHistoryItem item = entity.map.get(key);
				SleepHistoryItem itemsleep = entity.mapSleep.get(key);

				RectF rect = new RectF();

				// seconds that make up 100% of a sleep bar
				int seconds = 43200;
				// Sleep by day scales a full bar to one hour (3600 s); sleep by month or any other
				// period scales it to 12 hours (43200 s).
				switch (entity.chartPeriodType) {
				case 2:
					seconds = 43200;
					break;
				case 1:
					seconds = 3600;
					break;
				}

				// Each type sets the bar paint and a percentage. Type 0 averages three goal rates
				// with integer division, so (80 + 50 + 65) / 3 = 65; for sleep by day, 1800 s of
				// deep sleep gives 1800 * 100 / 3600 = 50.
				switch (entity.chartActivityType) {
				case 0:
					paint = runningActivityPaint;
					rate = item == null ? 0
							: (item.getStepGoalRate() + item.getDistanceGoalRate() + item.getCalorieGoalRate()) / 3;
					break;
				case 1:
					paint = runningStepPaint;
					rate = item == null ? 0 : item.getStepGoalRate();
					break;
				case 2:
					paint = runningCaloriePaint;
					rate = item == null ? 0 : item.getCalorieGoalRate();
					break;
				case 3:
					paint = runningDistancePaint;
					rate = item == null ? 0 : item.getDistanceGoalRate();
					break;
				case 4:
					paint = sleepTotalPaint;
					rate = itemsleep == null ? 0 : (itemsleep.getmExtremelyLight() + itemsleep.getmLight() + itemsleep.getmDeep()) * 100
							/ seconds;
					break;
				case 5:
					paint = sleepDeepPaint;
					rate = itemsleep == null ? 0 : itemsleep.getmDeep() * 100 / seconds;
					break;
				case 6:
					paint = sleepLightPaint;
					rate = itemsleep == null ? 0 : itemsleep.getmLight() * 100 / seconds;
					break;
				case 7:
					paint = sleepExtremelyLightPaint;
					rate = itemsleep == null ? 0 : itemsleep.getmExtremelyLight() * 100 / seconds;
					break;
				case 8:
					paint = sleepAwakePaint;
					rate = itemsleep == null ? 0 : itemsleep.getmAwake() * 100 / seconds;
					break;
				default:
					rate = 0;
					break;
				}

				float left = startX + (i * col_unit_weight);
				float top = 0;

				// Capped at 100 so no bar rises above startY. With height 300 and rate 50, top is
				// 150, so the bar runs from startY + 150 to startY + 300.
				rate = rate > 100 ? 100 : rate;
				top = (float) (height - rate * height / 100.0);
				// The 1-pixel left inset leaves a gap between neighbouring bars.
				rect.left = left + 1f;
				rect.top = startY + top;
				rect.right = rect.left + col_unit_weight - 1f;
				rect.bottom = startY + height;
				canvas.drawRect(rect, paint);

			}
		}

		if (touchPos >= 0) {
			// Clamps the touch to the plot span so the index below stays within the columns.
			if (touchPos < startX) {
				touchPos = startX;
			} else if (touchPos > (canvas.getWidth() - startX / 2)) {
				touchPos = (canvas.getWidth() - startX / 2);
			}

			// Column index by truncation. With startX 60 and columns of 43.04, a touch at 200
			// gives (200 - 60) / 43.04 ≈ 3.25, so column 3; the clamped right end, 1050, gives 990
			// / 43.04 = 23, the last of 24 columns.
			int currentTouchIndex = (int) ((touchPos - startX) / col_unit_weight);
			String hstr = entity.hList.get(currentTouchIndex);
			String[] str = hstr.split(",");
			String key = entity.wList.get(currentTouchIndex);
			SportHistoryItem item = entity.map.get(key);
			SleepHistoryItem itemsleep = entity.mapSleep.get(key);

			Paint paint = null;
			String perS = "";

			// Builds the tooltip value for each type. Steps and calories show the value and
			// unitType, plus value * 100 / mGoal as a percentage except in period 3; sleep types
			// use formatSleepTime, or "00:00" when there is no item.
			switch (entity.chartActivityType) {
			case 0:
				paint = runningActivityPaint;
				perS = (item == null ? ""
						: String.valueOf((item.getStepGoalRate() + item.getDistanceGoalRate() + item.getCalorieGoalRate()) / 3) + "%");
				break;
			case 1:
				paint = runningStepPaint;
				perS = (item == null ? ""
						: (entity.chartPeriodType == 3 ? String.valueOf(item.getStep()) + " " + unitType
								: String.valueOf(item.getStep()) + " " + unitType + " "
										+ String.valueOf((item.getStep() * 100) / mGoal) + "%"));
				break;
			case 2:
				paint = runningCaloriePaint;
				perS = (item == null ? ""
						: (entity.chartPeriodType == 3
								? String.valueOf(item.getCalorie()) + " " + unitType
								: String.valueOf(item.getCalorie()) + " " + unitType + " "
										+ String.valueOf((item.getCalorie() * 100) / mGoal) + "%"));
				break;
			case 3:
				paint = runningDistancePaint;
				if (item != null) {
					// Distance is divided by 1000 and rounded half-up to two decimals, so 1234
					// gives 1.23; with no item, perS stays empty.
					BigDecimal b = new BigDecimal(item.getDistance() / 1000d);
					perS = entity.chartPeriodType == 3
							? String.valueOf(b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + " " + unitType
							: String.valueOf(b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + " " + unitType + " "
									+ String.valueOf((item.getDistance() * 100 / mGoal)) + "%";
				}
				break;
			case 4:
				paint = sleepTotalPaint;
				perS = (itemsleep == null ? "00:00"
						: formatSleepTime(
								itemsleep.getmExtremelyLight() + itemsleep.getmLight() + itemsleep.getmDeep()));
				break;
			case 5:
				paint = sleepDeepPaint;
				perS = (itemsleep == null ? "00:00" : formatSleepTime(itemsleep.getmDeep()));
				break;
			case 6:
				paint = sleepLightPaint;
				perS = (itemsleep == null ? "00:00" : formatSleepTime(itemsleep.getmLight()));
				break;
			case 7:
				paint = sleepExtremelyLightPaint;
				perS = (itemsleep == null ? "00:00" : formatSleepTime(itemsleep.getmExtremelyLight()));
				break;
			case 8:
				paint = sleepAwakePaint;
				perS = (itemsleep == null ? "00:00" : formatSleepTime(itemsleep.getmAwake()));
				break;
			}

			Rect br = new Rect();
			this.paint.getTextBounds("A", 0, 1, br);
			int textHeight = br.height();

			// The first hList field is the column's hour in period 1, its day in period 2 and its
			// month number in period 3.
			String theDay = str[0];
			String theRateHour = str[0];
			int rateHour;
			// theDay is split on "-": period 2 takes its second field as a month number, and
			// period 3 puts its first field in the label.
			String[] theRateSelectDay = entity.theDay.split("-");

			// measureUnite: 0 is 24-hour, 1 is 12-hour
			switch (entity.chartPeriodType) {
			case 1:
				// Period 1 formats the column hour with the first seven characters of the am or pm
				// string resource.
				rateHour = Integer.valueOf(theDay);
				switch (entity.chartActivityType) {
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					// sleep columns start in the evening
					rateHour = (rateHour + 6);
					rateHour = (rateHour + 12) % 24;

					// Hour 0 shows 0 with the am text in 24-hour mode and 12 with the pm text in
					// 12-hour mode. Hour 12 uses the am text with 12 in both modes; later hours
					// show the hour, or the hour minus 12, so 15 becomes 3 in 12-hour mode.
					if (rateHour == 0) {
						switch (entity.measureUnite) {
						case 0:
							theRateHour = String
									.format(getResources().getString(R.string.chart_period_day_am).substring(0, 7), 0);
							break;
						case 1:
							theRateHour = String.format(
									getResources().getString(R.string.chart_period_day_pm).substring(0, 7), 12);
							break;
						}
					} else if (rateHour < 12) {
						theRateHour = String.format(
								getResources().getString(R.string.chart_period_day_am).substring(0, 7), rateHour);
					} else if (rateHour == 12) {
						switch (entity.measureUnite) {
						case 0:
							theRateHour = String.format(
									getResources().getString(R.string.chart_period_day_am).substring(0, 7), 12);
							break;
						case 1:
							theRateHour = String.format(
									getResources().getString(R.string.chart_period_day_am).substring(0, 7), 12);
							break;
						}
					} else if (rateHour == 24) {
						switch (entity.measureUnite) {
						case 0:
							theRateHour = String.format(
									getResources().getString(R.string.chart_period_day_pm).substring(0, 7), 24);
							break;
						case 1:
							theRateHour = String.format(
									getResources().getString(R.string.chart_period_day_pm).substring(0, 7), 12);
							break;
						}
					} else {
						switch (entity.measureUnite) {
						case 0:
							theRateHour = String.format(
									getResources().getString(R.string.chart_period_day_pm).substring(0, 7), rateHour);
							break;
						case 1:
							theRateHour = String.format(
									getResources().getString(R.string.chart_period_day_pm).substring(0, 7),
									(rateHour - 12));
							break;
						}
					}

					break;
				default:
					// Non-sleep types use the column hour unshifted, with the same am/pm rules.
					if (rateHour == 0) {
						switch (entity.measureUnite) {
						case 0:
							theRateHour = String
									.format(getResources().getString(R.string.chart_period_day_am).substring(0, 7), 0);
							break;
						case 1:
							theRateHour = String.format(
									getResources().getString(R.string.chart_period_day_pm).substring(0, 7), 12);
							break;
						}
					} else if (rateHour < 12) {
						theRateHour = String.format(
								getResources().getString(R.string.chart_period_day_am).substring(0, 7), rateHour);
					} else if (rateHour == 12) {
						switch (entity.measureUnite) {
						case 0:
							theRateHour = String.format(
									getResources().getString(R.string.chart_period_day_am).substring(0, 7), 12);
							break;
						case 1:
							theRateHour = String.format(
									getResources().getString(R.string.chart_period_day_am).substring(0, 7), 12);
							break;
						}
					} else if (rateHour == 24) {
						switch (entity.measureUnite) {
						case 0:
							theRateHour = String.format(
									getResources().getString(R.string.chart_period_day_pm).substring(0, 7), 24);
							break;
						case 1:
							theRateHour = String.format(
									getResources().getString(R.string.chart_period_day_pm).substring(0, 7), 12);
							break;
						}
					} else {
						switch (entity.measureUnite) {
						case 0:
							theRateHour = String.format(
									getResources().getString(R.string.chart_period_day_pm).substring(0, 7), rateHour);
							break;
						case 1:
							theRateHour = String.format(
									getResources().getString(R.string.chart_period_day_pm).substring(0, 7),
									(rateHour - 12));
							break;
						}
					}
				}
				break;
			case 2:
				rateHour = Integer.valueOf(theDay);
				// Month name comes from theDay's month field; getMonthDes is given that number
				// minus one. The column's day is the second argument.
				theRateHour = String.format(getResources().getString(R.string.chart_period_month),
						getResources().getString(SysUtils.getMonthDes(Integer.valueOf(theRateSelectDay[1]) - 1)),
						rateHour);
				break;
			case 3:
				rateHour = Integer.valueOf(theDay);
				// Month name comes from the column's month number minus one, with theDay's first
				// field as the second argument.
				theRateHour = String.format(getResources().getString(R.string.chart_period_year),
						getResources().getString(SysUtils.getMonthDes(rateHour - 1)), theRateSelectDay[0]);
				break;
			}

			// The full tooltip text; its measured width sets the pill's length.
			String prefix = String.format(getResources().getString(R.string.chart_period_year_and_rate), theRateHour, perS);
			String endfix = getResources().getString(R.string.chart_period_year_and_rate_formatter);

			float fw1 = touchTextPaint.measureText(prefix);
			float fw2 = touchTextPaint.measureText(endfix);

			float ww = fw1;
			// Radius of the pill ends: half the space above the text, plus 4 pixels.
			float cr = (startY - textHeight / 2) / 2 + 4;

			fw1 = canvas.getWidth() / 2 - fw1 / 2;
			fw2 = startY - textHeight / 2;

			float fcr1 = canvas.getWidth() / 2 - ww / 2;
			float fcr2 = canvas.getWidth() / 2 + ww / 2;
			float fcr3 = startY - textHeight;

			// Circles at both ends of the text plus the rectangle between them form a rounded pill
			// centered on the canvas.
			canvas.drawCircle(fcr1, fcr3, cr, touchPaint);
			canvas.drawCircle(fcr2, fcr3, cr, touchPaint);

			RectF rect = new RectF();
			rect.left = fcr1;
			rect.top = fcr3 - cr;
			rect.right = fcr2;
			rect.bottom = fcr3 + cr;
			canvas.drawRect(rect, touchPaint);

			// The text baseline sits half a text height above startY, and x centers it using the
			// measured width.
			canvas.drawText(prefix, fw1, fw2, touchTextPaint);

			// Vertical marker at the touched x, spanning the bar area.
			canvas.drawLine(touchPos, startY, touchPos, startY + totalHeight / 2, touchPaint);
		}
	}

	// a day or more is shown as days.hours, otherwise hours:minutes
	private static String formatSleepTime(int seconds) {
		// 90000 s gives 1 day and 60 leftover minutes, which is 1 hour, so "01.01"; below a day,
		// 27000 s gives "07:30".
		if (seconds >= 86400) {
			int days = seconds / 86400;
			int minutes = seconds % 86400 / 60;
			int hours = minutes / 60;
			return String.format("%1$02d.%2$02d", days, hours);
		}
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		return String.format("%1$02d:%2$02d", hours, minutes);
	}

	/**
	 * Width follows the parent's spec, while height is always totalHeight. MeasureSpec.getSize
	 * keeps only the size bits, so an ordinary pixel height passes through unchanged.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mWidth = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int mHeight = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize((int) totalHeight);
		setMeasuredDimension(width, height);
	}

	/**
	 * Axis first, then bars, then tooltip, so each layer paints over the one before it.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		drawAxis(canvas);
		drawChart(canvas);
	}

	/**
	 * Only stores the value; it shows on the next onDraw, which this setter does not request. A
	 * negative value hides the tooltip.
	 */
	public void setTouchPos(float f) {
		this.touchPos = f;
	}
	public String getUnitType() {
		return unitType;
	}

	/**
	 * Text shown after tooltip values for step, calorie and distance.
	 */
	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}
	/**
	 * Goal used as the divisor for tooltip percentages of step, calorie and distance outside
	 * period 3.
	 */
	public void setGoal(int mGoal) {
		this.mGoal = mGoal;
	}
}

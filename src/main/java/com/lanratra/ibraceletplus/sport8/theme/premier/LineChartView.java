/*
 * Draws a line chart of per-key sport or sleep figures held in a ChartEntity. The constructor
 * builds every paint and converts the entity's dip sizes to pixels once. onDraw then runs drawAxis
 * for the baseline, left-hand labels and column dividers, followed by drawChart for the points and
 * connecting segments. Both passes share one geometry: the plot runs from startY down to startY +
 * chartHeight, and columns are spaced evenly from startX across the canvas width.
 * chartActivityType picks the series (0–3 sport rates, 4–8 sleep phases), chartPeriodType picks
 * the sleep scale, and drawChart rebuilds mMaxPointList on each pass to mark the highest points.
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

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends View {
    /**
     * Source of everything drawn: keys in wList, column labels in hList, per-key sport and sleep
     * items in map and mapSleep, plus the chart and period type codes read on every draw.
     */
    private ChartEntity entity;
    private float zWith = 0;
    /**
     * Pixel gap subtracted from the bottom of the plot, so the baseline sits at totalHeight -
     * zPadding.
     */
    private float zPadding = 0;
    /**
     * Left margin in pixels: the first column sits here and the left-hand labels end just before
     * it.
     */
    private float startX = 0;
    private float startY = 0;

    private int nUnitType = 0;
    /**
     * Column count taken from wList; 0 when the list is null or empty, and it drives the column
     * spacing in both drawing passes.
     */
    private int wSize = 0;
    private int hSize = 0;
    private float touchPos = -1;
    private int mGoal;
    private String unitType = "";
    private Paint paint;

    private Paint paint2;
    private Paint xLinePaint;
    private Paint axisTextPaint;
    private Paint xPointPaint;
    private Paint xPointInnerPaint;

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
     * row_height in pixels; used as the view's measured height and as the starting point of the
     * plot height.
     */
    private float totalHeight = 0;
    private float lineHeight = 0;
    private float zHeight = 0;

    /**
     * Stroke width given to the running and sleep paints; field initializers run before the
     * constructor body, so it is already 3 when those paints are built.
     */
    private float circle_width = 3;

    private Paint touchPaint;
    private Paint touchTextPaint;

    private Paint mRedPointPaint;
    private Paint mWhitePointPaint;

    private Paint mNormalPointPaint;// 折线画笔
    private Paint mMaxPointPaint;// 标记最大值画笔
    /**
     * Centres of the points that reached the running maximum during the latest drawChart pass;
     * drawChart clears it at the start of each pass.
     */
    private List<PointX> mMaxPointList = new ArrayList<PointX>();

    //Constructor
    public LineChartView(Context context, ChartEntity entity) {
        super(context);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_bg_light));
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

        paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_bg_dark));
        paint2.setStrokeWidth(2);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

        xLinePaint = new Paint();
        xLinePaint.setAntiAlias(true);
        xLinePaint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_goal_line));
        xLinePaint.setStrokeWidth(2);
        xLinePaint.setStyle(Paint.Style.FILL);

        axisTextPaint = new Paint();
        axisTextPaint.setAntiAlias(true);
        axisTextPaint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_goal_line));
        axisTextPaint.setStrokeWidth(2);
        axisTextPaint.setStyle(Paint.Style.FILL);
        axisTextPaint.setTextSize(DeviceInfo.DipToPixels(getContext(), 10));


        xPointPaint = new Paint();
        xPointPaint.setAntiAlias(true);
        xPointPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_point_green));
        xPointPaint.setStyle(Paint.Style.FILL);

        xPointInnerPaint = new Paint();
        xPointInnerPaint.setAntiAlias(true);
        xPointInnerPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_point_white));
        xPointInnerPaint.setStyle(Paint.Style.FILL);


        runningActivityPaint = new Paint();
        runningActivityPaint.setAntiAlias(true);
        runningActivityPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_activity));
        runningActivityPaint.setStrokeWidth(circle_width);
        runningActivityPaint.setStyle(Paint.Style.FILL);

        runningStepPaint = new Paint();
        runningStepPaint.setAntiAlias(true);
        runningStepPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_step));
        runningStepPaint.setStrokeWidth(circle_width);
        runningStepPaint.setStyle(Paint.Style.FILL);

        runningDistancePaint = new Paint();
        runningDistancePaint.setAntiAlias(true);
        runningDistancePaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_distance));
        runningDistancePaint.setStrokeWidth(circle_width);
        runningDistancePaint.setStyle(Paint.Style.FILL);

        runningCaloriePaint = new Paint();
        runningCaloriePaint.setAntiAlias(true);
        runningCaloriePaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_calorie));
        runningCaloriePaint.setStrokeWidth(circle_width);
        runningCaloriePaint.setStyle(Paint.Style.FILL);

        sleepTotalPaint = new Paint();
        sleepTotalPaint.setAntiAlias(true);
        sleepTotalPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_total));
        sleepTotalPaint.setStrokeWidth(circle_width);
        sleepTotalPaint.setStyle(Paint.Style.FILL);

        sleepDeepPaint = new Paint();
        sleepDeepPaint.setAntiAlias(true);
        sleepDeepPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_deep));
        sleepDeepPaint.setStrokeWidth(circle_width);
        sleepDeepPaint.setStyle(Paint.Style.FILL);

        sleepLightPaint = new Paint();
        sleepLightPaint.setAntiAlias(true);
        sleepLightPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_light));
        sleepLightPaint.setStrokeWidth(circle_width);
        sleepLightPaint.setStyle(Paint.Style.FILL);

        sleepExtremelyLightPaint = new Paint();
        sleepExtremelyLightPaint.setAntiAlias(true);
        sleepExtremelyLightPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_extremelylight));
        sleepExtremelyLightPaint.setStrokeWidth(circle_width);
        sleepExtremelyLightPaint.setStyle(Paint.Style.FILL);

        sleepAwakePaint = new Paint();
        sleepAwakePaint.setAntiAlias(true);
        sleepAwakePaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_awake));
        sleepAwakePaint.setStrokeWidth(circle_width);
        sleepAwakePaint.setStyle(Paint.Style.FILL);

        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setColor(context.getResources().getColor(R.color.sport_chart_line_gz));
        mPointPaint.setStyle(Paint.Style.FILL);

        touchPaint = new Paint();
        touchPaint.setAntiAlias(true);
        touchPaint.setColor(getResources().getColor(R.color.red));
        touchPaint.setStrokeWidth(5);
        touchPaint.setStyle(Paint.Style.FILL);
        touchPaint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

        touchTextPaint = new Paint();
        touchTextPaint.setAntiAlias(true);
        touchTextPaint.setColor(getResources().getColor(R.color.white));
        touchTextPaint.setStrokeWidth(3);
        touchTextPaint.setStyle(Paint.Style.FILL);

        touchTextPaint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

        mRedPointPaint = new Paint();
        mRedPointPaint.setAntiAlias(true);
        mRedPointPaint.setColor(context.getResources().getColor(R.color.red));
        mRedPointPaint.setStyle(Paint.Style.FILL);

        mWhitePointPaint = new Paint();
        mWhitePointPaint.setAntiAlias(true);
        mWhitePointPaint.setColor(context.getResources().getColor(R.color.white));
        mWhitePointPaint.setStyle(Paint.Style.FILL);

        mNormalPointPaint = new Paint();
        mNormalPointPaint.setAntiAlias(true);
        mNormalPointPaint.setColor(context.getResources().getColor(R.color.line_chart_normal_point));
        mNormalPointPaint.setStyle(Paint.Style.FILL);

        mMaxPointPaint = new Paint();
        mMaxPointPaint.setAntiAlias(true);
        mMaxPointPaint.setColor(context.getResources().getColor(R.color.line_chart_max_point));
        mMaxPointPaint.setStyle(Paint.Style.FILL);

        // The sizes below are copied as pixel floats, so later edits to the entity's dip fields
        // only take effect in a new view.
        this.entity = entity;

        // dp -> px
        zWith = DeviceInfo.DipToPixels(getContext(), entity.row_weight);
        zPadding = DeviceInfo.DipToPixels(getContext(), entity.padding_weight);
        startX = DeviceInfo.DipToPixels(getContext(), entity.startX);
        startY = DeviceInfo.DipToPixels(getContext(), entity.startY);
        zHeight = DeviceInfo.DipToPixels(getContext(), entity.row_height);
        totalHeight = DeviceInfo.DipToPixels(getContext(), entity.row_height);
        // The row count is multiplied before conversion, e.g. row_height 40, five hList entries
        // and row_weight 10 give 40 * 4 + 10 = 170 dip, converted once.
        lineHeight = DeviceInfo.DipToPixels(getContext(), entity.row_height * (entity.hList.size() - 1) + entity.row_weight);

        // Both counts fall back to 0 when the lists are null or empty.
        wSize = entity != null && entity.wList != null && entity.wList.size() > 0 ? entity.wList.size() : 0;
        hSize = entity != null && entity.hList != null && entity.hList.size() > 0 ? entity.hList.size() : 0;
    }

    // Text Width Calculating
    static public int getTextWidth(Paint textPaint, String text) {
        int i = 0;
        if ((text != null) && (text.length() > 0)) {

            int length = text.length();
            float[] widths = new float[length];
            textPaint.getTextWidths(text, widths);
            for (int ii = 0; ii < length; ii++)
                i += (int) Math.ceil(widths[ii]);
        }
        return i;
    }

    /**
     * Draws the baseline, the left-hand scale labels (percentages for sport types, hour-style
     * numbers for sleep types) and, for hList entries flagged 1, a vertical divider with a label
     * under the baseline.
     */
    public void drawAxis(Canvas canvas) {

        // Plot height from startY down to the baseline, e.g. totalHeight 300, zPadding 20 and
        // startY 30 give 250, placing the baseline at y = 280.
        float chartHeight = totalHeight - zPadding - startY;
        int nMax = 0;
        // Finds the largest raw figure for the selected type across all keys; missing items and
        // unknown type codes count as 0.
        if (entity != null && entity.wList.size() > 0) {
            for (int ii = 0; ii < wSize; ii++) {
                String key = entity.wList.get(ii);
                SportHistoryItem item = entity.map.get(key);
                SleepHistoryItem sleepItem = entity.mapSleep.get(key);
                int value = 0;
                switch (entity.chartActivityType) {
                    case 1: // steps
                        value = item != null ? item.getStep() : 0;
                        break;
                    case 2: // calories
                        value = item != null ? item.getCalorie() : 0;
                        break;
                    case 3: // distance
                        value = item != null ? item.getDistance() : 0;
                        break;

                    case 4: // total sleep
                        if (sleepItem != null) {
                            value = sleepItem.getmAwake() + sleepItem.getmLight() + sleepItem.getmDeep();
                        }
                        break;
                    case 5: // deep sleep
                        value = sleepItem != null ? sleepItem.getmDeep() : 0;
                        break;
                    case 6: // light sleep
                        value = sleepItem != null ? sleepItem.getmLight() : 0;
                        break;
                    case 7: // extremely light sleep
                        value = sleepItem != null ? sleepItem.getmExtremelyLight() : 0;
                        break;
                    case 8: // awake
                        value = sleepItem != null ? sleepItem.getmAwake() : 0;
                        break;

                }

                if (nMax < value) {
                    nMax = value;
                }
            }
        }

        float x = startX;
        float y = startY;// 기준선 위에서의 거리
        // Spacing between columns: the width minus 1.5 * startX is split into wSize - 1 gaps, so
        // the last column lands at width - startX / 2. With width 1080, startX 60 and 8 keys this
        // is 990 / 7 ≈ 141.4 px.
        float nRowWidth = (canvas.getWidth() - startX * 3 / 2) / (wSize - 1);// 기준선의 폭

        // 기준선 그리기
        canvas.drawLine(startX, (float) (y + chartHeight), canvas.getWidth() - startX / 2, (float) (y + chartHeight), paint);

        Rect rect = new Rect();
        // The height of "a" in paint is used to centre each left label on its grid line and to
        // place column labels three text heights below the baseline.
        paint.getTextBounds("a", 0, 1, rect);

        int textHeight = rect.height();
        // Number of label intervals: 10 for sport types, 6 for sleep with period 1, and 12 for
        // sleep with period 2 or 3.
        int nRowSize = 0;
        switch (entity.chartActivityType) {
            case 0:
            case 1:
            case 2:
            case 3:
                nRowSize = 10;
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                switch (entity.chartPeriodType) {
                    case 1:
                        nRowSize = 6;
                        break;
                    case 2:
                        nRowSize = 12;
                        break;
                    case 3:
                        nRowSize = 12;
                        break;
                }
                break;


        }
        //row Data draw
        for (int ii = 0; ii <= nRowSize; ii++) {

            // Labels are spaced over the plot height, from startY down to the baseline.
            float dy = chartHeight / nRowSize;

            float yPos = startY + dy * ii;
            // Integer step, e.g. nRowSize 10 gives 100, 90, … 0 from top to bottom; sleep types
            // ignore this value and use their own labels.
            int nPercent = 100 - 100 / nRowSize * ii;
            String tStr = "";
            switch (entity.chartActivityType) {
                case 0:
                case 1:
                case 2:
                case 3:
                    tStr = String.valueOf(nPercent) + "%";
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    switch (entity.chartPeriodType) {
                        case 1:
                            // Sleep period 1 labels run 60, 50, … 0, e.g. ii = 2 gives (6 - 2) *
                            // 10 = 40; periods 2 and 3 run 12 down to 0.
                            tStr = String.valueOf((6 - ii) * 10);
                            break;
                        case 2:
                            tStr = String.valueOf((12 - ii));
                            break;
                        case 3:
                            tStr = String.valueOf((12 - ii));
                            break;
                    }
                    break;


            }

            if (nMax > 0) {
                switch (entity.chartActivityType) {
                    case 2:

                        break;

                }
            }
            // Shifts each label left by the width of "0" in paint times (length + 1), e.g. "100%"
            // with an 8 px "0" ends 40 px left of startX.
            int textPosX = (int) (getTextWidth(paint, "0") * (tStr.length() + 1));
            // Adding half a text height puts the text baseline so the label is vertically centred
            // on its grid line.
            canvas.drawText(tStr, x - textPosX, yPos + textHeight / 2, axisTextPaint);
        }

        if (entity != null && entity.wList.size() > 0) {
            for (int ii = 0; ii < wSize; ii++) {


                x = startX + nRowWidth * ii;
                if (entity != null && entity.hList != null) {

                    // Each hList entry must be comma-separated with at least three fields: field 1
                    // is the label and field 2 an integer flag. hList needs at least wSize entries
                    // because it is indexed with the column index.
                    String[] parts = entity.hList.get(ii).split(",");
                    int nType = Integer.valueOf(parts[2]);

                    if (nType == 1) {

                        if (ii == 0) {// 첫번째

                            // The label is centred on the midpoint between this column and the
                            // next, three text heights below the baseline.
                            canvas.drawText(parts[1], x + nRowWidth / 2 - getTextWidth(axisTextPaint, parts[1]) / 2, startY + chartHeight + (textHeight * 3), axisTextPaint);
                            // The first column's divider uses the dark paint2, later ones the
                            // light paint; each runs from 2 px above the plot top down to the
                            // baseline.
                            canvas.drawLine(x, startY - 2, x, startY + chartHeight, paint2);
                        } else {
                            canvas.drawText(parts[1], x + nRowWidth / 2 - getTextWidth(axisTextPaint, parts[1]) / 2, startY + chartHeight + (textHeight * 3), axisTextPaint);
                            canvas.drawLine(x, startY - 2, x, startY + chartHeight, paint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Plots one point per used column and joins consecutive points, then redraws the points that
     * hold the highest value in the maximum colour. A first loop finds the largest clamped
     * goal-rate value over all columns, and a second loop draws the points.
     */
    public void drawChart(Canvas canvas) {
        float x = startX;
        float y = startY;

        float chartHeight = totalHeight - zPadding - startY;

        float nRowWidth = (canvas.getWidth() - startX * 3 / 2) / (wSize - 1);
        // Clearing here keeps the previous frame's maxima from being redrawn.
        mMaxPointList.clear();
        if (entity != null && entity.wList.size() > 0) {

            //draw line Chart
            float nL = -1;
            float nT = -1;

            int nMax = 0;
            for (int ii = 0; ii < wSize; ii++) {//check Max
                String key = entity.wList.get(ii);
                SportHistoryItem item = entity.map.get(key);
                SleepHistoryItem sleepItem = entity.mapSleep.get(key);


                // Sleep minutes are scaled against 3600 for period 1 and 43200 otherwise, e.g.
                // 1800 with period 1 gives 50, and 1800 with the default gives 180000 / 43200 = 4
                // after integer division.
                int axisMax = 43200;
                switch (entity.chartPeriodType) {
                    case 1:
                        axisMax = 3600;
                        break;
                }
                int yValue = 0;
                switch (entity.chartActivityType) {
                    case 0: // average of step, distance and calorie
                        // This first pass uses the goal-rate getters; case 0 averages three of
                        // them with integer division.
                        yValue = item != null ? (item.getStepGoalRate() + item.getDistanceGoalRate() + item.getCalorieGoalRate()) / 3 : 0;
                        break;
                    case 1:
                        yValue = item != null ? item.getStepGoalRate() : 0;
                        break;
                    case 2:
                        yValue = item != null ? item.getCalorieGoalRate() : 0;
                        break;
                    case 3:
                        yValue = item != null ? item.getDistanceGoalRate() : 0;
                        break;

                    case 4:
                        yValue = sleepItem != null ? (sleepItem.getmExtremelyLight() + sleepItem.getmLight() + sleepItem.getmDeep()) * 100 / axisMax : 0;
                        break;
                    case 5:
                        yValue = sleepItem != null ? sleepItem.getmDeep() * 100 / axisMax : 0;
                        break;
                    case 6:
                        yValue = sleepItem != null ? sleepItem.getmLight() * 100 / axisMax : 0;
                        break;
                    case 7:
                        yValue = sleepItem != null ? sleepItem.getmExtremelyLight() * 100 / axisMax : 0;
                        break;

                    case 8:
                        yValue = sleepItem != null ? sleepItem.getmAwake() * 100 / axisMax : 0;
                        break;
                }

                // Clamped before comparing, so nMax ends up between 0 and 100.
                if (yValue > 100) {
                    yValue = 100;
                }
                if(yValue>nMax){
                    nMax = yValue;
                }
            }

            // Only the first inUseCnt keys are drawn; later columns remain empty even though
            // spacing still counts them.
            for (int ii = 0; ii < wSize && ii < entity.inUseCnt; ii++) {

                // 기준선으로부터 자료의 시작위치
                x = startX + nRowWidth * ii;
                String key = entity.wList.get(ii);
                SportHistoryItem item = entity.map.get(key);
                SleepHistoryItem sleepItem = entity.mapSleep.get(key);
                // 세로로 긴 막대 Rect
                RectF rectAll = new RectF();

                // This pass uses the plain rate getters for sport types, and its values are
                // compared against the nMax found in the first loop.
                int value = 0;
                int nUpMax = 43200;
                switch (entity.chartPeriodType) {
                    case 1:
                        nUpMax = 3600;
                        break;
                }
                switch (entity.chartActivityType) {
                    case 0:
                        value = item != null ? (item.getStepRate() + item.getDistanceRate() + item.getCalorieRate()) / 3 : 0;
                        break;
                    case 1:
                        value = item != null ? item.getStepRate() : 0;
                        break;
                    case 2:
                        value = item != null ? item.getCalorieRate() : 0;
                        break;
                    case 3:
                        value = item != null ? item.getDistanceRate() : 0;
                        break;

                    case 4:
                        value = sleepItem != null ? (sleepItem.getmExtremelyLight() + sleepItem.getmLight() + sleepItem.getmDeep()) * 100 / nUpMax : 0;
                        break;

                    case 5:
                        value = sleepItem != null ? sleepItem.getmDeep() * 100 / nUpMax : 0;
                        break;
                    case 6:
                        value = sleepItem != null ? sleepItem.getmLight() * 100 / nUpMax : 0;
                        break;
                    case 7:
                        value = sleepItem != null ? sleepItem.getmExtremelyLight() * 100 / nUpMax : 0;
                        break;

                    case 8:
                        value = sleepItem != null ? sleepItem.getmAwake() * 100 / nUpMax : 0;
                        break;
                }

                if (value > 100) {
                    value = 100;
                }
                // Maps 0–100 onto baseline-to-top, e.g. chartHeight 250 and value 40 give startY +
                // 150.
                y = startY + (float) (chartHeight - value * chartHeight / 100.0);

                // rectAll only supplies geometry: the point sits at its top centre, about half a
                // column to the right of the column's line.
                rectAll.left = x + 1;
                rectAll.top = y;
                rectAll.right = rectAll.left + nRowWidth - 1;
                rectAll.bottom = startY + chartHeight;

                float cx = (rectAll.right + rectAll.left) / 2;
                float cy = rectAll.top;
                // The point radius is a quarter of the column spacing, so neighbouring circles
                // never overlap.
                float cr = nRowWidth / 4;

                // Points at or above nMax are kept and nMax rises with them. Earlier entries lying
                // lower on screen (larger y) are removed, so equal maxima survive together. For
                // example, with nMax 60 and values 60, 80, 80, the 60 is added, then the first 80
                // removes it, and both 80s remain. If every drawn value is below the first loop's
                // maximum, the list stays empty.
                if (value >= nMax && value > 0) {
                    PointX point = new PointX();
                    point.x = cx;
                    point.y = cy;

                    // drop earlier maxima that sit lower than this point
                    for (int k = mMaxPointList.size() - 1; k >= 0; k--) {
                        PointX pointX = mMaxPointList.get(k);
                        if (pointX.y > cy) {
                            mMaxPointList.remove(k);
                        }
                    }
                    mMaxPointList.add(point);
                    nMax = value;
                }

                canvas.drawCircle(cx, cy, cr, mNormalPointPaint);
                // The first column has no previous point, so the segment starts from the second
                // column and uses the centre saved in nL and nT.
                if (ii > 0) {
                    canvas.drawLine(nL, nT, cx, cy, mNormalPointPaint);
                }

                nL = cx;
                nT = cy;

            }

            // Drawn after all segments so the maximum markers sit on top of the line and the
            // normal points.
            for (int ii = 0; ii < mMaxPointList.size(); ii++) {
                PointX point = mMaxPointList.get(ii);
                canvas.drawCircle(point.x, point.y, nRowWidth / 4, mMaxPointPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // totalHeight is cast to int and passed through MeasureSpec.getSize, which keeps only the
        // size bits, so an ordinary pixel height comes back as its integer part. The width is
        // taken straight from the parent's spec.
        int height = View.MeasureSpec.getSize((int) totalHeight);
        setMeasuredDimension(widthSize, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The axis is drawn first so that the chart's points and segments paint over the grid and
        // baseline.
        drawAxis(canvas);

        drawChart(canvas);
    }


    public void setTouchPos(float pos) {
        this.touchPos = pos;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public void setGoal(int nGoal) {
        this.mGoal = nGoal;
    }


}

/*
 * Runs a live GPS workout screen: a Baidu location client's fixes are rebroadcast and received
 * back by the activity's own receiver, filtered by distance and speed, drawn as a route and marker
 * on a Google map, and stored under the current workout id while a workout runs. A one-second tick
 * posted on calcDataHandler advances the elapsed time and refreshes pace and calories from the
 * accumulated distance. Bracelet broadcasts (sport counts and mode-switch results) arrive through
 * the same receiver and become handler messages or UI changes. doRunning inserts the history row
 * and sets running_id and bRunning; endRunning later writes the totals to that row and closes the
 * screen. Separate helpers animate a line chart and its tooltip held in static fields.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.utils.DistanceUtil;
import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.animation.Animation;
import com.db.chart.view.animation.easing.BaseEasingMethod;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanratra.ibraceletplus.sport8.BleDeviceItem;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.BluetoothLeService;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.DateUtil;
import com.lanratra.ibraceletplus.sport8.utils.LoadingDialog;
import com.lanratra.ibraceletplus.sport8.utils.PollingUtils;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;
import com.lanratra.ibraceletplus.sport8.utils.WorkoutItem;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public class RunningGMapActivity extends BleFragmentActivity implements
        OnMapReadyCallback {
    private String TAG = "RunningGMapActivity";
    /**
     * Records the outcome of confirmed sport-mode switches: each success broadcast flips it, and
     * the value before the flip decides whether that broadcast stops the tick and shows the start
     * label (true) or starts the tick and the stop animation (false).
     */
    private boolean bStart = false;
    /**
     * Gates the per-second work in calcDataHandler; this private field is set only here, so every
     * tick updates time, pace and calories.
     */
    private boolean flag = true;
    /**
     * Subtracted from each raw bracelet count in the what 2 branch; the first packet resets it to
     * 0, so later totals equal the raw count plus lastSavingSteps.
     */
    private int stpesstart = 0; // 起始步数
    private float distance = 0; // 里程
    private float heat = 0; // 热量
    private TextView times;
    private int index = 0;

    private TextView tvSportPlay;
    private TextView tvSportSpeedTitle;
    private TextView tvSportSpeed;
    private TextView tvSportCountTitle;
    private TextView tvSportCount;
    private TextView tvSportType;
    private TextView tvSportMoves;
    private TextView tvSportBenefit;

    /**
     * Added to every computed step total and shown on its own for the first step packet; this
     * private field stays 0 in the code here.
     */
    private int lastSavingSteps = 0; // 已保存的步数
    /**
     * True until the first sport-data packet arrives; that packet only resets the baselines and
     * shows lastSavingSteps, and every later packet goes through the step calculation.
     */
    private boolean firstStepCount = true;
    protected int lastCount = 0;
    protected int steps;


    // baidu sdk参数
    public LocationClient mLocationClient = null;
    public MyLocationListener mMyLocationListener;
    /**
     * Workout type from the launching intent's "type" extra; it is written into the history row,
     * and the value 7 switches the exit prompt to the bicycle wording.
     */
    private int athletics_type = 0;
    // 轨迹
    public LatLng lastPt = null;
    /**
     * Wall-clock milliseconds of the last accepted fix; the filter turns the gap to the next fix
     * into whole seconds to get a speed.
     */
    private long lastTimestamp = 0;
    /**
     * Accepted fixes in arrival order, redrawn as one polyline each time a fix is accepted;
     * doRunning empties it, and it is emptied again after every fix while no workout runs.
     */
    private ArrayList<LatLng> pts;
    /**
     * Route line width in pixels: 6 dp times the display density, so 12 px at density 2.0 and 18
     * px at 3.0.
     */
    private int pathWidth;

    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private TextView tvRunningCalories;
    private TextView tvGpsSignal;
    private TextView tvPace;
    private TextView tvPaceUnit;
    private ImageView ivSportMode;
    /**
     * Unit choice read from stored running data, 0 for metric and 1 for imperial; any other value
     * leaves unit labels, pace and distance text untouched because each switch handles only these
     * two cases.
     */
    private Integer distanceUnit;
    /**
     * Body weight from stored running data with "60" as the default; it is multiplied into both
     * the live and the final calorie figures.
     */
    private Float weight;

    private LinearLayout llStartRunning;
    private LinearLayout llEndRunningPanel;
    private LinearLayout llEndRunning;
    private LinearLayout llContinueRunning;

    /**
     * Runs 2000 ms after a press starts on llStartRunning during a workout: it swaps the start
     * button for the end panel and stops the tick, pausing the clock while bRunning stays true.
     */
    private Runnable mLongPressRunnable;
    private ImageView ivPauseRunningAnim;
    private TextView tvStartRunning;
    /**
     * Set on each ACTION_DOWN and cleared on ACTION_UP, so only the first down of a gesture can
     * schedule the long-press pause.
     */
    protected boolean hitTestLongPress = false;
    protected boolean isLongPress = false;
    private Handler longPressHandle;
    private AnimationDrawable animationDrawable;


    private LoadingDialog operatingDialog;

    /**
     * All three formats group thousands and keep two decimals, e.g. 1234.5 becomes "1,234.50" and
     * 0.7 becomes "0.70".
     */
    DecimalFormat radiusFmt = new DecimalFormat(",##0.00");
    DecimalFormat distanceFmt = new DecimalFormat(",##0.00");
    DecimalFormat caloriesFmt = new DecimalFormat(",##0.00");
    private Paint mLineGridPaint;
    private TextView mLineTooltip;

    // 线型图表
    private static com.db.chart.view.LineChartView mLineChart;
    /**
     * Number of points drawn in the chart and the length of each label and value row.
     */
    private static final int MAX_ITEM = 10;
    private static final int LINE_MIN = 0;
    private static final int LINE_MAX = 5;

    /**
     * Static, so the rows are shared by every instance of this activity; updateLineChart
     * overwrites row 0 and all labels on each redraw.
     */
    private static final String[] lineLabels = new String[MAX_ITEM];
    private static final float[][] lineValues = new float[][]{new float[MAX_ITEM], new float[MAX_ITEM]};

    private static final int[] beginOrder = new int[]{0, 1, 2, 3, 4, 5, 6};
    private static final int[] middleOrder = new int[]{3, 2, 4, 1, 5, 0, 6};
    private static final int[] endOrder = new int[]{6, 5, 4, 3, 2, 1, 0};

    /**
     * Animation settings returned by getAnimation(false); mExitEndAction copies the current
     * settings into them just before the next redraw.
     */
    private static BaseEasingMethod mOldEasing;
    private static int mOldAlpha;
    private static float mOldOverlapFactor;
    private static int[] mOldOverlapOrder;
    private static float mOldStartX;
    private static float mOldStartY;

    /**
     * Animation settings returned by getAnimation(true), which updateLineChart uses for every
     * chart show.
     */
    private static BaseEasingMethod mCurrEasing;
    private static int mCurrAlpha;
    private static float mCurrOverlapFactor;
    private static int[] mCurrOverlapOrder;
    private static float mCurrStartX;
    private static float mCurrStartY;

    private static ImageButton mEnterBtn;
    private static ImageButton mPlayBtn;
    private static ImageButton mOrderBtn;
    private static ImageButton mAlphaBtn;
    private static ImageButton mEaseBtn;

    /**
     * Builds a fresh chart Animation from the current settings (refresh true) or the previous ones
     * (refresh false), so each call gets its own object with alpha, easing, overlap and start
     * point set.
     */
    private Animation getAnimation(boolean refresh) {
        if (refresh) {
            return new Animation().setAlpha(mCurrAlpha).setEasing(mCurrEasing).setOverlap(mCurrOverlapFactor, mCurrOverlapOrder).setStartPoint(mCurrStartX, mCurrStartY);
        } else {
            return new Animation().setAlpha(mOldAlpha).setEasing(mOldEasing).setOverlap(mOldOverlapFactor, mOldOverlapOrder).setStartPoint(mOldStartX, mOldStartY);
        }
    }

    /**
     * A tap on a chart entry opens a tooltip when none is open; when one is open it is dismissed
     * first and, since the entry index is not -1, a new tooltip opens at the tapped entry once the
     * old one is gone.
     */
    private final OnEntryClickListener lineEntryListener = new OnEntryClickListener() {
        @Override
        public void onClick(int setIndex, int entryIndex, Rect rect) {
            if (mLineTooltip == null) showLineTooltip(setIndex, entryIndex, rect);
            else dismissLineTooltip(setIndex, entryIndex, rect);
        }
    };

    /**
     * A tap on the chart outside any entry only closes an open tooltip; the -1 entry index stops
     * dismissLineTooltip from opening a new one.
     */
    private final View.OnClickListener lineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLineTooltip != null) dismissLineTooltip(-1, -1, null);
        }
    };

    /**
     * The tooltip enters with a decelerating curve and leaves with an accelerating one.
     */
    private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(1.5f);
    private final TimeInterpolator exitInterpolator = new AccelerateInterpolator();

    /**
     * Inflates a 35 dp square tooltip showing the entry's value cut to an integer and centres it
     * on the entry's rect, e.g. a rect centred at (200, 120) with 35 dp = 70 px gives margins 165
     * and 85. On API 12 and later it starts invisible at zero scale, then grows, fades in and
     * spins one full turn over 150 ms.
     */
    @SuppressLint("NewApi")
    private void showLineTooltip(int setIndex, int entryIndex, Rect rect) {

        mLineTooltip = (TextView) getLayoutInflater().inflate(R.layout.circular_tooltip, null);
        mLineTooltip.setText(Integer.toString((int) lineValues[setIndex][entryIndex]));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Tools.fromDpToPx(35), (int) Tools.fromDpToPx(35));
        layoutParams.leftMargin = rect.centerX() - layoutParams.width / 2;
        layoutParams.topMargin = rect.centerY() - layoutParams.height / 2;
        mLineTooltip.setLayoutParams(layoutParams);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

            mLineTooltip.setPivotX(layoutParams.width / 2);
            mLineTooltip.setPivotY(layoutParams.height / 2);
            mLineTooltip.setAlpha(0);
            mLineTooltip.setScaleX(0);
            mLineTooltip.setScaleY(0);

            mLineTooltip.animate().setDuration(150).alpha(1).scaleX(1).scaleY(1).rotation(360).setInterpolator(enterInterpolator);
        }
        mLineChart.addView(mLineTooltip);
    }

    /**
     * Removes the tooltip from the chart and clears mLineTooltip, then reopens one at entryIndex
     * unless it is -1. On API 16 and later these steps run in the end action of a 100 ms shrink
     * and fade, so the field stays set until the animation ends; earlier versions do them at once.
     */
    @SuppressLint("NewApi")
    private void dismissLineTooltip(final int setIndex, final int entryIndex, final Rect rect) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            mLineTooltip.animate().setDuration(100).scaleX(0).scaleY(0).alpha(0)
                    .setInterpolator(exitInterpolator).withEndAction(new Runnable() {
                @Override
                public void run() {

                    mLineChart.removeView(mLineTooltip);
                    mLineTooltip = null;
                    if (entryIndex != -1) showLineTooltip(setIndex, entryIndex, rect);
                }
            });

        } else {
            mLineChart.removeView(mLineTooltip);
            mLineTooltip = null;
            if (entryIndex != -1) showLineTooltip(setIndex, entryIndex, rect);
        }
    }

    /**
     * Waits 500 ms, then makes the current animation settings the old ones and redraws the chart
     * with updateLineChart.
     */
    private final Runnable mExitEndAction = new Runnable() {
        @Override
        public void run() {

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOldOverlapFactor = mCurrOverlapFactor;
                    mOldOverlapOrder = mCurrOverlapOrder;
                    mOldEasing = mCurrEasing;
                    mOldStartX = mCurrStartX;
                    mOldStartY = mCurrStartY;
                    mOldAlpha = mCurrAlpha;

                    updateLineChart();
                }
            }, 500);
        }
    };

    /**
     * Given as the end action of every chart show in updateLineChart; its body is empty, so
     * nothing follows the enter animation.
     */
    private final Runnable mEnterEndAction = new Runnable() {
        @Override
        public void run() {


        }
    };

    private Handler mHandler;

    /**
     * Thread whose only job is to run secondTick once; later ticks are posted on calcDataHandler,
     * so stopping the clock needs the handler's callbacks removed, not just an interrupt. The
     * pause, mode-switch and destroy paths remove callbacks and set this to null, and each start
     * path starts a thread only while it is null, keeping one tick chain at a time.
     */
    private Thread calcDataThread;
    /**
     * Elapsed workout seconds, increased by one per tick while the clock runs and reset by
     * doRunning.
     */
    private long running_totaltime;
    private int running_totaldistance;
    /**
     * Sum of accepted segment lengths in metres as a double; running_totaldistance is its integer
     * part, so fractions carry over between segments instead of being dropped each time.
     */
    private double running_exactdistance;
    private int running_totalstep;
    private int running_totalcalories;
    private int running_pace;
    private int running_closed;
    protected String uid;
    protected String macid;
    private String running_id = "";
    private int sport_mode;
    private double dCurBatteryProgress;

    private Queue<WorkoutItem> queueWorkoutItem = new LinkedList<WorkoutItem>();

    /**
     * Runs on the thread that created the activity: what 1 is the one-second tick from secondTick,
     * what 2 carries a bracelet sport count boxed in obj by the receiver.
     */
    @SuppressLint("HandlerLeak")
    private Handler calcDataHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (flag) {
                    running_totaltime++;
                    times.setText(DateUtil.getTime(Long.valueOf(running_totaltime)));
                    // 显示配速
                    if (running_totaldistance > 30 && running_totaltime > 10) {
                        // Pace appears only after more than 30 m and more than 10 s, and the
                        // distance test also rules out dividing by zero; fval is seconds per
                        // distance unit.
                        double fval;

                        // 显示配速(xxx’xxx")和卡路里
                        switch (distanceUnit) {
                            case 0: // 公制
                                // Long division of the time times 1000 by the metres, e.g. 605 s
                                // over 2000 m gives 302, shown as 05'02"; a value of 4000 fails
                                // the 3600 test and shows as 01H 06'40".
                                fval = (running_totaltime * 1000L) / (running_totaldistance);
                                if (fval < 3600)
                                    tvPace.setText(String.format("%1$02d\'%2$02d\"", (int) (fval / 60f), (int) (fval % 60)));
                                else
                                    tvPace.setText(String.format("%1$02dH %2$02d\'%3$02d\"", (int) (fval / 3600f), (int) ((fval % 3600) / 60f), (int) (fval % 60)));
                                break;
                            case 1: // 英制
                                // Same as the metric case, but the divisor is the metres scaled by
                                // KM2MILE; the minute and hour formatting is identical.
                                fval = (running_totaltime * 1000L)
                                        / (running_totaldistance * CommonAttributes.KM2MILE);
                                if (fval < 3600)
                                    tvPace.setText(String.format("%1$02d\'%2$02d\"", (int) (fval / 60f), (int) (fval % 60)));
                                else
                                    tvPace.setText(String.format("%1$02dH %2$02d\'%3$02d\"", (int) (fval / 3600f), (int) ((fval % 3600) / 60f), (int) (fval % 60)));
                                break;
                        }

                        // Calories grow linearly with distance: kilometres times weight times
                        // RUNNINGCALORIEQUOTE, so 2000 m at the default weight 60 gives 120 times
                        // that constant.
                        double calories = running_totaldistance / 1000.0 * weight.floatValue()
                                * CommonAttributes.RUNNINGCALORIEQUOTE;
                        tvRunningCalories.setText(caloriesFmt.format(calories));
                    }
                }
            } else if (msg.what == 2) {

                // The first packet after the screen opens only resets baselines and shows the
                // saved steps; later packets turn the raw count into the step total, e.g. with
                // both baselines at 0 a raw count of 120 gives steps 120.
                int sports_step = (Integer) msg.obj;
                // 第一个数据包不处理，只显示已保存的步数
                if (firstStepCount) {
                    firstStepCount = false;
                    stpesstart = 0;
                    lastCount = 0;
                    if (tvSportCount != null) {
                        tvSportCount.setText(String.valueOf(lastSavingSteps));
                    }
                } else {
                    // 计算当前步数
                    steps = sports_step - stpesstart + lastSavingSteps;

                    DecimalFormat decimalFormat = new DecimalFormat(",###");// 格式化设置
                    // Modes 1 to 3 show the elapsed seconds and modes 4 and 5 show a distance
                    // worked out from the steps; other modes change nothing on screen.
                    switch (sport_mode) {
                        case 1:
                        case 2:
                        case 3:
                            // 显示运动时长
                            tvSportCount.setText(String.valueOf(running_totaltime));
                            break;
                        case 4:
                        case 5:
                            int meters = calcDistance(steps);
                            String title = "";
                            String value = "";
                            // The unit is read again from stored data for each packet rather than
                            // taken from distanceUnit; 0 picks metres below 1000 and kilometres
                            // from 1000 up, 1 picks miles with three decimals.
                            int units = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
                            switch (units) {
                                case 0:
                                    // For example 850 shows as "850" with the metre label and 1234
                                    // as "1.234" with the kilometre label; unit values other than
                                    // 0 and 1 leave both strings empty.
                                    if (meters < 1000) {
                                        title = getResources().getString(R.string.distance_unit_m);
                                        decimalFormat.applyPattern(",##0");// 格式化设置
                                        value = decimalFormat.format(meters);
                                    } else {
                                        title = getResources().getString(R.string.distance_unit_km);
                                        decimalFormat.applyPattern(",##0.000");// 格式化设置
                                        value = decimalFormat.format(meters / 1000.0);
                                    }
                                    break;
                                case 1:
                                    title = getResources().getString(R.string.distance_unit_mile);
                                    decimalFormat.applyPattern(",##0.000");// 格式化设置
                                    value = decimalFormat.format(meters
                                            * CommonAttributes.KM2MILE / 1000.0);
                                    break;
                            }
                            tvSportCount.setText(value + " " + title);
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    };

    /**
     * Sends one what 1 message and reposts itself on calcDataHandler every 1000 ms; the first run
     * happens on calcDataThread and every later run on the handler's thread.
     */
    Runnable secondTick = new Runnable() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            calcDataHandler.sendMessage(message);
            calcDataHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Most recent fix, or the intent's start point until one arrives; onReceiveLocationChange
     * stores it before any filtering, so rejected fixes update it too.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;
    private GoogleMap mGoogleMap;
    private float density;
    private MapFragment gmapView;
    /**
     * True from doRunning(true) until endRunning; it controls whether fixes are written to
     * history, whether the track is kept, the exit prompt, the long-press pause and the polling
     * started in onPause.
     */
    protected boolean bRunning = false;

    /**
     * Single receiver for bracelet, location and location-client broadcasts, registered at the end
     * of init and removed in onDestroy; each action becomes UI changes, a handler message or a
     * call to onReceiveLocationChange.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action
                    .equals("8SPORT.ACTION_NOTIFY_SWITCH_SPORT_MODE_SUCCESS")) {
                // Acts only when startExcercise has created the loading dialog; the dialog is
                // hidden and dismissed before the state changes.
                if (operatingDialog != null) {
                    operatingDialog.hide();
                    operatingDialog.dismiss();

                    // Flips the mode state: when started, the tick is stopped and the start label
                    // shown; otherwise a tick is started and the stop label and animation shown.
                    if (bStart) {
                        if (calcDataThread != null) {
                            calcDataThread.interrupt();
                            calcDataThread = null;
                        }
                        calcDataHandler.removeCallbacksAndMessages(null);

                        tvSportPlay.setBackgroundResource(R.drawable.sport_start);
                        tvSportPlay.setText(R.string.sport_start);
                        animationDrawable.stop();
                    } else {
                        if (calcDataThread == null) {
                            calcDataThread = new Thread(secondTick);
                            calcDataThread.start();
                        }
                        tvSportPlay.setBackgroundResource(R.drawable.sport_stop);
                        tvSportPlay.setText(R.string.sport_stop);
                        animationDrawable.start();
                    }
                    bStart = !bStart;
                }
            } else if (action
                    .equals("8SPORT.ACTION_NOTIFY_SWITCH_SPORT_MODE_ERROR")) {
                if (operatingDialog != null) {
                    operatingDialog.hide();
                    operatingDialog.dismiss();

                    // On failure an alert is shown, and its OK button retries starting the
                    // exercise with the same sport_mode, which opens a new loading dialog.
                    new AlertDialog.Builder(RunningGMapActivity.this)
                            .setTitle(R.string.app_info)
                            .setMessage(
                                    getResources().getString(
                                            R.string.action_switch_sport_mode_error))
                            .setPositiveButton(R.string.action_ok,
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            tvSportPlay
                                                    .setBackgroundResource(R.drawable.sport_stop);
                                            startExcercise(sport_mode, true);
                                        }
                                    }).show();
                }
            } else if (action
                    .equals("8SPORT.ACTION_NOTIFY_SPORT_DATA")) {
                // /////////////// 处理运动数据 /////////////////
                intent.getIntExtra("sportMode", 0);
                int sports_count = (int) intent.getIntExtra("sportCount", 0);

                // 处理运动数据
                Message msg = Message.obtain();
                // The count goes through calcDataHandler so step handling runs on the handler's
                // thread, in order with the ticks.
                msg.obj = sports_count;
                msg.what = 2;
                calcDataHandler.sendMessage(msg);
            } else if (action.equals("8SPORT.ACTION_NOTIFY_LOCATION_DATA")) {
                // 百度 SDK
                double latitude = (double) intent.getDoubleExtra(
                        "latitude", 0);
                double longitude = (double) intent.getDoubleExtra(
                        "longitude", 0);
                float direction = (float) intent.getFloatExtra(
                        "direction", 0);
                double altitude = (double) intent.getDoubleExtra(
                        "altitude", 0);
                int locType = (int) intent.getIntExtra("locType", 0);
                int satelliteNumber = (int) intent.getIntExtra(
                        "satelliteNumber", 0);
                float radius = (float) intent.getFloatExtra("radius", 0);
                float speed = (float) intent.getFloatExtra("speed", 0);

                // Fixes broadcast by MyLocationListener come back through this branch.
                onReceiveLocationChange(latitude, longitude, direction,
                        altitude, locType, satelliteNumber, radius, speed);

            } else if (action.equals("ACTION_NOTIFY_LOCATIONCLIENT_STATE")) {
                // Lets other components start or stop the Baidu client: "startLocation" calls
                // start or stop directly, while "requestLocationUpdate" first checks that the
                // client exists and is not already in the requested state.
                Bundle bundle = intent.getExtras();
                String type = bundle.getString("type");
                boolean start = bundle.getBoolean("start");

                if ("startLocation".equals(type)) {
                    if (start) {
                        mLocationClient.start();
                    } else {
                        mLocationClient.stop();
                    }
                } else if ("requestLocationUpdate".equals(type)) {
                    if (start) {
                        if (mLocationClient != null && !mLocationClient.isStarted()) {
                            mLocationClient.start();
                        }
                    } else {
                        if (mLocationClient != null && mLocationClient.isStarted()) {
                            mLocationClient.stop();
                        }
                    }
                }
            }
        }
    };

    /**
     * Reads the workout type and start coordinates from the launching intent, which must carry
     * extras; missing keys give 0.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        athletics_type = bundle.getInt("type");
        latitude = bundle.getDouble("latitude");
        longitude = bundle.getDouble("longitude");

        density = this.getResources().getDisplayMetrics().density;
        pathWidth = (int) (6 * density);

        // The Baidu SDK is initialized before setContentView and before DistanceUtil is used in
        // the distance filter.
        SDKInitializer.initialize(getApplicationContext());

        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bStopService = false;

        setContentView(R.layout.activity_running_gmap);
        // init wires views, the map and the receiver; the Baidu client is built afterwards and its
        // options set last, since InitLocationBaidu needs mLocationClient to exist.
        init();

        // 百度 sdk
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
        InitLocationBaidu();
    }

    /**
     * Configures GPS-based device-sensor positioning without address lookup, keeping the location
     * process alive when the client stops.
     */
    private void InitLocationBaidu() {
        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);//设置定位模式

        // The selector is the constant 0, so gcj02 is the coordinate type that gets set.
        switch (0) {
            case 0:
                option.setCoorType("gcj02"); // 国测局加密坐标系
                break;
            case 1:
                option.setCoorType("bd09"); // 百度墨卡托坐标系
                break;
            case 2:
                option.setCoorType("bd09ll"); // 百度经纬度坐标系
                break;
        }

        option.setScanSpan(2000); // 设置发起定位请求的间隔时间为2000ms
        option.setIsNeedAddress(false); // 不需要地址信息
        option.setIgnoreKillProcess(true); // stop时不杀死定位进程

        mLocationClient.setLocOption(option);
    }


    /**
     * Receives Baidu fixes, saves the latest coordinates in running data and rebroadcasts the
     * whole fix as an ACTION_NOTIFY_LOCATION_DATA intent, which this activity's receiver turns
     * into a call to onReceiveLocationChange.
     */
    class MyLocationListener implements BDLocationListener {

        public void onReceiveLocation(BDLocation location) {
            double latitude = location.getLatitude(); //获取纬度信息
            double longitude = location.getLongitude(); //获取经度信息


            // When GPSUtil.outOfChina is true the pair is replaced by gcj02_To_Gps84's result,
            // index 0 as latitude and index 1 as longitude; only the stored values get the
            // converted pair, because the broadcast below reads the location object again.
            if (GPSUtil.outOfChina(latitude, longitude)) {
                double[] resCoordinate = GPSUtil.gcj02_To_Gps84(latitude, longitude);
                latitude = resCoordinate[0];
                longitude = resCoordinate[1];
            }

            IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "latitude", String.valueOf(latitude));
            IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "longitude", String.valueOf(longitude));

            Intent intent = new Intent("8SPORT.ACTION_NOTIFY_LOCATION_DATA");
            intent.putExtra("latitude", location.getLatitude());
            intent.putExtra("longitude", location.getLongitude());
            intent.putExtra("direction", location.getDirection());
            intent.putExtra("altitude", location.getAltitude());
            intent.putExtra("locType", location.getLocType());
            intent.putExtra("satelliteNumber", location.getSatelliteNumber());
            intent.putExtra("radius", location.getRadius());
            intent.putExtra("speed", location.getSpeed());

            RunningGMapActivity.this.sendBroadcast(intent);
        }
    }

    /**
     * Stops the tick chain, stops location through startLocation(false) and unregisters the
     * receiver, all before super.onDestroy.
     */
    protected void onDestroy() {
        calcDataHandler.removeCallbacks(secondTick);
        if (calcDataThread != null) {
            calcDataThread.interrupt();
            calcDataThread = null;
        }

        // 停止百度 SDK
        startLocation(false);
        unregisterReceiver(receiver);

        super.onDestroy();

    }

    /**
     * While a workout runs, leaving the screen starts the location-update polling service with
     * interval argument 2 in onPause, and returning stops it here.
     */
    public void onResume() {
        super.onResume();
        if (bRunning) {
            System.out.println("Stop polling service...");
            PollingUtils.stopPollingService(this, BluetoothLeService.class, "8SPORT.ACTION_NOTIFY_REQUEST_LOCATION_UPDATE");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bRunning) {
            // 开启轮询查询信息
            System.out.println("Start polling service...");
            PollingUtils.startPollingService(this, 2, BluetoothLeService.class, "8SPORT.ACTION_NOTIFY_REQUEST_LOCATION_UPDATE");
        }
    }

    /**
     * Back during a workout shows the confirmation and returns without calling super, so the
     * activity stays open until the user confirms.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果处在运动状态，则退出之前提醒
            if (checkState()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 如果正在运动中，提示确认后结束运动
     */
    private boolean checkState() {
        {
            // Workout type 7 uses the bicycle prompt; every other type uses the running prompt.
            int tip = R.string.exit_running_prompt;
            switch (this.athletics_type) {
                case 7:
                    tip = R.string.exit_bicycle_prompt;
                    break;
            }

            // 如果正在运动中，则提醒后退出
            if (bRunning) {
                new AlertDialog.Builder(RunningGMapActivity.this)
                        .setTitle(R.string.app_info)
                        .setMessage(tip)
                        .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                endRunning();
                            }
                        })
                        .setNegativeButton(R.string.action_cancel, null)
                        .show();

                return true;
            }
        }

        // Reached only when no workout runs, so the value is false and the back key is handled
        // normally.
        return bRunning;
    }

    /**
     * True only when the GPS provider is enabled; network-only location counts as off.
     */
    private boolean testGpsSettings() {
        LocationManager alm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads unit and weight, binds views and buttons, sets up the map and camera, asks to enable
     * GPS if it is off, starts location and registers the receiver; it must run after
     * setContentView because every view lookup depends on that layout.
     */
    private void init() {
        distanceUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
        weight = Float.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Weight", "60"));

        pts = new ArrayList<LatLng>();
        times = ((TextView) this.findViewById(R.id.start_walk_times));
        tvDistance = (TextView) this.findViewById(R.id.tvDistance);
        tvDistanceUnit = (TextView) this.findViewById(R.id.tvDistanceUnit);
        tvGpsSignal = (TextView) this.findViewById(R.id.tvGpsSignal);
        tvGpsSignal.setText(String.format(getResources().getString(R.string.running_gps_signal_fmt), getResources().getString(R.string.running_gps_signal_unknown)));
        tvPace = (TextView) this.findViewById(R.id.tvPace);
        tvPaceUnit = (TextView) this.findViewById(R.id.tvPaceUnit);
        tvRunningCalories = (TextView) this.findViewById(R.id.tvRunningCalories);

        switch (distanceUnit) { // 公制
            case 0:
                tvPaceUnit.setText(R.string.running_pace_km);
                tvDistanceUnit.setText(R.string.distance_unit_km);
                break;
            case 1: // 英制
                tvPaceUnit.setText(R.string.running_pace_mi);
                tvDistanceUnit.setText(R.string.distance_unit_mile);
                break;
        }

        ((LinearLayout) this.findViewById(R.id.llBack)).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The long-press handler and runnable are built before the touch listener that posts them.
        longPressHandle = new Handler();
        mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                isLongPress = true;
                llStartRunning.setVisibility(View.GONE);
                llEndRunningPanel.setVisibility(View.VISIBLE);

                if (calcDataThread != null) {
                    calcDataThread.interrupt();
                    calcDataThread = null;
                }
                calcDataHandler.removeCallbacksAndMessages(null);
                ivPauseRunningAnim.clearAnimation();
                ivPauseRunningAnim.setVisibility(View.INVISIBLE);
            }
        };
        ivPauseRunningAnim = (ImageView) this.findViewById(R.id.ivPauseRunningAnim);

        tvStartRunning = (TextView) this.findViewById(R.id.tvStartRunning);
        llStartRunning = (LinearLayout) this.findViewById(R.id.llStartRunning);
        llStartRunning.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // A tap starts a workout only when none is running; during a workout the same
                // button serves the long-press pause.
                if (!bRunning) doRunning(true);
            }
        });
        llStartRunning.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the click listener see the gesture; returning true on
                // ACTION_UP after a completed long press keeps that release from counting as a
                // click.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press starts the pause countdown only during a workout and when no
                        // press is already tracked; the indicator spins over the same 2000 ms and
                        // repeats once, and mLongPressRunnable clears it when it fires.
                        if (!hitTestLongPress && bRunning) {
                            longPressHandle.postDelayed(mLongPressRunnable, 2000);

                            ivPauseRunningAnim.setVisibility(View.VISIBLE);
                            RotateAnimation animation = new RotateAnimation(0, 360, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
                            LinearInterpolator lin = new LinearInterpolator();
                            animation.setInterpolator(lin);
                            animation.setRepeatCount(1);
                            animation.setFillAfter(true);
                            animation.setDuration(2000);
                            ivPauseRunningAnim.startAnimation(animation);
                        }

                        hitTestLongPress = true;

                        break;
                    case MotionEvent.ACTION_UP:
                        hitTestLongPress = false;
                        ivPauseRunningAnim.clearAnimation();
                        longPressHandle.removeCallbacks(mLongPressRunnable);

                        ivPauseRunningAnim.setVisibility(View.INVISIBLE);

                        if (isLongPress) {
                            return true;
                        }
                        isLongPress = false;
                        break;
                }
                return false;
            }
        });

        llEndRunningPanel = (LinearLayout) this.findViewById(R.id.llEndRunningPanel);

        llEndRunning = (LinearLayout) this.findViewById(R.id.llEndRunning);
        llEndRunning.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                endRunning();
            }
        });
        llContinueRunning = (LinearLayout) this.findViewById(R.id.llContinueRunning);
        // Resumes after a pause: restores the start button and restarts the tick if no tick thread
        // is set; running_totaltime continues from where it stopped.
        llContinueRunning.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                llStartRunning.setVisibility(View.VISIBLE);
                llEndRunningPanel.setVisibility(View.GONE);

                if (calcDataThread == null) {
                    calcDataThread = new Thread(secondTick);
                    calcDataThread.start();
                }
            }
        });


        // The map is taken synchronously with getMap and configured at once; getMapAsync only
        // leads to the empty onMapReady.
        gmapView = (MapFragment) getFragmentManager().findFragmentById(R.id.gmapView);
        mGoogleMap = gmapView.getMap();
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        gmapView.getMapAsync(this);

        // Centres the map at zoom 16 on the intent's start coordinates until the first fix moves
        // it.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
        mGoogleMap.moveCamera(cameraUpdate);

        // 如果GPS未开启则先开启GPS
        if (!testGpsSettings()) {
            // If GPS is off, OK opens location settings and falls back to general settings when no
            // activity handles that action; Cancel and a second failure do nothing.
            new AlertDialog.Builder(RunningGMapActivity.this)
                    .setTitle(R.string.app_access_gps_title)
                    .setMessage(R.string.app_access_gps_message)
                    .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent it = new Intent();
                            it.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(it);
                            } catch (ActivityNotFoundException ignored) {
                                // There's no Location settings, so jump to Settings.
                                try {
                                    it.setAction(android.provider.Settings.ACTION_SETTINGS);
                                    startActivity(it);
                                } catch (Exception e) {
                                    // 没有可用的设置页面
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 此处最终用户拒绝访问GPS
                        }
                    })
                    .show();
        }

        //百度SDK
        startLocation(true);
        // 注册广播，接收蓝牙服务返回的数据
        final IntentFilter filter = new IntentFilter();
        filter.addAction("8SPORT.ACTION_NOTIFY_SWITCH_SPORT_MODE_SUCCESS");
        filter.addAction("8SPORT.ACTION_NOTIFY_SWITCH_SPORT_MODE_ERROR");
        filter.addAction("8SPORT.ACTION_NOTIFY_SPORT_DATA");
        filter.addAction("8SPORT.ACTION_NOTIFY_LOCATION_DATA");
        filter.addAction("ACTION_NOTIFY_LOCATIONCLIENT_STATE");
        // Registered once per onCreate through init, matching the single unregisterReceiver in
        // onDestroy.
        registerReceiver(receiver, filter);
    }

    /**
     * Ends the workout, writes its totals to the history row and closes the screen. It is reached
     * from the exit prompt or the end panel, both available only while bRunning is true, so
     * running_id holds the id doRunning created.
     */
    protected void endRunning() {
        bRunning = false;
        llStartRunning.setVisibility(View.VISIBLE);
        llEndRunningPanel.setVisibility(View.GONE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ntime = sdf.format(new Date());
        llStartRunning.setBackgroundResource(R.drawable.btn_running_bg_small);
        tvStartRunning.setText(R.string.running_start);

        SysUtils.writeTxtToFile("\n============================ end gps running   ============================\n", "/8sport/logs/", "gps_running.log");
        String msg = String.format("start running at time: [%1$s]", ntime);
        Log.i("doRunning", msg);
        SysUtils.writeTxtToFile(msg, "/8sport/logs/", "gps_running.log");

        running_totalstep = steps;
        // Final calories are cut to an integer: 5000 m at weight 60 gives 5 * 60 *
        // RUNNINGCALORIEQUOTE truncated toward zero.
        running_totalcalories = (int) ((running_totaldistance / 1000.0) * weight * CommonAttributes.RUNNINGCALORIEQUOTE);
        if (running_totaldistance > 0) {
            // Pace in whole seconds per kilometre, e.g. 1500 s over 5000 m gives 300; with zero
            // distance it keeps the 0 set by doRunning.
            running_pace = (int) (running_totaltime * 1000L / running_totaldistance);
        }
        running_closed = 1;
        // Updates the row inserted by doRunning, marking it closed with 1.
        IBraceletplusSQLiteHelper.updateRunningHistoryKeyinfo(iBraceletplusHelper, running_id, athletics_type, running_totaltime, running_totaldistance, running_totalstep, running_totalcalories, running_pace, running_closed, macid, uid);

        // finish leads to onDestroy, which stops the tick and location.
        finish();
    }

    /**
     * Starts a workout when start is true and does nothing otherwise: it resets counters and
     * track, switches the button to its pause look, inserts an open history row and starts the
     * tick.
     */
    protected void doRunning(boolean start) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        String ntime = sdf.format(now);

        if (start) {
            running_totaltime = 0;
            running_totaldistance = 0;

            pts.clear();

            llStartRunning.setVisibility(View.VISIBLE);
            llEndRunningPanel.setVisibility(View.GONE);

            llStartRunning.setBackgroundResource(R.drawable.btn_running_bg_small_grey);
            tvStartRunning.setText(R.string.running_pause);

            SysUtils.writeTxtToFile("\n============================ start gps running ============================\n", "/8sport/logs/", "gps_running.log");
            String msg = String.format("start running at time: [%1$s]", ntime);
            Log.i("doRunning", msg);
            SysUtils.writeTxtToFile(msg, "/8sport/logs/", "gps_running.log");

            running_totaltime = 0;
            running_totaldistance = 0;
            running_exactdistance = 0;
            running_totalstep = 0;
            running_totalcalories = 0;
            running_pace = 0;
            running_closed = 0;
            // uid comes from stored running data and macid from the saved bracelet address, left
            // empty when that address is null.
            uid = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "userid", "");
            macid = "";
            BleDeviceItem bleDeviceItem = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
            if (bleDeviceItem.getBleDeviceAddress() != null)
                macid = bleDeviceItem.getBleDeviceAddress();
            // The start time in milliseconds becomes the workout id that joins this row, each
            // detail row from onReceiveLocationChange and the final update in endRunning.
            running_id = String.valueOf(now.getTime());
            IBraceletplusSQLiteHelper.insertRunningHistoryKeyinfo(iBraceletplusHelper, running_id, ntime, athletics_type, running_totaltime, running_totaldistance, running_totalstep, running_totalcalories, running_pace, running_closed, macid, uid);

            if (calcDataThread == null) {
                calcDataThread = new Thread(secondTick);
                calcDataThread.start();
            }

            // Set after the row exists, so fixes are written only once running_id has been
            // assigned.
            this.bRunning = start;
        }
    }

    /**
     * Builds the 20-byte bracelet frame for a sport mode and start flag, shows a loading dialog
     * that the receiver closes on the success or error broadcast, and hands the frame to
     * sendBleReq.
     */
    protected void startExcercise(int sports_mode, boolean start) {
        // 指令：0x94 0x11，运动模式，开始/停止标志，最后一字节为异或校验
        byte[] cmd = new byte[20];
        cmd[0] = (byte) 0x94;
        cmd[1] = 17;
        // Byte 2 takes the mode code from this table and bytes 3 to 5 stay 0; a mode outside 0 to
        // 5 leaves byte 2 at 0 as well.
        switch (sports_mode) {
            case 0:
                cmd[2] = 0x10;
                cmd[3] = 0;
                cmd[4] = 0;
                cmd[5] = 0;
                break;
            case 1:
                cmd[2] = 0x04;
                cmd[3] = 0;
                cmd[4] = 0;
                cmd[5] = 0;
                break;
            case 2:
                cmd[2] = 0x02;
                cmd[3] = 0;
                cmd[4] = 0;
                cmd[5] = 0;
                break;
            case 3:
                cmd[2] = 0x01;
                cmd[3] = 0;
                cmd[4] = 0;
                cmd[5] = 0;
                break;
            case 4:
                cmd[2] = 0x08;
                cmd[3] = 0;
                cmd[4] = 0;
                cmd[5] = 0;
                break;
            case 5:
                cmd[2] = (byte) 0x80;
                cmd[3] = 0;
                cmd[4] = 0;
                cmd[5] = 0;
                break;
        }

        if (start) {
            cmd[6] = 0x01;
        } else {
            cmd[6] = 0x00;
        }

        for (int ii = 7; ii < 19; ii++)
            cmd[ii] = 0;

        // The checksum XORs bytes 2 to 18: mode 1 with start gives 0x04 ^ 0x01 = 0x05 in byte 19,
        // and mode 5 with start gives 0x81.
        byte tmpData = 0;
        for (int j = 2; j < 19; j++) {
            tmpData ^= cmd[j];
        }
        cmd[19] = tmpData;

        // A new dialog is made on each call; the receiver acts on switch broadcasts only while
        // operatingDialog is set.
        operatingDialog = new LoadingDialog(this);
        operatingDialog.setTips(getResources().getString(R.string.action_switch_sport_mode_prepaire));
        operatingDialog.setCanceledOnTouchOutside(false);
        operatingDialog.show();

        // 发送蓝牙指令
        sendBleReq(cmd);
    }

    // support-v4 r7 takes each <fragment> for its own; the map is a platform fragment
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return "fragment".equals(name) ? super.onCreateView(null, name, context, attrs) : super.onCreateView(name, context, attrs);
    }

    /**
     * Nothing is done here because init already fetched the map with getMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

    }


    /**
     * Hooks the tap listeners to the chart and builds a dashed grid paint with 5 px dashes, 5 px
     * gaps and a 0.75 dp stroke.
     */
    private void initLineChart() {
        // 线型图表
        mLineChart.setOnEntryClickListener(lineEntryListener);
        mLineChart.setOnClickListener(lineClickListener);

        mLineGridPaint = new Paint();
        mLineGridPaint.setColor(getResources().getColor(R.color.line_grid));
        mLineGridPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        mLineGridPaint.setStyle(Paint.Style.STROKE);
        mLineGridPaint.setAntiAlias(true);
        mLineGridPaint.setStrokeWidth(Tools.fromDpToPx(.75f));
    }

    /**
     * Zeroes row 0 and all labels, rebuilds one smooth set of ten points, and shows it with the
     * current animation after reset clears the old data.
     */
    private void updateLineChart() {
        for (int i = 0; i < MAX_ITEM; i++) {
            lineValues[0][i] = 0;
        }

        Date today = new Date();
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("h a");

        for (int i = 0; i < MAX_ITEM; i++) {
            lineLabels[i] = "";
        }

        mLineChart.reset();

        LineSet set = new LineSet();
        for (int i = 0; i < MAX_ITEM; i++) set.addPoint(lineLabels[i], lineValues[0][i]);
        set
                .setDotsColor(getResources().getColor(R.color.line_dot))
                .setDotsRadius(Tools.fromDpToPx(5))
                .setDotsStrokeThickness(Tools.fromDpToPx(2))
                .setDotsStrokeColor(getResources().getColor(R.color.line))
                .setColor(getResources().getColor(R.color.line))
                .setThickness(Tools.fromDpToPx(3))
                .setSmooth(true);

        mLineChart.addData(set);

        // The y-axis top starts at 2 and becomes 1.5 times any value that exceeds the current top;
        // step is a fifth of it, at least 1. With all values 0 the axis runs 0 to 2 in steps of 1;
        // a single value of 10 gives 15 in steps of 3.
        int max = 2;
        for (int i = 0; i < MAX_ITEM; i++) {
            if (max < lineValues[0][i]) {
                max = (int) (lineValues[0][i] * 1.5);
            }
        }
        int step = max / 5;
        if (step < 1) {
            step = 1;
        }

        mLineChart.setBorderSpacing(Tools.fromDpToPx(4))
                .setXAxis(false)
                .setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYAxis(false)
                .setYLabels(AxisController.LabelPosition.OUTSIDE)
                .setAxisBorderValues(0, max, step)
                .show(getAnimation(true).setEndAction(mEnterEndAction));
    }

    /**
     * Handles one location fix: updates the signal label, drops zero coordinates, accepts or
     * rejects the fix with a distance and speed filter, and for accepted fixes stores the point
     * while running, redraws route and marker, and adds the segment to the shown distance.
     */
    private void onReceiveLocationChange(double latitude, double longitude,
                                         float direction, double altitude, int locType,
                                         int satelliteNumber, float radius, float speed) {
        this.latitude = latitude;
        this.longitude = longitude;

        // The radius decides the signal label: below 10 strong, below 25 medium, 25 or more weak.
        float send_radius = radius;

        // 显示GPS状态
        if (send_radius < 10) {
            tvGpsSignal.setText(String.format(getResources().getString(R.string.running_gps_signal_fmt), getResources().getString(R.string.running_gps_signal_strong)));
        } else if (send_radius < 25) {
            tvGpsSignal.setText(String.format(getResources().getString(R.string.running_gps_signal_fmt), getResources().getString(R.string.running_gps_signal_medium)));
        } else {
            tvGpsSignal.setText(String.format(getResources().getString(R.string.running_gps_signal_fmt), getResources().getString(R.string.running_gps_signal_weak)));
        }

        Log.i(TAG, String.format("location baidu sdk [%1$f, %2$f]", this.latitude, this.longitude));

        // A fix of exactly 0, 0 is ignored after the label update, though the fields above already
        // hold it.
        if (this.latitude == 0 && this.longitude == 0)
            return;

        LatLng pt = new LatLng(latitude, longitude);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String msg = String.format("receive gps at time: [%1$s], [%2$f, %3$f, %4$d, %5$f, %6$d, %7$f]",
                sdf.format(new Date()), pt.longitude, pt.latitude, locType,
                send_radius, satelliteNumber, speed);
        Log.i(TAG, msg);
        SysUtils.writeTxtToFile(msg, "/8sport/logs/", "gps_running.log");

        long timestamp = Calendar.getInstance().getTimeInMillis();
        boolean isAccept = false;
        double lastDistance = 0;
        int maxSpeed = 300;

        // These Baidu LatLng copies only feed DistanceUtil; the Google LatLng pt is what the map
        // and history use.
        com.baidu.mapapi.model.LatLng first_pt = new com.baidu.mapapi.model.LatLng(this.latitude, this.longitude);

        if (lastPt != null) {

            com.baidu.mapapi.model.LatLng second_pt = new com.baidu.mapapi.model.LatLng(lastPt.latitude, lastPt.longitude);

            double distance = DistanceUtil.getDistance(first_pt, second_pt);
            // Seconds are cut to whole numbers, so a 1.9 s gap counts as 1 s; a gap under one
            // second gives 0, the speed becomes infinite and the fix fails the test.
            long sub_time = (timestamp - lastTimestamp) / 1000; // 转换成秒

            // A fix needs at least 5 m from the last accepted point and at most 300 m per second:
            // 12 m after 2 s (6 m/s) passes, while 3 m is dropped as too close.
            if (distance >= 5 && ((distance / sub_time) <= maxSpeed)) {
                lastDistance = distance;
                isAccept = true;
            }
        } else {
            // With no reference point, a fix is accepted only when its radius is below 25.
            if (send_radius < 25) {
                isAccept = true;
            }
        }

        if (isAccept) {
            // Detail rows are written only during a workout and carry running_id to link them to
            // the history row.
            if (bRunning) {
                IBraceletplusSQLiteHelper.insertRunningHistoryDetailinfo(iBraceletplusHelper, running_id, pt.latitude, pt.longitude, direction, altitude, locType, radius, satelliteNumber, speed, uid, macid);
            }

            pts.add(pt);

            // clear removes the previous line and marker, so the whole route and a single marker
            // are drawn anew each time.
            mGoogleMap.clear();
            // The polyline needs at least two points and is drawn only up to 20000 points.
            if (pts.size() >= 2 && pts.size() <= 20000) {
                PolylineOptions ooPolyline = new PolylineOptions().addAll(pts)
                        .color(getResources().getColor(R.color.map_route_color))
                        .width(pathWidth);

                mGoogleMap.addPolyline(ooPolyline);
            }

            // The accepted fix becomes the reference for the next filter test.
            lastPt = pt;
            lastTimestamp = timestamp;

            Log.i(TAG, String.format("accept location baidu sdk [%1$f, %2$f]", this.latitude, this.longitude));

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(pt, 16);
            mGoogleMap.moveCamera(cameraUpdate);

            BitmapDescriptor bdA = BitmapDescriptorFactory
                    .fromResource(R.drawable.running_geo);
            MarkerOptions ooA = new MarkerOptions().position(pt).icon(bdA);
            mGoogleMap.addMarker(ooA);

            // 显示总里程
            if (!isAccept || lastDistance >= 5) {
                // Inside this branch the fix was accepted, so the total grows only when a segment
                // of 5 m or more was measured, and a first point adds nothing. A total of 1234 m
                // shows as "1.23" in metric.
                running_exactdistance += lastDistance;
                running_totaldistance = (int) running_exactdistance;
                switch (distanceUnit) { // 公制
                    case 0:
                        tvDistance.setText(distanceFmt.format(running_totaldistance * 1.0 / 1000.0));
                        break;
                    case 1: // 英制
                        tvDistance.setText(distanceFmt.format(running_totaldistance * CommonAttributes.KM2MILE * 1.0 / 1000.0));
                        break;
                }
            }
        } else if (lastPt == null) { // 没有初始点时，定位信号不好
            // 一开始就显示最佳位置
            mGoogleMap.clear();

            // A poor first fix still moves the camera and marker so the position is visible, but
            // it is not added to the route or kept as a reference.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(pt, 16);
            mGoogleMap.moveCamera(cameraUpdate);

            BitmapDescriptor bdA = BitmapDescriptorFactory
                    .fromResource(R.drawable.running_geo);
            MarkerOptions ooA = new MarkerOptions().position(pt).icon(bdA);
            mGoogleMap.addMarker(ooA);
            return;
        } else {
            // 距离过近或速度过快的点直接丢弃
            return;
        }

        if (!bRunning) {
            // 不处在运动状态则，清除所有坐标点
            pts.clear();
            // Outside a workout the track and reference are dropped after every fix, so each fix
            // is judged as a first point and no route line is drawn.
            lastPt = null;
        }
    }
}

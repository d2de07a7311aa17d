/*
 * Runs one guided workout against a BLE band: the "sport_mode" extra picks the animation, texts
 * and units, and the play button sends a 20-byte START or STOP command through sendBleReq. The
 * band answers with broadcasts; a success reply flips bStart and starts or stops a once-per-second
 * tick on calcDataHandler, while sport-data broadcasts reach the same handler as what=2 messages.
 * The handler keeps elapsed seconds, the latest count and a five-tick window from which it derives
 * the speed shown. Stopping or leaving a running session writes a history row. A line chart with a
 * tap tooltip is kept from static animation settings.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.animation.Animation;
import com.db.chart.view.animation.easing.BaseEasingMethod;
import com.lanratra.ibraceletplus.sport8.BleDeviceItem;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.DateUtil;
import com.lanratra.ibraceletplus.sport8.utils.LoadingDialog;
import com.lanratra.ibraceletplus.sport8.utils.WorkoutItem;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public class SportActivity extends BleFragmentActivity {
	private String TAG = "SportActivity";

	/**
	 * True while a session runs; it changes only on a success broadcast, not when a command is
	 * sent, so the play button and back handling act on the band's confirmed state.
	 */
	private boolean bStart = false;
	/**
	 * Elapsed seconds of the session: reset to 0 on START and raised by one per tick; it is the
	 * time passed to saveSportHistory.
	 */
	private long count = 0;
	/**
	 * Gates the per-second work in the what=1 branch; it starts true and no code in this class
	 * sets it otherwise.
	 */
	private boolean flag = true;
	private TextView times;
	/**
	 * Number of chart points; lineLabels and each row of lineValues have this length.
	 */
	private static final int MAX_ITEM = 10;

	private static final int LINE_MIN = 0;

	/**
	 * Divisor for the y-axis step: updateLineChart uses maxValue / LINE_MAX, giving about five
	 * grid intervals.
	 */
	private static final int LINE_MAX = 5;

	private static final String[] lineLabels = new String[MAX_ITEM];

	/**
	 * Two rows of chart values; updateLineChart fills and draws row 0, and showLineTooltip reads
	 * the row given by the tapped set index.
	 */
	private static final float[][] lineValues = new float[][] {
			new float[MAX_ITEM], new float[MAX_ITEM] };

	private static final int[] beginOrder = new int[] { 0, 1, 2, 3, 4, 5, 6 };

	private static final int[] middleOrder = new int[] { 3, 2, 4, 1, 5, 0, 6 };

	private static final int[] endOrder = new int[] { 6, 5, 4, 3, 2, 1, 0 };

	/**
	 * Settings for the next chart animation; getAnimation(true) reads the mCurr* fields and
	 * mExitEndAction copies them into the mOld* fields.
	 */
	private static BaseEasingMethod mCurrEasing;

	private static float mCurrOverlapFactor;

	private static int[] mCurrOverlapOrder;

	private static float mCurrStartX;

	private static float mCurrStartY;

	private static int mCurrAlpha;

	/**
	 * Previous animation settings, read by getAnimation(false).
	 */
	private static BaseEasingMethod mOldEasing;

	private static float mOldOverlapFactor;

	private static int[] mOldOverlapOrder;

	private static float mOldStartX;

	private static float mOldStartY;

	private static int mOldAlpha;

	/**
	 * Static, so every instance of this activity shares it; initLineChart and updateLineChart need
	 * it non-null.
	 */
	private static com.db.chart.view.LineChartView mLineChart;

	private static ImageButton mOrderBtn;

	private static ImageButton mEaseBtn;

	private static ImageButton mAlphaBtn;

	private static ImageButton mEnterBtn;

	private static ImageButton mPlayBtn;

	/**
	 * The one tooltip on the chart, or null when none is shown; lineEntryListener uses this null
	 * check to choose between showing and swapping.
	 */
	private TextView mLineTooltip;

	private Paint mLineGridPaint;

	/**
	 * Tapping a point opens a tooltip; tapping while one is open closes it, and because a real
	 * entry index is passed, dismissLineTooltip then opens one on the new point.
	 */
	private final OnEntryClickListener lineEntryListener = new OnEntryClickListener() {
		@Override
		public void onClick(int setIndex, int entryIndex, Rect rect) {
			if (mLineTooltip == null)
				showLineTooltip(setIndex, entryIndex, rect);
			else
				dismissLineTooltip(setIndex, entryIndex, rect);
		}
	};

	/**
	 * Tapping the chart away from a point closes any tooltip; the -1 index tells
	 * dismissLineTooltip not to open another.
	 */
	private final View.OnClickListener lineClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mLineTooltip != null)
				dismissLineTooltip(-1, -1, null);
		}
	};

	private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(1.5f);

	private final TimeInterpolator exitInterpolator = new AccelerateInterpolator();

	private final Runnable mEnterEndAction = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * After an exit animation ends, waits 500 ms on mHandler, then copies the current animation
	 * settings into the old ones and redraws the chart, so a later getAnimation(false) replays the
	 * same settings.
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
	 * Builds a chart Animation from the mCurr* settings when newAnim is true, else from the mOld*
	 * ones; alpha, easing, overlap factor and order, and start point are passed as they are.
	 */
	private Animation getAnimation(boolean newAnim) {
		Animation anim;
		if (newAnim) {
			anim = new Animation().setAlpha(mCurrAlpha).setEasing(mCurrEasing)
					.setOverlap(mCurrOverlapFactor, mCurrOverlapOrder)
					.setStartPoint(mCurrStartX, mCurrStartY);
		} else {
			anim = new Animation().setAlpha(mOldAlpha).setEasing(mOldEasing)
					.setOverlap(mOldOverlapFactor, mOldOverlapOrder)
					.setStartPoint(mOldStartX, mOldStartY);
		}

		return anim;
	}

	/**
	 * Latest sport count, set from what=2 messages after the first one; saved as steps and turned
	 * into distance in treadmill and swimming modes.
	 */
	protected int steps;// 当前运动计数
	/**
	 * Value of steps at the previous tick; the tick takes steps - lastCount as the count gained in
	 * that second.
	 */
	protected int lastCount = 0;// 上一次note中运动步数
	/**
	 * Count per minute from the five-tick window; treadmill and swimming turn it into distance per
	 * hour for display.
	 */
	protected int speed = 0;// 运动速度（包括跑步速度、游泳速度）
	private Handler mHandler;
	/**
	 * Mode from the launching intent; values 1 to 5 match the SPORT_MODE_* constants, and other
	 * values leave the mode texts and image unset.
	 */
	private int sport_mode;
	private TextView tvSportCount;
	// 运动模式运动图片
	private ImageView ivSportMode;
	// 运动速度
	private TextView tvSportSpeed;
	// 开始运动/结束运动
	private TextView tvSportPlay;
	// 运动类型
	private TextView tvSportType;
	// 运动好处
	private TextView tvSportBenefit;
	// 运动细节
	private TextView tvSportMoves;
	// 运动总数标题
	private TextView tvSportCountTitle;
	// 运动速度标题
	private TextView tvSportSpeedTitle;

	/**
	 * Mode values as read from the "sport_mode" extra; startExcercise maps each one to its own
	 * mode byte in the command.
	 */
	protected static final int SPORT_MODE_JUMPING_ROPE = 0x01;
	protected static final int SPORT_MODE_JUMPING_JACK = 0x02;
	protected static final int SPORT_MODE_SIT_UP = 0x03;
	protected static final int SPORT_MODE_TREADMILL = 0x4;
	protected static final int SPORT_MODE_SWIMMING = 0x05;

	// 开始后首次返回的运动计数只显示，不计入步数
	private boolean firstStepCount = true;
	/**
	 * Frame animation taken from ivSportMode's drawable; it starts on a confirmed START, stops on
	 * a confirmed STOP, and each tick runs it only while speed is above 0.
	 */
	private AnimationDrawable animationDrawable;
	private int index = 0;

	/**
	 * Sliding window of per-second count gains with timestamps; once it holds five items it yields
	 * a speed and drops its oldest, so after the fifth tick it moves between four and five items.
	 */
	private Queue<WorkoutItem> queueWorkoutItem = new LinkedList<WorkoutItem>();

	/**
	 * Dialog shown while a START or STOP command waits for its reply; the receiver acts on replies
	 * only while this is non-null.
	 */
	private LoadingDialog operatingDialog;

	/**
	 * Offset added to raw counts in the what=2 branch; it is set to 0 on START and on the first
	 * count.
	 */
	private int stpesstart = 0;
	private float distance = 0;
	private float heat = 0;
	private double dCurBatteryProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bStopService = false;
		Bundle extras = this.getIntent().getExtras();
		// Read before init, which picks texts, animation and units by this mode; an absent key
		// gives 0, which matches no SPORT_MODE_* case there.
		sport_mode = extras.getInt("sport_mode");
		setContentView(R.layout.activity_sport);

		init();
	}

	@Override
	protected void onDestroy() {
		// Stops the repeating tick before teardown, so secondTick does not keep reposting itself
		// to the handler after the activity is gone.
		calcDataHandler.removeCallbacks(secondTick);
		if (calcDataThread != null) {
			calcDataThread.interrupt();
			calcDataThread = null;
		}
		// Pairs with registerReceiver at the end of init.
		unregisterReceiver(receiver);

		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a session runs, checkState shows the exit prompt and the key is not passed to
		// super, so the activity stays open until the user confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (checkState())
				return false;
		} else
			return super.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns bStart; when true it has also shown a dialog whose OK saves the session, sends STOP
	 * and finishes at once, without waiting for the band's reply.
	 */
	private boolean checkState() {
		// 计算过程开始
		if (bStart) {
			new AlertDialog.Builder(SportActivity.this)
					.setTitle(R.string.app_info)
					.setMessage(
							getResources().getString(
									R.string.action_switch_sport_mode_exit_prompt))
					.setPositiveButton(R.string.action_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (sport_mode) {
									case SPORT_MODE_JUMPING_ROPE:
									case SPORT_MODE_JUMPING_JACK:
									case SPORT_MODE_SIT_UP:
										// Count modes save elapsed seconds and the count, with
										// distance and speed left 0.
										saveSportHistory(count, 0, steps, 0, 0,
												1);
										break;
									case SPORT_MODE_TREADMILL:
									case SPORT_MODE_SWIMMING:
										// calcDistance is given the count, and its result is saved
										// as distance along with the last window speed.
										int distance = calcDistance(steps);
										saveSportHistory(count, distance,
												steps, 0, speed, 1);
										break;
									default:
										break;
									}
									startExcercise(sport_mode, false);

									finish();
								}
							}).setNegativeButton(R.string.action_cancel, null)
					.show();
		}

		return bStart;
	}

	/**
	 * Stores one history row: the id is the current time in milliseconds as text, the date is
	 * formatted as yyyy-MM-dd HH:mm:ss, and the device address falls back to an empty string when
	 * none is stored. Every call in this class passes status 1 and calorie 0.
	 */
	protected void saveSportHistory(long time, int distance, int steps,
			int calorie, int speed, int status) {
		String userid = IBraceletplusSQLiteHelper.getRunningData(
				iBraceletplusHelper, "userid", "");
		String bde = "";
		BleDeviceItem bleDeviceItem = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
		if (bleDeviceItem.getBleDeviceAddress() != null) {
			bde = bleDeviceItem.getBleDeviceAddress();
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String dateTime = simpleDateFormat.format(date);
		String id = String.valueOf(date.getTime());
		IBraceletplusSQLiteHelper
				.insertRunningHistoryKeyinfo(iBraceletplusHelper, id, dateTime,
						sport_mode, time, distance, steps, calorie, speed,
						status, bde, userid);
	}

	/**
	 * Binds the views, fills the mode's texts, wires the play button and registers the receiver;
	 * onCreate calls it after setContentView, because findViewById needs the layout.
	 */
	private void init() {
		LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When a session runs, checkState has shown the prompt and this click does nothing
				// more.
				if (checkState())
					return;
				finish();
			}
		});

		tvSportCount = (TextView) findViewById(R.id.tvSportCount);
		ivSportMode = (ImageView) findViewById(R.id.ivSportMode);
		tvSportSpeed = (TextView) findViewById(R.id.tvSportSpeed);
		times = (TextView) findViewById(R.id.start_walk_times);
		tvSportType = (TextView) findViewById(R.id.tvSportType);
		tvSportBenefit = (TextView) findViewById(R.id.tvSportBenefit);
		tvSportMoves = (TextView) findViewById(R.id.tvSportMoves);
		tvSportCountTitle = (TextView) findViewById(R.id.tvSportCountTitle);
		tvSportSpeedTitle = (TextView) findViewById(R.id.tvSportSpeedTitle);

		switch (sport_mode) {
		case SPORT_MODE_JUMPING_ROPE:
			ivSportMode.setImageResource(R.anim.anim_jumprope);
			this.tvSportType.setText(R.string.sport_mode_jumping_rope);
			this.tvSportBenefit
					.setText(R.string.sport_mode_jumping_rope_benefit);
			this.tvSportMoves.setText(R.string.sport_mode_jumping_rope_moves);
			tvSportCountTitle.setText(R.string.sport_total_data_count);
			tvSportSpeedTitle.setText(R.string.sport_speed_data_minute);
			break;
		case SPORT_MODE_JUMPING_JACK:
			ivSportMode.setImageResource(R.anim.anim_jumpjack);
			this.tvSportType.setText(R.string.sport_mode_jumping_jack);
			this.tvSportBenefit
					.setText(R.string.sport_mode_jumping_jack_benefit);
			this.tvSportMoves.setText(R.string.sport_mode_jumping_jack_moves);
			tvSportCountTitle.setText(R.string.sport_total_data_count);
			tvSportSpeedTitle.setText(R.string.sport_speed_data_minute);
			break;
		case SPORT_MODE_SIT_UP:
			ivSportMode.setImageResource(R.anim.anim_situp);
			this.tvSportType.setText(R.string.sport_mode_sit_up);
			this.tvSportBenefit.setText(R.string.sport_mode_sit_up_benefit);
			this.tvSportMoves.setText(R.string.sport_mode_sit_up_moves);
			tvSportCountTitle.setText(R.string.sport_total_data_count);
			tvSportSpeedTitle.setText(R.string.sport_speed_data_minute);
			break;
		case SPORT_MODE_TREADMILL:
			ivSportMode.setImageResource(R.anim.anim_treadmill);
			this.tvSportType.setText(R.string.sport_mode_treadmill);
			this.tvSportBenefit.setText(R.string.sport_mode_treadmill_benefit);
			this.tvSportMoves.setText(R.string.sport_mode_treadmill_moves);

			String suffix = "";
			String distanceUnitStr = IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper, "DistanceUnit", "0");
			// DistanceUnit "0" selects km and "1" miles; other numbers leave the suffix empty, and
			// non-numeric text makes Integer.valueOf throw NumberFormatException.
			int distanceUnit = Integer.valueOf(distanceUnitStr);
			switch (distanceUnit) {
			case 0:
				suffix = getResources().getString(
						R.string.distance_unit_km);
				break;
			case 1:
				suffix = getResources().getString(
						R.string.distance_unit_mile);
				break;
			}
			// The count title is the distance label followed by the unit in parentheses, while the
			// speed title formats the unit into the sport_speed_data_hour string.
			String title = String.format("%1$s(%2$s)", getResources().getString(R.string.sport_total_data_distance), suffix);
			tvSportCountTitle.setText(title);
			title = String.format(getResources().getString(R.string.sport_speed_data_hour), suffix);
			tvSportSpeedTitle.setText(title);
			// Distance modes start with two-decimal zeros to match the formatted values shown
			// later.
			tvSportCount.setText("0.00");
			tvSportSpeed.setText("0.00");
			break;
		case SPORT_MODE_SWIMMING:
			ivSportMode.setImageResource(R.anim.anim_swimming);
			this.tvSportType.setText(R.string.sport_mode_swimming);
			this.tvSportBenefit.setText(R.string.sport_mode_swimming_benefit);
			this.tvSportMoves.setText(R.string.sport_mode_swimming_moves);

			// Reuses the locals declared in the treadmill case, since all cases of one switch
			// share a scope.
			suffix = "";
			distanceUnitStr = IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper, "DistanceUnit", "0");
			distanceUnit = Integer.valueOf(distanceUnitStr);
			switch (distanceUnit) {
			case 0:
				suffix = getResources().getString(
						R.string.distance_unit_km);
				break;
			case 1:
				suffix = getResources().getString(
						R.string.distance_unit_mile);
				break;
			}
			title = String.format("%1$s(%2$s)", getResources().getString(R.string.sport_total_data_distance), suffix);
			tvSportCountTitle.setText(title);
			title = String.format(getResources().getString(R.string.sport_speed_data_hour), suffix);
			tvSportSpeedTitle.setText(title);
			tvSportCount.setText("0.00");
			tvSportSpeed.setText("0.00");
			break;
		default:
			break;
		}

		// The cast needs the mode's image to be an AnimationDrawable; it stays stopped until a
		// session starts.
		animationDrawable = (AnimationDrawable) ivSportMode.getDrawable();
		animationDrawable.stop();

		calcDataHandler.post(calcDataThread);

		tvSportPlay = (TextView) findViewById(R.id.tvSportPlay);
		tvSportPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When running, saves the session and sends STOP; bStart itself changes only when
				// the success broadcast arrives.
				if (bStart) {
					switch (sport_mode) {
					case SPORT_MODE_JUMPING_ROPE:
					case SPORT_MODE_JUMPING_JACK:
					case SPORT_MODE_SIT_UP:
						// Unlike the exit prompt, count modes here save the last window speed too.
						saveSportHistory(count, 0, steps, 0, speed, 1);
						break;
					case SPORT_MODE_TREADMILL:
					case SPORT_MODE_SWIMMING:
						int distance = calcDistance(steps);
						saveSportHistory(count, distance, steps, 0, speed, 1);
						break;
					default:
						break;
					}
					startExcercise(sport_mode, false);
				} else {
					// Clears the previous session's totals and speed window before START, so the
					// new session's ticks begin from zero.
					speed = 0;
					steps = 0;
					count = 0;
					firstStepCount = true;
					stpesstart = steps;
					queueWorkoutItem.clear();
					times.setText(DateUtil.getTime(count));
					DecimalFormat df = null;
					switch (sport_mode) {
					case SPORT_MODE_JUMPING_ROPE:
					case SPORT_MODE_JUMPING_JACK:
					case SPORT_MODE_SIT_UP:
						tvSportSpeed.setText(String.valueOf(speed));
						tvSportCount.setText(String.valueOf(count));
						break;
					case SPORT_MODE_TREADMILL:
					case SPORT_MODE_SWIMMING:
						// Shows "0.00", since count and speed are both 0 here.
						df = new DecimalFormat(",##0.00");
						tvSportSpeed.setText(df.format(speed));
						tvSportCount.setText(df.format(count));
						break;
					default:
						break;
					}
					startExcercise(sport_mode, true);
				}
			}
		});

		// These three actions carry the band's replies: mode-switch success, mode-switch error,
		// and live sport counts.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("8SPORT.ACTION_NOTIFY_SWITCH_SPORT_MODE_SUCCESS");
		intentFilter
				.addAction("8SPORT.ACTION_NOTIFY_SWITCH_SPORT_MODE_ERROR");
		intentFilter.addAction("8SPORT.ACTION_NOTIFY_SPORT_DATA");
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Bytes 0 and 1 are a fixed header, byte 2 the mode code and byte 6 is 1 for START or 0 for
	 * STOP. A waiting dialog is shown before sending, and the receiver closes it on the reply.
	 */
	protected void startExcercise(int sport_mode, boolean flag) {
		byte[] command = new byte[20];
		command[0] = (byte) 0x94;
		command[1] = (byte) 0x11;
		switch (sport_mode) {
		// Case 0 has its own code, 0x10, though it matches no SPORT_MODE_* constant; values other
		// than 0 to 5 leave byte 2 at 0.
		case 0:
			command[2] = (byte) 0x10;
			command[3] = 0;
			command[4] = 0;
			command[5] = 0;
			break;
		case SportActivity.SPORT_MODE_JUMPING_ROPE:
			command[2] = (byte) 0x04;
			command[3] = 0;
			command[4] = 0;
			command[5] = 0;
			break;
		case SportActivity.SPORT_MODE_JUMPING_JACK:
			command[2] = (byte) 0x02;
			command[3] = 0;
			command[4] = 0;
			command[5] = 0;
			break;
		case SportActivity.SPORT_MODE_SIT_UP:
			command[2] = (byte) 0x01;
			command[3] = 0;
			command[4] = 0;
			command[5] = 0;
			break;
		case SportActivity.SPORT_MODE_TREADMILL:
			command[2] = (byte) 0x08;
			command[3] = 0;
			command[4] = 0;
			command[5] = 0;
			break;
		case SportActivity.SPORT_MODE_SWIMMING:
			command[2] = (byte) 0x80;
			command[3] = 0;
			command[4] = 0;
			command[5] = 0;
			break;
		default:
			break;
		}

		// START or STOP
		if (flag) {
			command[6] = 1;
		} else {
			command[6] = 0;
		}

		for (int i = 7; i < 19; ++i) {
			command[i] = 0;
		}

		// 校验字节：第2至18字节的异或
		byte xorResult = 0;
		// For jumping rope START only byte 2 (0x04) and byte 6 (1) are non-zero, so the checksum
		// is 0x04 ^ 0x01 = 0x05.
		for (int j = 2; j < 19; ++j) {
			xorResult ^= command[j];
		}
		command[19] = xorResult;

		// A new dialog is made for each command, and the receiver dismisses whichever was shown
		// last.
		operatingDialog = new LoadingDialog(SportActivity.this);
		operatingDialog.setTips(getResources().getString(R.string.action_switch_sport_mode_prepaire));
		operatingDialog.setCanceledOnTouchOutside(false);
		operatingDialog.show();

		sendBleReq(command);
	}

	/**
	 * Attaches both tap listeners and prepares a dashed grid paint: 5 px dashes with 5 px gaps and
	 * a 0.75 dp stroke.
	 */
	private void initLineChart() {
		mLineChart.setOnEntryClickListener(lineEntryListener);
		mLineChart.setOnClickListener(lineClickListener);

		mLineGridPaint = new Paint();
		mLineGridPaint.setColor(getResources().getColor(R.color.line_grid));
		mLineGridPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
		mLineGridPaint.setStyle(Paint.Style.STROKE);
		mLineGridPaint.setAntiAlias(true);
		mLineGridPaint.setStrokeWidth(Tools.fromDpToPx(.75f));
	}

	/**
	 * Clears chart values and labels, then rebuilds one smooth line set from lineValues[0] and
	 * shows it with the current animation settings.
	 */
	private void updateLineChart() {
		for (int i = 0; i < MAX_ITEM; i++) {
			lineValues[0][i] = 0;
		}
		new Date();
		Calendar.getInstance();
		new SimpleDateFormat("h a");
		for (int i = 0; i < MAX_ITEM; i++) {
			lineLabels[i] = "";
		}

		mLineChart.reset();

		LineSet dataSet = new LineSet(lineLabels, lineValues[0]);
		dataSet.setDotsColor(getResources().getColor(R.color.line_dot))
				.setDotsRadius(Tools.fromDpToPx(5))
				.setDotsStrokeThickness(Tools.fromDpToPx(2))
				.setDotsStrokeColor(getResources().getColor(R.color.line))
				.setColor(getResources().getColor(R.color.line))
				.setThickness(Tools.fromDpToPx(3))
				.setSmooth(true);
		mLineChart.addData(dataSet);

		// 纵轴上限取最大值的1.5倍，最小为2
		int maxValue = 2;
		// The limit becomes 1.5 times a value, truncated, only when that value exceeds the current
		// limit; values 3 then 4 give 4 (from 4.5), and 4 is not above 4, so it stays 4. Because
		// every value was just zeroed, the limit here stays 2.
		for (int i = 0; i < MAX_ITEM; i++) {
			if (maxValue < lineValues[0][i]) {
				maxValue = (int) (lineValues[0][i] * 1.5);
			}
		}
		// A limit of 15 gives a step of 3; the default 2 gives 0, which is raised to 1 so the axis
		// has a positive step.
		int step = maxValue / LINE_MAX;
		if (step < 1) {
			step = 1;
		}

		// show starts the enter animation built from the mCurr* settings, and mEnterEndAction runs
		// when it ends.
		mLineChart.setBorderSpacing(Tools.fromDpToPx(4))
				.setXAxis(false)
				.setXLabels(AxisController.LabelPosition.OUTSIDE)
				.setYAxis(false)
				.setYLabels(AxisController.LabelPosition.OUTSIDE)
				.setAxisBorderValues(0, maxValue, step)
				.show(getAnimation(true).setEndAction(mEnterEndAction));
	}

	/**
	 * Inflates a 35 dp square tooltip centred on the tapped point and adds it to the chart; the
	 * value is cut to an int, so 7.9 shows as 7.
	 */
	@SuppressLint("NewApi")
	private void showLineTooltip(int setIndex, int entryIndex, Rect rect) {
		mLineTooltip = (TextView) getLayoutInflater().inflate(R.layout.circular_tooltip, null);
		mLineTooltip.setText(Integer.toString((int) lineValues[setIndex][entryIndex]));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) Tools.fromDpToPx(35), (int) Tools.fromDpToPx(35));
		layoutParams.leftMargin = rect.centerX() - layoutParams.width / 2;
		layoutParams.topMargin = rect.centerY() - layoutParams.height / 2;
		mLineTooltip.setLayoutParams(layoutParams);

		// On API 12 and later the tooltip grows from zero scale and transparency to full size over
		// 150 ms while turning a full circle; older versions show it at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			mLineTooltip.setPivotX(layoutParams.width / 2);
			mLineTooltip.setPivotY(layoutParams.height / 2);
			mLineTooltip.setAlpha(0);
			mLineTooltip.setScaleX(0);
			mLineTooltip.setScaleY(0);
			mLineTooltip.animate().setDuration(150).alpha(1).scaleX(1).scaleY(1).rotation(360)
					.setInterpolator(enterInterpolator);
		}

		mLineChart.addView(mLineTooltip);
	}

	/**
	 * Removes the tooltip and clears mLineTooltip, then opens one on entryIndex unless it is -1,
	 * so one tap swaps tooltips. On API 16 and later this waits for a 100 ms shrink-and-fade,
	 * since withEndAction exists only there.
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
							if (entryIndex != -1)
								showLineTooltip(setIndex, entryIndex, rect);
						}
					});
		} else {
			mLineChart.removeView(mLineTooltip);
			mLineTooltip = null;
			if (entryIndex != -1)
				showLineTooltip(setIndex, entryIndex, rect);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler calcDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is the once-per-second tick from secondTick. It advances the elapsed time
			// and keeps the speed window. Message 2 carries a raw sport count from the band
			// broadcast.
			if (msg.what == 1) {
				if (flag) {
					count++;
					times.setText(DateUtil.getTime(count));
					// Count gained since the previous tick; a drop, as after a reset of steps, is
					// clamped to 0 instead of counting negative.
					int checkSteps = steps - lastCount;
					if (checkSteps < 0) {
						checkSteps = 0;
					}

					WorkoutItem item = new WorkoutItem();
					item.setCount(checkSteps);
					item.setTimestamp(System.currentTimeMillis());
					queueWorkoutItem.offer(item);
					Log.i("start workout", String.format("cur delta steps: [%1$03d]",
							checkSteps));
					// Speed is computed only once five samples exist: timeDelta is whole seconds
					// from oldest to newest sample and avg the mean gap. Counts 2, 3, 2, 3, 2
					// spread over 4 s give total 12, avg 4 / 4 = 1.0, speed = 12 * 60 / (5 * 1.0)
					// = 144 per minute.
					if (queueWorkoutItem.size() >= 5) {
						int countTotal = 0;
						for (WorkoutItem entity : queueWorkoutItem) {
							Log.w("start workout",
									"Quene item value: "
											+ String.valueOf((entity
													.getCount())));
							countTotal += entity.getCount();
						}
						Object[] items = queueWorkoutItem.toArray();
						long timeDelta = (((WorkoutItem) items[queueWorkoutItem
								.size() - 1]).getTimestamp() - ((WorkoutItem) items[0])
								.getTimestamp()) / 1000;
						float avg = timeDelta * 1.0f / (queueWorkoutItem
								.size() - 1);
						speed = (int) (countTotal * 60 / (queueWorkoutItem
								.size() * avg));
						Log.e("start workout",
								String.format(
										"delta steps: [%1$03d], passed second: [%2$02d], per times second: [%3$f]",
										countTotal, timeDelta, avg));
						String strSpeed = "";
						DecimalFormat df = null;
						switch (sport_mode) {
						case SPORT_MODE_JUMPING_ROPE:
						case SPORT_MODE_JUMPING_JACK:
						case SPORT_MODE_SIT_UP:
							strSpeed += speed;
							break;
						case SPORT_MODE_TREADMILL:
						case SPORT_MODE_SWIMMING:
							// speed is per minute, so speed * 60 is the count for one hour; the
							// distance from calcDistance is shown divided by 1000, times KM2MILE
							// when DistanceUnit is 1. Other unit values leave the speed text
							// empty.
							int distance = calcDistance(speed * 60);
							df = new DecimalFormat(",###");

							String distanceUnitStr = IBraceletplusSQLiteHelper.getRunningData(
									iBraceletplusHelper, "DistanceUnit", "0");
							int distanceUnit = Integer.valueOf(distanceUnitStr);
							switch (distanceUnit) {
							case 0:
								df.applyPattern(",##0.00");
								strSpeed = df.format(distance / 1000.0);
								break;
							case 1:
								df.applyPattern(",##0.00");
								strSpeed = df.format(distance
										* CommonAttributes.KM2MILE / 1000.0);
								break;
							}
							break;
						default:
							break;
						}
						tvSportSpeed.setText(strSpeed);

						// Dropping the oldest sample leaves four, so the next tick again has five
						// and the speed refreshes every second.
						queueWorkoutItem.poll();
					}
					// Must follow the delta above, so the next tick measures only counts that
					// arrive after this one.
					lastCount = steps;
					if (speed > 0)
						animationDrawable.start();
					else
						animationDrawable.stop();
				}
			} else if (msg.what == 2) {
				// The receiver always boxes an int into msg.obj, so this cast holds for the
				// messages it sends.
				int sportCount = (Integer) msg.obj;
				// Also zeroes lastCount and stpesstart but leaves steps as it was, 0 after START,
				// so this first count never enters the speed window.
				if (firstStepCount) {
					firstStepCount = false;
					stpesstart = 0;
					lastCount = 0;
					String strSportCount = "";
					DecimalFormat df = null;
					switch (sport_mode) {
					case SPORT_MODE_JUMPING_ROPE:
					case SPORT_MODE_JUMPING_JACK:
					case SPORT_MODE_SIT_UP:
						strSportCount = String.valueOf(sportCount);
						tvSportCount.setText(strSportCount);
						break;
					case SPORT_MODE_TREADMILL:
					case SPORT_MODE_SWIMMING:
						// Distance comes from the raw count here, since steps has not been set
						// yet.
						int distance = calcDistance(sportCount);
						df = new DecimalFormat(",###");
						String distanceUnit;
						String distanceUnitStr = IBraceletplusSQLiteHelper.getRunningData(
								iBraceletplusHelper, "DistanceUnit", "0");
						int value = Integer.valueOf(distanceUnitStr);
						switch (value) {
						case 0:
							distanceUnit = getResources().getString(
									R.string.distance_unit_km);
							df.applyPattern(",##0.00");
							strSportCount = df.format(distance / 1000.0);
							break;
						case 1:
							distanceUnit = getResources().getString(
									R.string.distance_unit_mile);
							df.applyPattern(",##0.00");
							strSportCount = df.format(distance
									* CommonAttributes.KM2MILE / 1000.0);
							break;
						}

						tvSportCount.setText(strSportCount);
						break;
					default:
						break;
					}
				} else {
					// From the second count on, steps follows the band's count plus stpesstart,
					// which is 0 here, and the next tick reads the change.
					steps = sportCount + stpesstart;
					String strSportCount = "";
					DecimalFormat df = new DecimalFormat(",###");
					switch (sport_mode) {
					case SPORT_MODE_JUMPING_ROPE:
					case SPORT_MODE_JUMPING_JACK:
					case SPORT_MODE_SIT_UP:
						strSportCount = String.valueOf(steps);
						tvSportCount.setText(strSportCount);
						break;
					case SPORT_MODE_TREADMILL:
					case SPORT_MODE_SWIMMING:
						int distance = calcDistance(steps);
						String distanceUnit;
						String distanceUnitStr = IBraceletplusSQLiteHelper.getRunningData(
								iBraceletplusHelper, "DistanceUnit", "0");
						int value = Integer.valueOf(distanceUnitStr);
						switch (value) {
						case 0:
							distanceUnit = getResources().getString(
									R.string.distance_unit_km);
							df.applyPattern(",##0.00");
							strSportCount = df.format(distance / 1000.0);
							break;
						case 1:
							distanceUnit = getResources().getString(
									R.string.distance_unit_mile);
							df.applyPattern(",##0.00");
							strSportCount = df.format(distance
									* CommonAttributes.KM2MILE / 1000.0);
							break;
						}

						tvSportCount.setText(strSportCount);
						break;
					default:
						break;
					}

				}
			}

		}

	};

	/**
	 * Thread whose start runs secondTick once; it is null until a START is confirmed, and the
	 * confirmed STOP and onDestroy paths interrupt and clear it.
	 */
	private Thread calcDataThread = null;
	/**
	 * Each run posts a what=1 tick to calcDataHandler and then re-posts itself one second later,
	 * on the handler's thread, so the tick keeps repeating until the callbacks are removed.
	 */
	Runnable secondTick = new Runnable() {
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			calcDataHandler.sendMessage(msg);
			calcDataHandler.postDelayed(this, 1000);
		}

	};

	/**
	 * Turns the band's broadcasts into state changes: START/STOP replies count only while
	 * operatingDialog is set, and data broadcasts are passed to calcDataHandler, so all session
	 * arithmetic stays on one thread.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("8SPORT.ACTION_NOTIFY_SWITCH_SPORT_MODE_SUCCESS")) {
				
				if (operatingDialog != null) {
					operatingDialog.hide();
					operatingDialog.dismiss();
					if (bStart) {
						if (calcDataThread != null) {
							calcDataThread.interrupt();
							calcDataThread = null;
						}
						// Removes the pending secondTick repost and any queued count messages,
						// which ends the tick; interrupting the thread alone would not, because
						// later ticks run from the handler.
						calcDataHandler.removeCallbacksAndMessages(null);

						tvSportPlay
								.setBackgroundResource(R.drawable.sport_start);
						tvSportPlay.setText(R.string.sport_start);
						animationDrawable.stop();
					} else {
						// A new Thread is created only when none exists. Starting it runs
						// secondTick once on that thread, and the runnable then reposts itself to
						// the handler. init has already posted calcDataThread while it was still
						// null.
						if (calcDataThread == null) {
							calcDataThread = new Thread(secondTick);
							calcDataThread.start();
						}

						tvSportPlay.setBackgroundResource(R.drawable.sport_stop);
						tvSportPlay.setText(R.string.sport_stop);
						animationDrawable.start();
					}

					// The branch above tested the old value: true meant this reply confirmed STOP,
					// false meant START.
					bStart = !bStart;
				}

			} else if (action
					.equals("8SPORT.ACTION_NOTIFY_SWITCH_SPORT_MODE_ERROR")) {
				
				if (operatingDialog != null) {
					operatingDialog.hide();
					operatingDialog.dismiss();
					new AlertDialog.Builder(SportActivity.this)
							.setTitle(R.string.app_info)
							.setMessage(
									getResources().getString(
											R.string.action_switch_sport_mode_error))
							.setPositiveButton(R.string.action_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											tvSportPlay.setBackgroundResource(R.drawable.sport_stop);
											
											// On an error reply, pressing OK resends the command
											// that failed: START when stopped, STOP when
											// running.
											startExcercise(sport_mode, !bStart);
										}
									}).show();
				}
			} else if (action
					.equals("8SPORT.ACTION_NOTIFY_SPORT_DATA")) {
				
				// The reported mode is read and ignored; only the count is passed on.
				intent.getIntExtra("sportMode", 0);

				int sportCount = intent.getIntExtra("sportCount", 0);

				// The count is boxed into obj and read back by the what=2 branch of
				// calcDataHandler.
				Message msg = Message.obtain();
				msg.obj = sportCount;
				msg.what = 2;
				calcDataHandler.sendMessage(msg);
			}
		}
	};

}

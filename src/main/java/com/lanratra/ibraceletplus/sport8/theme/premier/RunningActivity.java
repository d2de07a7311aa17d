/*
 * Runs a GPS workout screen. A start button begins a session, a one-second tick counts elapsed
 * time and refreshes pace and calories, and location readings are filtered, summed into a
 * distance, stored and drawn as a track on the map. Readings from the location client are
 * rebroadcast inside the app, picked up by the same receiver that handles the band's sport-mode
 * and sport-count broadcasts, and passed to onReceiveLocationChange. doRunning inserts a history
 * row keyed by the start time, and endRunning writes the totals back to that row and closes the
 * screen. Holding the start button for two seconds during a session pauses the ticks and shows the
 * end/continue panel.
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
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.animation.Animation;
import com.db.chart.view.animation.easing.BaseEasingMethod;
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

public class RunningActivity extends BleFragmentActivity{

	private String TAG = RunningActivity.class.getSimpleName();

	/**
	 * Workout type from the launching intent; it is stored with each history row, and the value 7
	 * switches the exit prompt to the bicycle text.
	 */
	private int athletics_type;

	private LinearLayout llStartRunning;
	private LinearLayout llContinueRunning;
	private LinearLayout llEndRunning;
	private LinearLayout llEndRunningPanel;

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private ImageView ivPauseRunningAnim;

	/**
	 * Converted map coordinates of accepted readings, drawn as the track polyline; cleared when a
	 * session starts and after every reading while no session runs.
	 */
	private ArrayList<LatLng> pts;
	private boolean bStart = false;
	/**
	 * Gate checked by every time tick; it starts true and no method here clears it.
	 */
	private boolean flag = true;
	private TextView times;
	/**
	 * Baseline subtracted from the band's count; the first count message sets it to 0, so later
	 * counts are used as received plus lastSavingSteps.
	 */
	private int stpesstart = 0;
	private float distance = 0;
	private float heat = 0;
	private int index = 0;
	/**
	 * Offset added to every band count, and shown on its own when the first count message arrives.
	 */
	private int lastSavingSteps = 0;
	/**
	 * True until the first sport-count message; that message only resets the baselines and shows
	 * lastSavingSteps, and its count is never added to steps.
	 */
	private boolean firstStepCount = true;
	protected String macid;
	protected String uid;

	/**
	 * Number of chart entries; lineLabels and each row of lineValues hold this many.
	 */
	private static final int MAX_ITEM = 10;
	/**
	 * LINE_MAX is the number of Y-axis steps used to derive the step size, LINE_MIN the bottom of
	 * the Y axis.
	 */
	private static final int LINE_MAX = 5;
	private static final int LINE_MIN = 0;
	/**
	 * Chart data and animation settings are static, so every instance of this activity shares
	 * them; the Curr values feed a new animation and the Old values the previous one, as chosen in
	 * getAnimation.
	 */
	private static final String[] lineLabels = new String[MAX_ITEM];
	private static final float[][] lineValues = {new float[MAX_ITEM], new float[MAX_ITEM]};
	private Handler mHandler;
	private TextView mLineTooltip;
	private Paint mLineGridPaint;
	/**
	 * Fixed orders of seven indices for overlapping entry animations: ascending, from the centre
	 * outward, and descending.
	 */
	private static final int[] beginOrder = {0,1,2,3,4,5,6};
	private static final int[] middleOrder = {3,2,4,1,5,0,6};
	private static int[] mCurrOverlapOrder;
	private static int[] mOldOverlapOrder;
	private static final int[] endOrder = {6,5,4,3,2,1,0};
	private static float mCurrOverlapFactor;
	private static float mOldOverlapFactor;
	private static BaseEasingMethod mCurrEasing;
	private static BaseEasingMethod mOldEasing;
	private static float mCurrStartX;
	private static float mOldStartX;
	private static float mCurrStartY;
	private static float mOldStartY;
	private static int mCurrAlpha;
	private static int mOldAlpha;

	private static com.db.chart.view.LineChartView mLineChart;
	private static ImageButton mPlayBtn;
	private static ImageButton mEnterBtn;
	private static ImageButton mOrderBtn;
	private static ImageButton mEaseBtn;
	private static ImageButton mAlphaBtn;

	private AnimationDrawable animationDrawable;

	/**
	 * Band exercise mode: 1-3 show elapsed seconds in the count field, 4-5 a distance derived from
	 * steps, and startExcercise maps 0-5 to a command byte.
	 */
	private int sport_mode;
	/**
	 * Session totals in seconds and whole metres; pace is seconds per kilometre, and closed is 0
	 * while the row is open and 1 once endRunning has saved it.
	 */
	private long running_totaltime;
	private int running_pace;
	private int running_totaldistance;
	/**
	 * Unrounded sum of accepted segment lengths; running_totaldistance is its truncation, so
	 * fractions of a metre are not lost between readings.
	 */
	private double running_exactdistance;
	private int running_totalstep;
	private int running_totalcalories;
	private int running_closed;
	
	private TextView tvSportBenefit;
	private TextView tvSportType;
	private TextView tvSportSpeed;
	private TextView tvSportSpeedTitle;
	private TextView tvDistanceUnit;
	private TextView tvPaceUnit;
	private TextView tvRunningCalories;
	private TextView tvSportCount;
	private TextView tvSportCountTitle;
	private TextView tvSportMoves;
	private TextView tvSportPlay;
	private TextView tvGpsSignal;
	/**
	 * 0 for kilometres, 1 for miles; any other value leaves the distance and pace fields
	 * untouched.
	 */
	private Integer distanceUnit;
	/**
	 * Body weight used by the calorie formula, 60 when none is stored.
	 */
	private Float weight;
	private double dCurBatteryProgress;
	private TextView tvStartRunning;

	/**
	 * Track line width in pixels: 6 dp scaled by the screen density.
	 */
	private int pathWidth;
	private float density;
	private TextView tvDistance;
	private TextView tvPace;
	/**
	 * Runs secondTick only once; later ticks are reposted on calcDataHandler, so pausing works by
	 * removing the handler's callbacks, and a null value tells the start and continue paths to
	 * launch the ticks again.
	 */
	private Thread calcDataThread;
	/**
	 * Handles what 1, the one-second tick, and what 2, a count reported by the band; both arrive
	 * on the thread that created this handler, so the counters are only touched there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler calcDataHandler = new Handler(){
		
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				if(flag){
					// Elapsed time is counted in ticks, one per second, not read from the clock.
					running_totaltime++;
					times.setText(DateUtil.getTime(Long.valueOf(running_totaltime)));
					// Pace and calories wait until more than 30 m and 10 s are recorded, so the
					// first few seconds show no value.
					if(running_totaldistance > 30 && running_totaltime > 10){
						switch(distanceUnit){
							case 0:{
								// Seconds per kilometre, divided as longs before it becomes a
								// double, so it is whole seconds: 600 s over 2000 m gives 300,
								// shown as 05'00".
								double pace = running_totaltime * 1000L / running_totaldistance;
								// From one hour per unit upward the hours are shown too: 3725
								// gives 01H 02'05".
								if(pace < 3600){
									tvPace.setText(String.format("%1$02d'%2$02d\"", (int)(pace / 60.0), (int)(pace % 60.0)));
								}else{
									tvPace.setText(String.format("%1$02dH %2$02d'%3$02d\"", (int)(pace / 3600.0), (int)(pace % 3600.0 / 60.0), (int)(pace % 60.0)));
								}
								break;
							}
							case 1:{
								// Same display as case 0, but the metre count is scaled by
								// CommonAttributes.KM2MILE first, which makes this a
								// floating-point division.
								double pace = running_totaltime * 1000L / (running_totaldistance * CommonAttributes.KM2MILE);
								if(pace < 3600){
									tvPace.setText(String.format("%1$02d'%2$02d\"", (int)(pace / 60.0), (int)(pace % 60.0)));
								}else{
									tvPace.setText(String.format("%1$02dH %2$02d'%3$02d\"", (int)(pace / 3600.0), (int)(pace % 3600.0 / 60.0), (int)(pace % 60.0)));
								}
								break;
							}
						}
						// Calories are kilometres times weight times a fixed factor: 2000 m at 60
						// kg gives 120 times RUNNINGCALORIEQUOTE, shown with two decimals.
						double calories = (running_totaldistance / 1000.0)  * weight * CommonAttributes.RUNNINGCALORIEQUOTE;
						tvRunningCalories.setText(caloriesFmt.format(calories));
					}
				}
			}else if(msg.what==2){
				int sportCount = (Integer) msg.obj;
				if(firstStepCount){
					firstStepCount = false;
					stpesstart = 0;
					lastCount = 0;
					if(tvSportCount != null){
						tvSportCount.setText(String.valueOf(lastSavingSteps));
					}
				}else{
					// Count 150 with a baseline of 0 and an offset of 20 gives 170 steps.
					steps = sportCount - stpesstart + lastSavingSteps;
					DecimalFormat fmt = new DecimalFormat(",###");
					switch(sport_mode){
						case 1:
						case 2:
						case 3:{
							// Modes 1-3 show elapsed seconds in place of a count.
							tvSportCount.setText(String.valueOf(running_totaltime));
							break;
						}
						case 4:
						case 5:{
							// The unit is read from storage again here rather than taken from
							// distanceUnit; below 1000 m the value is shown as whole metres (850
							// stays 850 with the metre label), and from 1000 m as kilometres (1234
							// becomes 1.234).
							int distance = calcDistance(steps);
							String symbol = "";
							String value = "";
							switch(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"))){
							case 0:
								if(distance < 1000){
									symbol = getResources().getString(R.string.distance_unit_m);
									fmt.applyPattern(",##0");
									value = fmt.format(distance);
								}else{
									symbol = getResources().getString(R.string.distance_unit_km);
									fmt.applyPattern(",##0.000");
									value = fmt.format(distance/1000.0);
								}
								break;
							case 1:
								symbol = getResources().getString(R.string.distance_unit_mile);
								fmt.applyPattern(",##0.000");
								// Miles always use three decimals, whatever the size.
								value = fmt.format(distance*CommonAttributes.KM2MILE/1000.0);
								break;
							}
							value = value + " " + symbol;
							tvSportCount.setText(value);
							break;
						}
					}
				}
			}
		};
	};
	/**
	 * Each run posts a tick message and reposts itself one second later on calcDataHandler; the
	 * first run happens on calcDataThread and later ones on the handler's thread, and the chain
	 * stops only when these callbacks are removed from the handler.
	 */
	Runnable secondTick = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			calcDataHandler.sendMessage(msg);
			calcDataHandler.postDelayed(this, 1000);
		}
	};
	
	DecimalFormat radiusFmt = new DecimalFormat(",##0.00");
	/**
	 * Two-decimal formats for the distance field and the calorie field.
	 */
	DecimalFormat distanceFmt = new DecimalFormat(",##0.00");
	DecimalFormat caloriesFmt = new DecimalFormat(",##0.00");

	private Queue<WorkoutItem> queueWorkoutItem = new LinkedList<WorkoutItem>();

	private ImageView ivSportMode;
	
	private LoadingDialog operatingDialog;
	// 定位相关
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;

	/**
	 * Latest reported position; it starts as the caller's coordinates, which centre the map in
	 * init, and (0,0) is treated as no reading.
	 */
	public double latitude = 0; //纬度
	public double longitude = 0; //经度

	/**
	 * Latest combined count from band data; endRunning stores it as the session's step total.
	 */
	protected int steps;

	/**
	 * True from doRunning(true) until endRunning; it decides whether readings are saved, whether
	 * back asks for confirmation and whether polling runs while the screen is in the background.
	 */
	protected boolean bRunning = false;

	/**
	 * History row key, the start time in milliseconds as text; the key row and every detail row of
	 * the session share it.
	 */
	private String running_id = "";

	/**
	 * Schedules mLongPressRunnable two seconds after the start button is pressed during a session.
	 */
	private Handler longPressHandle = new Handler();

	private Runnable mLongPressRunnable;

	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP, so repeated down events within one press do not
	 * schedule the pause twice.
	 */
	protected boolean hitTestLongPress = false;

	/**
	 * Set once the pause has fired; ACTION_UP then returns true, so the release is not delivered
	 * as a click.
	 */
	protected boolean isLongPress = false;
	
	protected int lastCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras must carry type, latitude and longitude; with no extras, reading them throws.
		// The map SDK is initialised and the title feature requested before setContentView,
		// because the layout holds a MapView and window features must be requested before content
		// is set.
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		athletics_type = bundle.getInt("type");
		latitude = bundle.getDouble("latitude");
		longitude = bundle.getDouble("longitude");
		
		density = this.getResources().getDisplayMetrics().density;
		// At density 3.0 this gives 18 pixels.
		pathWidth = (int)(6 * density);
 		SDKInitializer.initialize(getApplicationContext());
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		bStopService = false;

		setContentView(R.layout.activity_running);
		
        // init runs before the location client exists; the client is created, given the listener
        // and configured afterwards.
        init();
		
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);    //注册监听函数

 		InitLocationBaidu();
 		
	}

	/**
	 * 初始化baidu location
	 */
	private void InitLocationBaidu(){
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);//设置定位模式
        // type is 0, so only the first case runs and gcj02 coordinates are requested.
        int type = 0;
        switch (type) {
        case 0:
        	option.setCoorType("gcj02");
        	break;
        case 1:
        	option.setCoorType("bd09");
        	break;
        case 2:
        	option.setCoorType("bd09ll");
        	break;
		}
        int span=2000;
        option.setScanSpan(span);//设置发起定位请求的间隔时间为2000ms
        option.setIsNeedAddress(false);
        option.setIgnoreKillProcess(true);//设置定位SDK不会手动的杀死进程
        
        mLocationClient.setLocOption(option);
	}
	
	/**
	 * Called by the location client for each reading. It saves the latest coordinates under the
	 * latitude and longitude keys and rebroadcasts the reading, limited to this app's package,
	 * under the action that the activity's receiver passes to onReceiveLocationChange. The extras
	 * keep the client's own types (float for direction, radius and speed, double for altitude),
	 * and the receiver reads them with matching getters, since a mismatched getter would return
	 * the default.
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "latitude",String.valueOf(lat));
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "longitude",String.valueOf(lon));
	        Intent intent = new Intent("8SPORT.ACTION_NOTIFY_LOCATION_DATA");
	        intent.setPackage(getPackageName());
	        intent.putExtra("latitude", location.getLatitude());
			intent.putExtra("longitude", location.getLongitude());
			intent.putExtra("direction", location.getDirection());
			intent.putExtra("altitude", location.getAltitude());
			intent.putExtra("locType", location.getLocType());
			intent.putExtra("satelliteNumber", location.getSatelliteNumber());
			intent.putExtra("radius", location.getRadius());
			intent.putExtra("speed", location.getSpeed());
			sendBroadcast(intent);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Stops the tick chain, passes false to startLocation as the counterpart of init's
		// startLocation(true), and unregisters the receiver registered in init; the map view is
		// destroyed last, after super.onDestroy.
		calcDataHandler.removeCallbacks(secondTick);
		if(calcDataThread!=null){
			calcDataThread.interrupt();
			calcDataThread=null;
		}
		// 退出时销毁定位
		startLocation(false);
		unregisterReceiver(receiver);
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the foreground during a session stops the polling service that onPause
		// started.
		if(bRunning){
			// 定位结果轮询
			System.out.println("Stop polling service...");
			PollingUtils.stopPollingService(this, BluetoothLeService.class,
					"8SPORT.ACTION_NOTIFY_REQUEST_LOCATION_UPDATE");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While a session runs, leaving the foreground starts polling BluetoothLeService with the
		// location-update action at interval 2; onResume stops it again.
		if(bRunning){
			// 定位结果轮询
			System.out.println("Start polling service...");
			PollingUtils.startPollingService(this, 2, BluetoothLeService.class,
					"8SPORT.ACTION_NOTIFY_REQUEST_LOCATION_UPDATE");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during a session shows the exit dialog and skips super, so the default back
		// handling does not run; other keys, and back outside a session, go to super.
		boolean retVal = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				retVal = checkState();
				break;
		}
		if(!retVal) return super.onKeyDown(keyCode, event);
		// Reached only when retVal is true, so this returns false.
		return !retVal;
	}
	
	/**
	 * Returns bRunning; when it is true, this also shows a confirmation whose OK saves the session
	 * through endRunning. athletics_type 7 uses the bicycle text and every other type the running
	 * text.
	 */
	private boolean checkState(){
		int strResId = R.string.exit_running_prompt;
		switch(athletics_type){
		case 7:
			strResId = R.string.exit_bicycle_prompt;
			break;
		}
		if(bRunning){
			new AlertDialog.Builder(RunningActivity.this)
			.setTitle(R.string.app_info)
			.setMessage(strResId)
			.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					endRunning();
				}
			})
			.setNegativeButton(R.string.action_cancel, null).show();
		}
		return bRunning;
	}
	
	/**
	 * True only when the GPS provider is enabled; network-based location on its own counts as off.
	 */
	private boolean testGpsSettings(){
		LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the unit and weight, binds views and listeners, centres the map, asks to enable GPS
	 * when it is off, starts location and registers the receiver; it must run after setContentView
	 * because every view is looked up here.
	 */
	private void init(){
		
		distanceUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,"DistanceUnit","0"));
		weight = Float.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,"Weight","60"));
		
		pts = new ArrayList<LatLng>();
		times = (TextView) findViewById(R.id.start_walk_times);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvDistanceUnit = (TextView) findViewById(R.id.tvDistanceUnit);
		tvGpsSignal = (TextView) findViewById(R.id.tvGpsSignal);
		tvGpsSignal.setText(String.format(getResources().getString(R.string.running_gps_signal_fmt), getResources().getString(R.string.running_gps_signal_unknown)));
		tvPace = (TextView) findViewById(R.id.tvPace);
		tvPaceUnit = (TextView) findViewById(R.id.tvPaceUnit);
		
		tvRunningCalories = (TextView) findViewById(R.id.tvRunningCalories);
		// The distance and pace labels follow the unit read above for the life of the screen.
		switch(distanceUnit){
			case 0:{
				tvPaceUnit.setText(R.string.running_pace_km);
				tvDistanceUnit.setText(R.string.distance_unit_km);
				break;
			}case 1:{
				tvPaceUnit.setText(R.string.running_pace_mi);
				tvDistanceUnit.setText(R.string.distance_unit_mile);
				break;
			}
		}

		LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the screen directly, with no confirmation and without calling endRunning.
				RunningActivity.this.finish();
			}
		});
		
		// Fires two seconds into a press during a session. It pauses by swapping the start button
		// for the end panel and removing every pending tick and count message from
		// calcDataHandler, and it nulls calcDataThread so that Continue can start the ticks again.
		mLongPressRunnable = new Runnable() {
			
			@Override
			public void run() {
				isLongPress = true;
				llStartRunning.setVisibility(View.GONE);
				llEndRunningPanel.setVisibility(View.VISIBLE);
				if(calcDataThread!=null){
					calcDataThread.interrupt();
					calcDataThread=null;
				}
				calcDataHandler.removeCallbacksAndMessages(null);
				ivPauseRunningAnim.clearAnimation();
				ivPauseRunningAnim.setVisibility(View.INVISIBLE);				
			}
		};
		
		ivPauseRunningAnim = (ImageView) findViewById(R.id.ivPauseRunningAnim);
		tvStartRunning = (TextView) findViewById(R.id.tvStartRunning);
		llStartRunning = (LinearLayout) findViewById(R.id.llStartRunning);
		llStartRunning.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap only starts a session; during one, taps do nothing and pausing needs the
				// long press.
				if(bRunning){
					
				}else{
					doRunning(true);
				}
			}
		});
		
		llStartRunning.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:{
					// The pause timer and a two-second spin start only during a session and only
					// on the first down of a press; with one repeat the spin would last four
					// seconds, but the pause fires after two.
					if(!hitTestLongPress && bRunning){
						longPressHandle.postDelayed(mLongPressRunnable, 2 * 1000);
						ivPauseRunningAnim.setVisibility(View.VISIBLE);
						RotateAnimation animation = new RotateAnimation(0, 360, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
						animation.setInterpolator(new LinearInterpolator());
						animation.setRepeatCount(1);
						animation.setFillAfter(true);
						animation.setDuration(2 * 1000);
						ivPauseRunningAnim.startAnimation(animation);
					}
					hitTestLongPress = true;
				}
				break;
				case MotionEvent.ACTION_UP:{
					// Releasing before two seconds cancels the pending pause and hides the
					// spinner.
					hitTestLongPress = false;
					ivPauseRunningAnim.clearAnimation();
					longPressHandle.removeCallbacks(mLongPressRunnable);
					ivPauseRunningAnim.setVisibility(View.INVISIBLE);
					if(isLongPress) {
						return true;
					}else{
						isLongPress = false;
					}
					break;
				}
				} ;
				return false;
			}
		});

		llEndRunningPanel = (LinearLayout) findViewById(R.id.llEndRunningPanel);

		llEndRunning = (LinearLayout) findViewById(R.id.llEndRunning);
		llEndRunning.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				endRunning();
				
			}
		});
		
		llContinueRunning = (LinearLayout) findViewById(R.id.llContinueRunning);
		llContinueRunning.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restores the start button and restarts the ticks; calcDataThread is null after a
				// long-press pause, so a new thread sends the first tick, and elapsed time resumes
				// from its stored value.
				llStartRunning.setVisibility(View.VISIBLE);
				llEndRunningPanel.setVisibility(View.GONE);
				if(calcDataThread==null){
					calcDataThread = new Thread(secondTick);
					calcDataThread.start();
				}
			}
		});


		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		
		// Centres on the caller's coordinates at zoom 18 before any reading arrives.
		LatLng initLatLng = new LatLng(latitude, longitude);
		MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(initLatLng, 18.0f);
		mBaiduMap.animateMapStatus(status);

		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
			}
		});
		
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			
			@Override
			public void onTouch(MotionEvent arg0) {
			}
		});
		mMapView.showZoomControls(false);
		
		// When GPS is off, OK opens the location settings; if no activity handles that screen, the
		// general settings are tried, and a failure there is ignored.
		if(!testGpsSettings()){
			new AlertDialog.Builder(RunningActivity.this)
			.setTitle(R.string.app_access_gps_title)
			.setMessage(R.string.app_access_gps_message)
			.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();

					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try{
					    startActivity(intent);
					}catch(ActivityNotFoundException ex){  
						intent.setAction(Settings.ACTION_SETTINGS);  
						try {  
						    startActivity(intent);                          
						} catch (Exception e) {  
						      
						}  
					} 
				}
			}).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
		} ;
		
		startLocation(true);
		
        IntentFilter filter = new IntentFilter();
        filter.addAction("8SPORT.ACTION_NOTIFY_SWITCH_SPORT_MODE_SUCCESS");
        filter.addAction("8SPORT.ACTION_NOTIFY_SWITCH_SPORT_MODE_ERROR");
		filter.addAction("8SPORT.ACTION_NOTIFY_SPORT_DATA");
        filter.addAction("8SPORT.ACTION_NOTIFY_LOCATION_DATA");
        filter.addAction("ACTION_NOTIFY_LOCATIONCLIENT_STATE");
        // From API 33 the receiver is registered as not exported, so only this app can deliver
        // these actions; earlier versions use the plain call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
	}

	/**
	 * Saves and closes the session. bRunning goes false first, then steps, calories and pace are
	 * derived from the totals and written, with closed set to 1, to the row created by doRunning,
	 * and the screen finishes. Calories are truncated to an int, and pace stays 0 unless some
	 * distance was recorded: 900 s over 3000 m gives 300 seconds per kilometre.
	 */
	protected void endRunning() {
		bRunning = false;
		llStartRunning.setVisibility(View.VISIBLE);
		llEndRunningPanel.setVisibility(View.GONE);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = fmt.format(new Date());
		llStartRunning.setBackgroundResource(R.drawable.btn_running_bg_small);
		tvStartRunning.setText(R.string.running_start);
		SysUtils.writeTxtToFile("\n============================ end gps running   ============================\n", "/8sport/logs/", "gps_running.log");
		String value = String.format("start running at time: [%1$s]", date);
		Log.i("doRunning", value);
		SysUtils.writeTxtToFile(value, "/8sport/logs/", "gps_running.log");
		
		running_totalstep = steps;
		running_totalcalories = (int)((running_totaldistance / 1000.0) * weight * CommonAttributes.RUNNINGCALORIEQUOTE);
		if(running_totaldistance > 0){
			running_pace = (int)(running_totaltime * 1000L / running_totaldistance);
		}
		running_closed = 1;
		IBraceletplusSQLiteHelper.updateRunningHistoryKeyinfo(iBraceletplusHelper, running_id, athletics_type, running_totaltime, running_totaldistance, running_totalstep, running_totalcalories, running_pace, running_closed, macid, uid);
		RunningActivity.this.finish();
	}

	/**
	 * Only state true does anything. It resets every total and the track, marks the button as
	 * running, reads the user id and band address, inserts the history row keyed by the current
	 * time in milliseconds with closed 0, starts the ticks and finally sets bRunning.
	 */
	protected void doRunning(boolean state) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentDate = new Date();
		String date = fmt.format(currentDate);
		if(state){
			running_totaltime = 0;
			running_totaldistance = 0;
			pts.clear();
			llStartRunning.setVisibility(View.VISIBLE);
			llEndRunningPanel.setVisibility(View.GONE);
			llStartRunning.setBackgroundResource(R.drawable.btn_running_bg_small_grey);
			tvStartRunning.setText(R.string.running_pause);
			SysUtils.writeTxtToFile("\n============================ start gps running ============================\n", "/8sport/logs/", "gps_running.log");
			String value = String.format("start running at time: [%1$s]", date);
			Log.i("doRunning", value);
			SysUtils.writeTxtToFile(value, "/8sport/logs/", "gps_running.log");
			
			running_totaltime = 0;
			running_totaldistance = 0;
			running_exactdistance = 0;
			running_totalstep = 0;
			running_totalcalories = 0;
			running_pace = 0;
			running_closed = 0;
			uid = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "userid", "");
			macid = "";
			// getBleDeviceInfo must return an item; a null address leaves macid empty.
			BleDeviceItem item = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
			if(item.getBleDeviceAddress()!=null){
				macid = item.getBleDeviceAddress();
			}
			running_id = String.valueOf(currentDate.getTime());
			IBraceletplusSQLiteHelper.insertRunningHistoryKeyinfo(iBraceletplusHelper, running_id, date, athletics_type, running_totaltime, running_totaldistance, running_totalstep, running_totalcalories, running_pace, running_closed, macid, uid);
			
			if(calcDataThread==null){
				calcDataThread = new Thread(secondTick);
				calcDataThread.start();
			}
			bRunning = state;
		}
	}

	/**
	 * Handles five actions on the main thread: the mode-switch results answer startExcercise,
	 * sport data goes to calcDataHandler, location data goes to onReceiveLocationChange, and
	 * location-client state starts or stops the client.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			// Success is acted on only while a dialog from startExcercise exists; it toggles
			// bStart, stopping the ticks when a run was active and starting them otherwise.
			if(action.equals("8SPORT.ACTION_NOTIFY_SWITCH_SPORT_MODE_SUCCESS")){
				if(operatingDialog!=null){
					operatingDialog.hide();
					operatingDialog.dismiss();
					if(bStart){
						if(calcDataThread!=null){
							calcDataThread.interrupt();
							calcDataThread=null;
						}
						calcDataHandler.removeCallbacksAndMessages(null);
						tvSportPlay.setBackgroundResource(R.drawable.sport_start);
						tvSportPlay.setText(R.string.sport_start);
						animationDrawable.stop();
					}else{
						if(calcDataThread==null){
							calcDataThread = new Thread(secondTick);
							calcDataThread.start();
						}
						tvSportPlay.setBackgroundResource(R.drawable.sport_stop);
						tvSportPlay.setText(R.string.sport_stop);
						animationDrawable.start();
					}
					bStart = !bStart;
				}
			}else if(action.equals("8SPORT.ACTION_NOTIFY_SWITCH_SPORT_MODE_ERROR")){
				if(operatingDialog!=null){
					operatingDialog.hide();
					operatingDialog.dismiss();
					new AlertDialog.Builder(RunningActivity.this)
					.setTitle(R.string.app_info)
					.setMessage(R.string.action_switch_sport_mode_error)
					.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							tvSportPlay.setBackgroundResource(R.drawable.sport_stop);
							// OK retries by sending the start command again for the current
							// sport_mode.
							startExcercise(sport_mode, true);
						}
					}).show();
				}
			}else if(action.equals("8SPORT.ACTION_NOTIFY_SPORT_DATA")){
				// The count is handed to calcDataHandler as what 2, so steps are updated on the
				// handler's thread alongside the ticks.
				int sportMode = intent.getIntExtra("sportMode",0);
				int sportCount = intent.getIntExtra("sportCount", 0);
				Message msg = Message.obtain();
				msg.obj = sportCount;
				msg.what = 2;
				calcDataHandler.sendMessage(msg);
			}else if(action.equals("8SPORT.ACTION_NOTIFY_LOCATION_DATA")){
				// Missing extras fall back to zero; a reading at (0,0) is then discarded by
				// onReceiveLocationChange.
				double latitude = intent.getDoubleExtra("latitude",0.0);
				double longitude = intent.getDoubleExtra("longitude", 0.0);
				float direction = intent.getFloatExtra("direction",0.0f);
				double altitude = intent.getDoubleExtra("altitude", 0.0);
				int locType = intent.getIntExtra("locType",0);
				int satelliteNumber = intent.getIntExtra("satelliteNumber",0);
				float radius = intent.getFloatExtra("radius",0.0f);
				float speed = intent.getFloatExtra("speed",0.0f);
				RunningActivity.this.onReceiveLocationChange(latitude,longitude,direction,altitude,locType,satelliteNumber,radius,speed);
			}else if(action.equals("ACTION_NOTIFY_LOCATIONCLIENT_STATE")){
				Bundle bundle = intent.getExtras();
				// The intent must carry extras with a type; with no extras, reading them throws.
				String type = bundle.getString("type");
				boolean start = bundle.getBoolean("start");
				// startLocation calls the client unconditionally; requestLocationUpdate checks
				// isStarted first, so a running client is not started again and a stopped one is
				// not stopped again.
				if("startLocation".equals(type)){
			        if(start){
			        	mLocationClient.start();
			        }else{
			        	mLocationClient.stop();
			        }
				}else if("requestLocationUpdate".equals(type)){
					if(start){
						if(mLocationClient != null && !mLocationClient.isStarted()){
							mLocationClient.start();
						}
					}else{
						if(mLocationClient != null && mLocationClient.isStarted()){
							mLocationClient.stop();
						}
					}
				}
			}
		}
	};
	
	/**
	 * Builds a 20-byte command: fixed bytes 0 and 1, a mode byte at index 2 for modes 0-5 (any
	 * other mode leaves it 0), a start flag at index 6, zero padding up to index 18 and the
	 * checksum at 19. Mode 4 with start gives byte 2 = 0x08 and byte 6 = 1, so the checksum is
	 * 0x09. The loading dialog is shown before sending so that the success or error broadcast can
	 * dismiss it.
	 */
	protected void startExcercise(int mode, boolean start) {
		byte[] param = new byte[20];
		param[0] = (byte) 0x94;
		param[1] = 0x11;
		switch(mode){
		case 0:
			param[2] = 0x10;
			param[3] = 0;
			param[4] = 0;
			param[5] = 0;
			break;
		case 1:
			param[2] = 0x04;
			param[3] = 0;
			param[4] = 0;
			param[5] = 0;
			break;
		case 2:
			param[2] = 0x02;
			param[3] = 0;
			param[4] = 0;
			param[5] = 0;
			break;
		case 3:
			param[2] = 0x01;
			param[3] = 0;
			param[4] = 0;
			param[5] = 0;
			break;
		case 4:
			param[2] = 0x08;
			param[3] = 0;
			param[4] = 0;
			param[5] = 0;
			break;
		case 5:
			param[2] = (byte) 0x80;
			param[3] = 0;
			param[4] = 0;
			param[5] = 0;
			break;
		}
		if(start){
			param[6] = 1;
		}else{
			param[6] = 0;
		}
		// A new Java array is already zeroed; this loop and the zero bytes 3-5 only spell out the
		// layout.
		for(int i=7;i<19;i++){
			param[i] = 0;
		}
		// checksum: xor of bytes 2..18
		byte xor = 0x00;
		for(int i=2;i<19;i++){
			xor = (byte) (xor ^ param[i]);
		}
		param[19] = xor;
		operatingDialog = new LoadingDialog(this);
		operatingDialog.setTips(getResources().getString(R.string.action_switch_sport_mode_prepaire));
		operatingDialog.setCanceledOnTouchOutside(false);
		operatingDialog.show();
		sendBleReq(param);
	}

	/**
	 * Wires the tooltip listeners and builds the grid paint with a 5-on, 5-off dash and a 0.75 dp
	 * stroke.
	 */
	private void initLineChart() {
		//Tooltips
		mLineChart.setOnEntryClickListener(lineEntryListener);
		mLineChart.setOnClickListener(lineClickListener);

		//Grid
		mLineGridPaint = new Paint();
		mLineGridPaint.setColor(getResources().getColor(R.color.line_grid));
		mLineGridPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
		mLineGridPaint.setStyle(Paint.Style.STROKE);
		mLineGridPaint.setAntiAlias(true);
		mLineGridPaint.setStrokeWidth(Tools.fromDpToPx(.75f));

	}

	/**
	 * Resets all ten values and labels to zero and empty, then redraws the chart with them using
	 * the current entry animation.
	 */
	private void updateLineChart() {
		for(int i = 0; i< MAX_ITEM; ++i){
			lineValues[0][i] = 0;
		}
		new Date();
		Calendar.getInstance();
		
		new SimpleDateFormat("h a");

		for(int i = 0; i< MAX_ITEM; ++i){
			lineLabels[i] = "";
		}
		
		mLineChart.reset();

		LineSet dataset = new LineSet();
		for (int i = 0; i < MAX_ITEM; ++i) dataset.addPoint(lineLabels[i], lineValues[0][i]);
		dataset
			   .setDotsColor(getResources().getColor(R.color.line_dot))
			   .setDotsRadius(Tools.fromDpToPx(5))
			   .setDotsStrokeThickness(Tools.fromDpToPx(2))
			   .setDotsStrokeColor(getResources().getColor(R.color.line))
			   .setColor(getResources().getColor(R.color.line))
			   .setThickness(Tools.fromDpToPx(3))
			   .setSmooth(true);
		mLineChart.addData(dataset);

		// The top starts at 2 and is raised to 1.5 times any value above the running maximum:
		// values 4 then 5 give 6, since 5 is not above 6. The step is a fifth of the top but at
		// least 1, so a top of 2 uses step 1.
		int max = 2;
		for (int i = 0; i< MAX_ITEM; ++i)
			if (max < lineValues[0][i])
				max = (int)(lineValues[0][i] *1.5);
		int step = max / LINE_MAX;
		if (step < 1)
			step = 1;
		
		mLineChart.setBorderSpacing(Tools.fromDpToPx(4))
				  .setXAxis(false)
				  .setXLabels(AxisController.LabelPosition.OUTSIDE)
				  .setYAxis(false)
				  .setYLabels(AxisController.LabelPosition.OUTSIDE)
				  .setAxisBorderValues(LINE_MIN, max, step)
				  .show(getAnimation(true).setEndAction(mEnterEndAction));	
	}

	/**
	 * A tap on an entry shows a tooltip when none exists; otherwise the current one is dismissed
	 * and, since entryIndex is not -1, reopened on the tapped entry.
	 */
	private final OnEntryClickListener lineEntryListener = new OnEntryClickListener() {
		@Override
		public void onClick(int setIndex, int entryIndex, Rect rect) {
			if(mLineTooltip == null) {
				showLineTooltip(setIndex, entryIndex, rect);
			} else {
				dismissLineTooltip(setIndex, entryIndex, rect);
			}
		}
	};
	
    /**
     * A tap elsewhere on the chart passes -1, so the tooltip closes without reopening.
     */
    private final OnClickListener lineClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	if(mLineTooltip != null) dismissLineTooltip(-1, -1, null);
        }
    };

    @SuppressLint("NewApi")
	private void showLineTooltip(int setIndex, int entryIndex, Rect rect) {
		mLineTooltip = (TextView) getLayoutInflater().inflate(R.layout.circular_tooltip, null);
		mLineTooltip.setText(Integer.toString((int) lineValues[setIndex][entryIndex]));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)Tools.fromDpToPx(35), (int)Tools.fromDpToPx(35));
		params.leftMargin = rect.centerX() - params.width /2;
		params.topMargin = rect.centerY() - params.height /2;
		mLineTooltip.setLayoutParams(params);
		if (Build.VERSION.SDK_INT >= 12) {
			// For Android 3.1
			mLineTooltip.setPivotX(params.width /2);
			mLineTooltip.setPivotY(params.height /2);
			mLineTooltip.setAlpha(0);
			mLineTooltip.setScaleX(0);
			mLineTooltip.setScaleY(0);
			mLineTooltip.animate().setDuration(150).alpha(1).scaleX(1).scaleY(1).rotation(360).setInterpolator(enterInterpolator);
		}
		mLineChart.addView(mLineTooltip);		
	}
	
	@SuppressLint("NewApi")
    private void dismissLineTooltip(final int setIndex, final int entryIndex, final Rect rect) {
		if(Build.VERSION.SDK_INT >= 16) {
			// For Android 4.1
			mLineTooltip.animate()
			.setDuration(100)
			.scaleX(0)
			.scaleY(0)
			.alpha(0)
			.setInterpolator(exitInterpolator)
			.withEndAction(new Runnable() {@Override public void run() {
				mLineChart.removeView(mLineTooltip);
				mLineTooltip = null;
				if (entryIndex != -1) showLineTooltip(setIndex, entryIndex, rect);
			}});
		}
		else{
			mLineChart.removeView(mLineTooltip);
			mLineTooltip = null;
			if (entryIndex != -1) showLineTooltip(setIndex, entryIndex, rect);
		}
	}

	/**
	 * True returns an animation built from the Curr settings, false one built from the Old
	 * settings.
	 */
	private Animation getAnimation(boolean newAnim) {
		
		return newAnim ? new Animation()
							 .setAlpha(mCurrAlpha)
							 .setEasing(mCurrEasing)
							 .setOverlap(mCurrOverlapFactor, mCurrOverlapOrder)
							 .setStartPoint(mCurrStartX, mCurrStartY)
							 
					   : new Animation()
					   		 .setAlpha(mOldAlpha)
					   		 .setEasing(mOldEasing)
					   		 .setOverlap(mOldOverlapFactor, mOldOverlapOrder)
					   		 .setStartPoint(mOldStartX, mOldStartY);
	}

	/**
	 * Tooltips enter decelerating and leave accelerating.
	 */
	private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(1.5f);
	private final TimeInterpolator exitInterpolator = new AccelerateInterpolator();

	private final Runnable mEnterEndAction = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Half a second after an exit animation ends, the Curr settings are copied to Old and the
	 * chart is rebuilt.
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
	 * Processes one reading: it updates the signal label, converts the point to map coordinates,
	 * rejects jitter and jumps, adds the segment to the distance, stores the raw reading during a
	 * session, redraws the track and marker, and recentres the map. A reading with no previous
	 * point and a radius of 25 or more is only shown as a marker and does not start the track.
	 */
	private void onReceiveLocationChange(double latitude, double longitude,
			float direction, double altitude, int locType,
			int satelliteNumber, float radius, float speed) {
		this.latitude = latitude;
		this.longitude = longitude;
		// A smaller radius is better: below 10 counts as strong, 10 up to 25 as medium, and 25 or
		// more as weak.
		double accuracy = radius;
		if(accuracy < 10){
			tvGpsSignal.setText(String.format(getResources().getString(R.string.running_gps_signal_fmt), getResources().getString(R.string.running_gps_signal_strong)));
		}else if(accuracy < 25) {
			tvGpsSignal.setText(String.format(getResources().getString(R.string.running_gps_signal_fmt), getResources().getString(R.string.running_gps_signal_medium)));
		}else {
			tvGpsSignal.setText(String.format(getResources().getString(R.string.running_gps_signal_fmt), getResources().getString(R.string.running_gps_signal_weak)));
		}
		Log.i(TAG, String.format("location baidu sdk [%1$f, %2$f]",this.latitude, this.longitude));
		// (0,0) is treated as no reading and ignored once the label is updated.
		if(this.latitude == 0 && this.longitude == 0){
			return;
		}

		LatLng p1 = new LatLng(latitude, longitude);
		//将GPS设备采集的原始GPS坐标转换成百度坐标   
        CoordinateConverter converter  = new CoordinateConverter();      
        converter.from(CoordinateConverter.CoordType.COMMON);      
        // p1待转换坐标      
        converter.coord(p1);      
        // Distances and the track use the converted point; the stored detail row keeps the raw p1.
        LatLng desLatLng = converter.convert();
        
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime = new Date();
		String value = String.format("receive gps at time: [%1$s], [%2$f, %3$f, %4$d, %5$f, %6$d, %7$f]",fmt.format(currentTime), desLatLng.longitude, desLatLng.latitude, locType, radius, satelliteNumber, speed);
		Log.i(TAG, value);
		SysUtils.writeTxtToFile(value, "/8sport/logs/", "gps_running.log");
		
		double currentDistance = 0;
		double speedValue = 0;
		long currentTimestamp = Calendar.getInstance().getTimeInMillis();
		if(lastPt!=null){
			currentDistance = DistanceUtil.getDistance(desLatLng, lastPt);
			
			// Elapsed time is in whole seconds; under a second gives 0, so the speed becomes
			// infinite and the reading is rejected below.
			long timestampValue = (currentTimestamp - lastTimestamp)/1000;
			// Moves under 5 m from the last accepted point return before lastPt is updated, so
			// slow progress accumulates against the same anchor until one step reaches 5 m.
			if(currentDistance < 5){
				return;
			}
			speedValue = currentDistance / timestampValue;
			
			// Speeds above 300 per second are treated as jumps: 400 m in 1 s is rejected, while 12
			// m in 4 s (3 per second) is kept.
			if(speedValue > 300){
				return;
			}
			
			// The total is summed exactly and shown and stored in whole metres.
			running_exactdistance += currentDistance;
			running_totaldistance = (int) running_exactdistance;
			
			switch(distanceUnit){
				case 0:{
					// 1234 m shows as 1.23; for miles the count is scaled by KM2MILE first.
					tvDistance.setText(distanceFmt.format(running_totaldistance * 1.0 / 1000));
					break;
				}case 1:{
					tvDistance.setText(distanceFmt.format(running_totaldistance * CommonAttributes.KM2MILE * 1.0 / 1000));
					break;
				}
			}
		}else if(radius >= 25){
			// First reading with a poor radius: only the marker and the map centre are updated and
			// lastPt stays null, so the track begins at the first reading with a radius under 25.
			mBaiduMap.clear();
			MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(desLatLng);
			mBaiduMap.animateMapStatus(status);
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.running_geo);
			OverlayOptions overlay = new MarkerOptions().position(desLatLng)  
			      .icon(bitmap);
			mBaiduMap.addOverlay(overlay);
			return;
		}
		
		// Detail rows are written only during a session and carry the raw coordinates.
		if(bRunning){
			IBraceletplusSQLiteHelper.insertRunningHistoryDetailinfo(iBraceletplusHelper, running_id, p1.latitude, p1.longitude, direction, altitude, locType, radius, satelliteNumber, speed, uid, macid);
		}
		pts.add(desLatLng);
		//清除覆盖物  
		mBaiduMap.clear();  
		
		// A line needs at least two points; once the track passes 20000 points it is no longer
		// drawn.
		if(pts.size()>=2&&pts.size()<=20000){  
		    //添加路线（轨迹）  
		    OverlayOptions ooPolyline = new PolylineOptions().points(pts).color(getResources().getColor(R.color.map_route_color)).width(pathWidth);  
		    mBaiduMap.addOverlay(ooPolyline);       
		} 
		// Only accepted readings become the new anchor and timestamp.
		lastPt = desLatLng;
		lastTimestamp = currentTimestamp;
		
		Log.i(TAG,  String.format("accept location baidu sdk [%1$f, %2$f]", this.latitude, this.longitude));
		
		MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(desLatLng);
		mBaiduMap.animateMapStatus(status);
		
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.running_geo);
//构建MarkerOption，用于在地图上添加Marker  
		OverlayOptions overlay = new MarkerOptions().position(desLatLng)  
		      .icon(bitmap);
//在地图上添加Marker，并显示  
		mBaiduMap.addOverlay(overlay);
		// Outside a session the track and anchor are dropped after each reading, so the marker
		// follows the user but no distance is summed before the start.
		if(!bRunning){
			pts.clear();
			lastPt = null;
		}
	}
	/**
	 * Last accepted point in map coordinates; null means the next reading starts a new track.
	 */
	public LatLng lastPt = null;
	/**
	 * Time of lastPt in milliseconds, used for the speed check.
	 */
	private long lastTimestamp = 0L;

}

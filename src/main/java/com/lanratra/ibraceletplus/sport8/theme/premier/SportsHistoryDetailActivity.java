/*
 * Shows the stored summary of one finished sports session. onCreate reads the session's fields
 * from the launching intent, initialises the Baidu map SDK, loads the session's detail rows by
 * running_id and inflates the layout. init() then reads the distance-unit and weight settings,
 * wires the back and share buttons, and picks the title and icon by session type. Types 1 to 3 get
 * a repetition count and per-minute rate, while types 4 and 5 get a distance and pace in km or
 * miles. A calorie figure derived from distance and weight is shown for every type.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.DateUtil;
import com.lanratra.ibraceletplus.sport8.utils.RunningHistoryDetailInfoList;
import com.lanratra.ibraceletplus.sport8.utils.ScreenShot;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SportsHistoryDetailActivity extends BleFragmentActivity {
	private String TAG = "RunningHistoryActivity";
	/**
	 * Detail rows for this session, loaded from the database in onCreate once running_id has been
	 * read.
	 */
	private RunningHistoryDetailInfoList detailInfos;
	private LinearLayout llNavBar;
	private LinearLayout llShare;
	
	private String running_id;
	private String starttime;
	private String macid;
	private String uid;
	private int type;
	private int totalsteps;
	private long totaltime;
	private long totaldistance;
	private long pace;
	private int pathWidth;
	private float density;
	
	/**
	 * 0 selects kilometres and 1 selects miles; any other value leaves the distance and pace views
	 * as the layout set them.
	 */
	private Integer distanceUnit;
	/**
	 * Body weight setting (default 60), used as a multiplier in the calorie estimate.
	 */
	private Float weight;
	/**
	 * Groups thousands and always shows two decimals, so 1234.5 prints as "1,234.50" with
	 * locale-specific separators.
	 */
	DecimalFormat distanceFmt = new DecimalFormat(",##0.00");
	DecimalFormat caloriesFmt = new DecimalFormat(",##0.00");
	
	private TextView tvTotalCount, tvTotalCountUnit,tvTotalCalories,tvTotalCaloriesUnit, tvDate,
			tvTotalDistance, tvTotalDistanceUnit, tvPace, tvPaceUnit, tvTotalTime, tvRunningCalories, tvSportsTitle;
	
	/**
	 * Shares the map bitmap along with the nav bar's height; it reads llNavBar, so it must not
	 * fire before init() has found that view.
	 */
	BaiduMap.SnapshotReadyCallback mapSnapshotCallback = new BaiduMap.SnapshotReadyCallback() {
		public void onSnapshotReady(Bitmap snapshot) {
			int iHeight = llNavBar.getHeight();
			ScreenShot.shareWithBitmap(SportsHistoryDetailActivity.this, snapshot, "", iHeight);
		}
	};
	ArrayList<LatLng> pts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bStopService = false;
		
		density = getResources().getDisplayMetrics().density;
		// Converts 6 dp to pixels, so 12 px at density 2.0.
		pathWidth = (int) (density * 6);
		
		// Missing numeric keys read back as 0 and missing strings as null, so a zero totaltime or
		// totaldistance is expected and handled below.
		Bundle bundle = getIntent().getExtras();
		running_id = bundle.getString("running_id");
		starttime = bundle.getString("starttime");
		type = bundle.getInt("type");
		totalsteps = bundle.getInt("totalsteps");
		totaltime = bundle.getLong("totaltime");
		totaldistance = bundle.getLong("totaldistance");
		pace = bundle.getLong("pace");

		// Runs before setContentView so that any Baidu map view the layout inflates finds the SDK
		// ready.
		SDKInitializer.initialize(getApplicationContext());
		detailInfos = IBraceletplusSQLiteHelper.getRunningHistoryDetailinfo(iBraceletplusHelper, running_id);
		// init() has to follow this call because it looks up views in the inflated layout.
		setContentView(R.layout.activity_sports_history_detail);
		init();
	}

	private void init() {
		// Both settings are stored as strings and parsed here, so a non-numeric stored value would
		// throw NumberFormatException.
		distanceUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,"DistanceUnit", "0"));
		weight = Float.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,"Weight", "60"));
		
		llNavBar = (LinearLayout) findViewById(R.id.llNavBar);
		LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		llShare = (LinearLayout)findViewById(R.id.llShare);
		llShare.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ScreenShot.share(SportsHistoryDetailActivity.this,"");
			}});
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvTotalDistance = (TextView) findViewById(R.id.tvDistance);
		tvTotalDistanceUnit = (TextView) findViewById(R.id.tvDistanceUnit);
		tvPace = (TextView) findViewById(R.id.tvPace);
		tvPaceUnit = (TextView) findViewById(R.id.tvPaceUnit);
		tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
		tvRunningCalories = (TextView) findViewById(R.id.tvRunningCalories);
		tvSportsTitle =(TextView)findViewById(R.id.tvSportsTitle);
		float density = getResources().getDisplayMetrics().density;
		// The icon is 32 by 22 dp, which is 96 by 66 px at density 3. setBounds is required
		// because setCompoundDrawables draws with the bounds exactly as given.
		int iWidth = (int)(32 * density);
		int iHeight = (int)(22 * density);
		Resources res = getResources();
		// Only types 1 to 4 set a title and icon; type 5 and any other value keep the layout's
		// defaults.
		switch (type) {
			case 1://跳绳
				tvSportsTitle.setText(R.string.sport_mode_jumping_rope);
				Drawable drawable1 = res.getDrawable(R.drawable.athletics_jump_rope_icon);
				drawable1.setBounds(0, 0, iWidth, iHeight);
				tvSportsTitle.setCompoundDrawables(drawable1, null, null, null);
				break;
			case 2://开合跳
				tvSportsTitle.setText(R.string.sport_mode_jumping_jack);
				Drawable drawable2 = res.getDrawable(R.drawable.athletics_jump_jack_icon);
				drawable2.setBounds(0, 0, iWidth, iHeight);
				tvSportsTitle.setCompoundDrawables(drawable2, null, null, null);
				break;
			case 3://仰卧起坐
				tvSportsTitle.setText(R.string.sport_mode_sit_up);
				Drawable drawable3 = res.getDrawable(R.drawable.athletics_situp_icon);
				drawable3.setBounds(0, 0, iWidth, iHeight);
				tvSportsTitle.setCompoundDrawables(drawable3, null, null, null);
				break;
			case 4://跑步机				
				tvSportsTitle.setText(R.string.sport_mode_treadmill);
				Drawable drawable4 = res.getDrawable(R.drawable.athletics_treadmill_icon);
				drawable4.setBounds(0, 0, iWidth, iHeight);
				tvSportsTitle.setCompoundDrawables(drawable4, null, null, null);
				break;
		}
		
		tvDate.setText(starttime);
		
		// Count-based types reuse the distance and pace views to show repetitions and a per-minute
		// rate.
		switch (type) {
		case 1://跳绳
		case 2://开合跳
		case 3://仰卧起坐
			tvTotalDistance.setText(String.valueOf(totalsteps));
			tvTotalDistanceUnit.setText(R.string.sport_total_data_count);
			
			if(totaltime == 0)
				tvPace.setText("0");
			else
				tvPace.setText(String.format("%1$d", (totalsteps * 60)/totaltime));
			tvPaceUnit.setText(R.string.running_speed);
			break;
		case 4://跑步机
		case 5:
			// distanceUnit is auto-unboxed here, so it must have been set by init() before this
			// switch runs.
			switch (distanceUnit) {
			case 0:// km
				tvTotalDistance.setText(distanceFmt.format(totaldistance * 1.0 / 1000.0));
				tvTotalDistanceUnit.setText(R.string.running_distance_km);
				tvPaceUnit.setText(R.string.running_pace_km);
				if(totaldistance == 0){
					tvPace.setText("00'00\"");
				}
				else {
					// Both operands are long, so the quotient is truncated before it becomes a
					// double. For example, 1800 s over 5000 m gives 1800000 / 5000 = 360 s per km.
					double lfPace = (totaltime * 1000) / (totaldistance);
					// Under an hour the pace is shown as mm'ss", so 360 shows as 06'00". Otherwise
					// hours are added, so 4000 shows as 01H 06'40".
					if (lfPace < 60 * 60)
						tvPace.setText(String.format("%1$02d\'%2$02d\"",(int)(lfPace/60),(int)(lfPace%60)));
					else
						tvPace.setText(String.format("%1$02dH %2$02d\'%3$02d\"", (int) (lfPace / 3600),
								(int) ((lfPace % 3600) / 60), (int) (lfPace % 60)));
				}
				break;

			case 1:// mi
				tvTotalDistance.setText(distanceFmt.format(totaldistance * CommonAttributes.KM2MILE * 1.0 / 1000.0));
				tvTotalDistanceUnit.setText(R.string.running_distance_mi);
				tvPaceUnit.setText(R.string.running_pace_mi);
				if(totaldistance == 0){
					tvPace.setText("00'00\"");
				}
				else {
					// Same pace formatting as the km branch, but the distance is first scaled by
					// KM2MILE so the result is per mile.
					double lfPace = (totaltime * 1000) / (totaldistance * CommonAttributes.KM2MILE);
					if (lfPace < 60 * 60)
						tvPace.setText(String.format("%1$02d\'%2$02d\"",(int)(lfPace/60),(int)(lfPace%60)));
					else
						tvPace.setText(String.format("%1$02dH %2$02d\'%3$02d\"", (int) (lfPace / 3600),
								(int) ((lfPace % 3600) / 60), (int) (lfPace % 60)));
				}
				break;
			}
			break;
		}
		
		tvTotalTime.setText(DateUtil.getTime(totaltime));						
		// Calories are computed as kilometres times weight times RUNNINGCALORIEQUOTE, so
		// count-based sessions with zero distance show 0.00. For example, 5000 m at weight 60
		// gives 5 × 60 × the quote.
		double lfCalories = (totaldistance / 1000.0) * weight * CommonAttributes.RUNNINGCALORIEQUOTE / 1.0;
		tvRunningCalories.setText(caloriesFmt.format(lfCalories));		
	}

}

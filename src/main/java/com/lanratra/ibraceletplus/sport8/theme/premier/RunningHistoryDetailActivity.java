/*
 * Shows the details of one recorded run on a Baidu map. The summary values arrive as intent
 * extras, and the GPS samples are read from the database by running_id. onCreate reads the extras,
 * initializes the Baidu SDK, loads the samples and calls init. init fills the text views in
 * kilometres or miles, depending on a stored unit setting, and hooks up the map. When the map has
 * loaded, it marks the first sample and calls loadRunningHistoryDetailData, which clears the map,
 * filters the samples, draws the route polyline and fits the camera. Sharing takes a map snapshot
 * and hands the bitmap to ScreenShot.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.DateUtil;
import com.lanratra.ibraceletplus.sport8.utils.RunningHistoryDetailInfoItem;
import com.lanratra.ibraceletplus.sport8.utils.RunningHistoryDetailInfoList;
import com.lanratra.ibraceletplus.sport8.utils.ScreenShot;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RunningHistoryDetailActivity extends BleFragmentActivity {

	private String macid;
	private String uid;

	private String running_id;
	private String starttime;
	/**
	 * Run totals from the intent extras; totaldistance is in metres, as its division by 1000 for
	 * kilometres shows, and pace is read but the displayed pace is recomputed from totaltime and
	 * totaldistance.
	 */
	private long totaltime;
	private long totaldistance;
	private long pace;
    private Float weight;

	private LinearLayout llNavBar;
	private LinearLayout llShare;

	private TextView tvDate;
	private TextView tvTotalDistance;
	private TextView tvTotalDistanceUnit;
	private TextView tvPace;
	private TextView tvPaceUnit;
	private TextView tvTotalTime;
	private TextView tvTotalCalories;
	private TextView tvTotalCaloriesUnit;
	private TextView tvRunningCalories;
	private TextView tvTotalCount;
	private TextView tvTotalCountUnit;

	/**
	 * 0 selects kilometres and 1 miles in init; any other stored value leaves the distance and
	 * pace views unset.
	 */
	private Integer distanceUnit;

	private RunningHistoryDetailInfoList detailInfos;

	DecimalFormat distanceFmt = new DecimalFormat(",##0.00");
	DecimalFormat caloriesFmt = new DecimalFormat(",##0.00");

	private float density;
	/**
	 * Route line width in pixels: 6 dp scaled by screen density, e.g. 18 px at density 3.0.
	 */
	private int pathWidth;

	private BaiduMap mBaiduMap;
	private MapView mMapView;

	private String TAG = "RunningHistoryActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		bStopService = false;

		density = getResources().getDisplayMetrics().density;
		pathWidth = (int) (6 * density);


		Bundle extras = getIntent().getExtras();
		running_id = extras.getString("running_id");
		starttime = extras.getString("starttime");
		totaltime = extras.getLong("totaltime");
		totaldistance = extras.getLong("totaldistance");
		pace = extras.getLong("pace");


		// The Baidu SDK is initialized before setContentView inflates the layout holding the
		// MapView, so this call must stay above it.
		SDKInitializer.initialize(getApplicationContext());


		// Loaded before the map exists; the map callbacks later read these samples through
		// getAllItem.
		detailInfos = IBraceletplusSQLiteHelper.getRunningHistoryDetailinfo(iBraceletplusHelper, running_id);

		setContentView(R.layout.activity_running_history_detail);



		init();

	}

	@Override
	protected void onDestroy() {
		// The MapView gets its own destroy call forwarded here, before the activity's teardown.
		mMapView.onDestroy();
		super.onDestroy();
	}

	private void init() {
		// Both settings are stored as strings, with defaults "0" (kilometres) and "60" (weight); a
		// non-numeric stored value would make parseInt or parseFloat throw.
		distanceUnit =  Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
				"DistanceUnit", "0"));
		weight = Float.parseFloat(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Weight", "60"));

		llNavBar = (LinearLayout) findViewById(R.id.llNavBar);

		// 返回
		LinearLayout buttonBack = (LinearLayout) findViewById(R.id.llBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// share
		llShare = (LinearLayout) findViewById(R.id.llShare);
		llShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The snapshot arrives asynchronously in mapSnapshotCallback rather than here.
				mBaiduMap.snapshot(mapSnapshotCallback);
			}
		});

		tvDate = (TextView) findViewById(R.id.tvDate);
		tvTotalDistance = (TextView) findViewById(R.id.tvDistance);
		tvTotalDistanceUnit = (TextView) findViewById(R.id.tvDistanceUnit);
		tvPace = (TextView) findViewById(R.id.tvPace);
		tvPaceUnit = (TextView) findViewById(R.id.tvPaceUnit);
		tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
		tvRunningCalories = (TextView) findViewById(R.id.tvRunningCalories);

		tvDate.setText(starttime);

		switch (distanceUnit) {
			case 0: // KM
				tvTotalDistance.setText(distanceFmt.format(totaldistance * 1.0/1000));
				tvTotalDistanceUnit.setText(R.string.running_distance_km);

				tvPaceUnit.setText(R.string.running_pace_km);

				// A zero distance gets a fixed placeholder, which also keeps the long division
				// below from dividing by zero.
				if (totaldistance == 0) {
					tvPace.setText("00'00\"");
				} else {
					// Both operands are long, so the quotient is truncated to whole seconds per
					// kilometre before widening to double: totaltime 1800 and totaldistance 5000
					// give 1800000 / 5000 = 360, shown as 06'00".
					double perPace = (totaltime * 1000/*单位：秒*/) / totaldistance;

					// Paces of an hour or more add an hour field: 4000 seconds shows as 01H
					// 06'40".
					if (perPace < 3600) {
						tvPace.setText(String.format("%1$02d'%2$02d\"", (int) (perPace / 60), (int) (perPace % 60)));
					} else {
						tvPace.setText(String.format("%1$02dH %2$02d'%3$02d\"", (int) (perPace / 3600), (int) ((perPace % 3600) / 60), (int) (perPace % 60)));
					}
				}
				break;

			case 1: // MI
				tvTotalDistance.setText(distanceFmt.format(totaldistance * CommonAttributes.KM2MILE *1.0/1000));
				tvTotalDistanceUnit.setText(R.string.running_distance_mi);

				tvPaceUnit.setText(R.string.running_pace_mi);

				if (totaldistance == 0) {
					tvPace.setText("00'00\"");
				} else {
					// The divisor is the distance scaled by CommonAttributes.KM2MILE, and the
					// result follows the same minute and hour formatting as the kilometre case.
					double perPace = (totaltime * 1000/*单位：秒*/) / (totaldistance * CommonAttributes.KM2MILE);

					if (perPace < 3600) {
						tvPace.setText(String.format("%1$02d'%2$02d\"", (int) (perPace / 60), (int) (perPace % 60)));
					} else {
						tvPace.setText(String.format("%1$02dH %2$02d'%3$02d\"", (int) (perPace / 3600), (int) ((perPace % 3600) / 60), (int) (perPace % 60)));
					}
				}
				break;
		}

		tvTotalTime.setText(DateUtil.getTime(totaltime));

        // Distance in kilometres times body weight times CommonAttributes.RUNNINGCALORIEQUOTE;
        // 5000 metres at the default weight of 60 gives 300 times that factor.
        double runningCalories = (totaldistance/1000.0) * weight * CommonAttributes.RUNNINGCALORIEQUOTE;
        tvRunningCalories.setText(caloriesFmt.format(runningCalories));

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				// The marker added below uses the first stored sample as is, without coordinate
				// conversion or the zero filter, and loadRunningHistoryDetailData then clears the
				// map, which removes it again.
				ArrayList<RunningHistoryDetailInfoItem> itemList = detailInfos.getAllItem();
				LatLngBounds.Builder builder = new LatLngBounds.Builder();


				// add LatLng
				if (itemList.size() > 0) {
					RunningHistoryDetailInfoItem info = itemList.get(0);
					LatLng point = new LatLng(info.latitude, info.longitude);
					// zoom to current geo
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
					mBaiduMap.animateMapStatus(u);
					// 构建Marker图标
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.running_geo);
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
					// add boot
					mBaiduMap.addOverlay(option);
				}

				loadRunningHistoryDetailData();
			}
		});
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent arg0) {
			}
		});
		mMapView.showZoomControls(false);


	}

	BaiduMap.SnapshotReadyCallback mapSnapshotCallback = new BaiduMap.SnapshotReadyCallback() {
		@Override
		public void onSnapshotReady(Bitmap bitmap) {

			// The nav bar height is passed to ScreenShot.shareWithBitmap as the top offset.
			int top = llNavBar.getHeight();
			ScreenShot.shareWithBitmap(RunningHistoryDetailActivity.this, bitmap, "", top);
		}
	};

	ArrayList<LatLng> pts;

	/**
	 * Rebuilds the route overlay from the stored samples: only points passing the zero and spacing
	 * filters go into pts and the bounds builder, and the method ends with the camera fitted to
	 * those bounds.
	 */
	private void loadRunningHistoryDetailData() {
		pts = new ArrayList<LatLng>();

		/** 清空地图上所有标记 */
		mBaiduMap.clear();
		ArrayList<RunningHistoryDetailInfoItem> itemList = detailInfos.getAllItem();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		LatLng polyLastPoint = null;
		LatLng point = null;

		for (int i = 0; i < itemList.size(); i++) {
			RunningHistoryDetailInfoItem info = itemList.get(i);
			// Samples at exactly 0,0 count as having no fix and are skipped, so they never become
			// polyLastPoint.
			if (info.latitude == 0 && info.longitude == 0) {
				continue;
			}

			point = new LatLng(info.latitude, info.longitude);

			// 坐标转化成百度坐标
			CoordinateConverter converter = new CoordinateConverter();
			// The stored samples are read as COMMON coordinates and converted to Baidu's system so
			// they line up with the Baidu map.
			converter.from(CoordinateConverter.CoordType.COMMON);
			converter.coord(point);
			point = converter.convert();

			if (polyLastPoint != null) {
				double distance = DistanceUtil.getDistance(point, polyLastPoint);
				// A point is kept only when it lies 5 to 300 metres from the previous valid
				// sample. polyLastPoint advances even for dropped points, so the gap is measured
				// from the last sample seen, not the last point kept.
				if (!(distance < 5 || distance > 300)) {// 点间距小于5米或大于 300米不显示
					builder.include(point);
					pts.add(point);
				}
			} else {
				// The first valid sample is always kept and anchors the route.
				builder.include(point);
				pts.add(point);
			}

			polyLastPoint = point;
		}


		// add polyline
		if (pts.size() >= 2 && pts.size() <= 20000) {
			OverlayOptions ooPolyline = new PolylineOptions().points(pts).color(getResources().getColor(R.color.map_route_color)).width(pathWidth);
			mBaiduMap.addOverlay(ooPolyline);
		}

		// add boot
		if (point != null) {
			// zoom to current geo
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
			mBaiduMap.animateMapStatus(u);
			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.running_geo);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
			// add boot
			mBaiduMap.addOverlay(option);
		}


		// The final camera move fits every kept point and supersedes the centring on the last
		// point above.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
		mBaiduMap.animateMapStatus(u);
	}
}

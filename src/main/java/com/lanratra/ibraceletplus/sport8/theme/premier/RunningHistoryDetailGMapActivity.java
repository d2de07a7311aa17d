/*
 * Shows the details of one recorded run on a Google Maps MapFragment. The summary values come from
 * intent extras, and the GPS samples come from the database by running_id. onCreate initializes
 * the Baidu SDK, which is still needed for DistanceUtil, loads the samples and calls init. init
 * fills the text views and requests the map through getMapAsync. onMapReady marks the first sample
 * and zooms to it, then calls loadRunningHistoryDetailData to filter the samples, add the polyline
 * and fit the camera. The map is never cleared, so the first-sample marker stays under the route.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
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

public class RunningHistoryDetailGMapActivity extends BleFragmentActivity implements OnMapReadyCallback {

	private String macid;
	private String uid;

	private String running_id;
	private String starttime;
	private long totaltime;
	/**
	 * totaldistance is in metres, as its division by 1000 for kilometres shows; pace is read from
	 * the extras but the shown pace is recomputed.
	 */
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

	private Integer distanceUnit;

	private RunningHistoryDetailInfoList detailInfos;

	DecimalFormat distanceFmt = new DecimalFormat(",##0.00");
	DecimalFormat caloriesFmt = new DecimalFormat(",##0.00");

	private float density;
	/**
	 * Route width: 6 dp converted to pixels with the screen density.
	 */
	private int pathWidth;

	private MapFragment gmapView;
	private GoogleMap mGoogleMap;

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


		// From the Baidu SDK only DistanceUtil and its LatLng type are used here, for the spacing
		// filter.
		SDKInitializer.initialize(getApplicationContext());


		detailInfos = IBraceletplusSQLiteHelper.getRunningHistoryDetailinfo(iBraceletplusHelper, running_id);

		setContentView(R.layout.activity_running_history_detail_gmap);



		init();

	}

	private void init() {
		distanceUnit =  Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
				"DistanceUnit", "0"));
		// Both settings are stored as strings; the defaults are kilometres ("0") and a weight of
		// 60.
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
				// Uses the map obtained in init; the bitmap arrives later in mapSnapshotCallback.
				mGoogleMap.snapshot(mapSnapshotCallback);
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

				// A zero distance shows a placeholder pace and avoids a long division by zero.
				if (totaldistance == 0) {
					tvPace.setText("00'00\"");
				} else {
					// The long division truncates to whole seconds per kilometre: 1500 and 4000
					// give 1500000 / 4000 = 375, shown as 06'15".
					double perPace = (totaltime * 1000/*单位：秒*/) / totaldistance;

					if (perPace < 3600) {
						tvPace.setText(String.format("%1$02d'%2$02d\"", (int) (perPace / 60), (int) (perPace % 60)));
					} else {
						// For an hour or more: 7300 seconds shows as 02H 01'40".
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
					// Pace per mile divides by the distance scaled by CommonAttributes.KM2MILE.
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

        // For example, 10000 metres at weight 70 gives 700 times the per-kilogram-per-kilometre
        // factor; the trailing division by 1.0 leaves the value unchanged.
        double runningCalories = (totaldistance/1000.0) * weight * CommonAttributes.RUNNINGCALORIEQUOTE/*每公斤每公里热量消耗*/ / 1.0;
        tvRunningCalories.setText(caloriesFmt.format(runningCalories));

		gmapView = (MapFragment) getFragmentManager().findFragmentById(R.id.gmapView);
		// getMap returns the map at once for the UI settings below, while getMapAsync delivers it
		// to onMapReady, where the drawing happens.
		mGoogleMap = gmapView.getMap();
		mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
		gmapView.getMapAsync(this);


	}

	ArrayList<LatLng> pts;

	/**
	 * Samples are drawn as stored, with no coordinate conversion, and nothing already on the map
	 * is cleared first.
	 */
	private void loadRunningHistoryDetailData() {
		pts = new ArrayList<LatLng>();

		ArrayList<RunningHistoryDetailInfoItem> itemList = detailInfos.getAllItem();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		LatLng polyLastPoint = null;
		LatLng point = null;

		for (int i = 0; i < itemList.size(); i++) {
			RunningHistoryDetailInfoItem info = itemList.get(i);
			// 0,0 means no fix; such samples are skipped and do not move polyLastPoint.
			if (info.latitude == 0 && info.longitude == 0) {
				continue;
			}

			point = new LatLng(info.latitude, info.longitude);

			if (polyLastPoint != null) {
				// DistanceUtil takes Baidu LatLng objects, so both Google points are copied into
				// that type only to measure the gap.
				com.baidu.mapapi.model.LatLng gpolyLastPoint = new com.baidu.mapapi.model.LatLng(polyLastPoint.latitude, polyLastPoint.longitude);
				com.baidu.mapapi.model.LatLng gpoint = new com.baidu.mapapi.model.LatLng(point.latitude, point.longitude);

				double distance = DistanceUtil.getDistance(gpoint, gpolyLastPoint);
				// A point is kept when it lies 5 to 300 metres from the previous valid sample.
				// That sample is the last one seen rather than the last one kept, because
				// polyLastPoint advances for dropped points too.
				if (!(distance < 5 || distance > 300)) {// 点间距小于5米或大于 300米不显示
					builder.include(point);
					pts.add(point);
				}
			} else {
				builder.include(point);
				pts.add(point);
			}

			polyLastPoint = point;
		}


		// add polyline
		if (pts.size() >= 2 && pts.size() <= 20000) {
			PolylineOptions ooPolyline = new PolylineOptions().addAll(pts).color(getResources().getColor(R.color.map_route_color)).width(pathWidth);
			mGoogleMap.addPolyline(ooPolyline);
		}

        try {
            final CameraUpdate first =
                    CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
            mGoogleMap.animateCamera(first);
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	// support-v4 r7 takes each <fragment> for its own; the map is a platform fragment
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// Only tags named fragment go to the four-argument overload with a null parent; every
		// other tag keeps the three-argument path.
		return "fragment".equals(name) ? super.onCreateView(null, name, context, attrs) : super.onCreateView(name, context, attrs);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		ArrayList<RunningHistoryDetailInfoItem> itemList = detailInfos.getAllItem();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();


		// add LatLng
		if (itemList.size() > 0) {
			RunningHistoryDetailInfoItem info = itemList.get(0);
			LatLng point = new LatLng(info.latitude, info.longitude);

			// Centres at zoom 16 on the first sample as stored, before
			// loadRunningHistoryDetailData animates the camera to the route bounds.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.running_geo);
			// 构建MarkerOption，用于在地图上添加Marker
			MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);
			// add boot
			map.addMarker(option);
		}

		loadRunningHistoryDetailData();
	}

	GoogleMap.SnapshotReadyCallback mapSnapshotCallback = new GoogleMap.SnapshotReadyCallback() {
		@Override
		public void onSnapshotReady(Bitmap bitmap) {

			// The nav bar height is passed to ScreenShot.shareWithBitmap as the top offset.
			int top = llNavBar.getHeight();
			ScreenShot.shareWithBitmap(RunningHistoryDetailGMapActivity.this, bitmap, "", top);
		}
	};
}

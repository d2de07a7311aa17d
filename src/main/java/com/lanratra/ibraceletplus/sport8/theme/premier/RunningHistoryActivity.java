/*
 * Shows the stored user's past sessions for the bound band as a list, newest first, with summary
 * totals for distance, session count and calories. init reads the distance unit and weight
 * settings and queries history entries of types 6 and 7. It sorts and reverses them into a list
 * that is both summed for the totals and handed to the adapter. The adapter builds one row per
 * session and stores that session's values in a ViewHolder set as the row's tag. A row tap reads
 * those values back and opens a detail screen. distanceUnit is shared by the summary labels and
 * every row.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanratra.ibraceletplus.sport8.BleDeviceItem;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.DateUtil;
import com.lanratra.ibraceletplus.sport8.utils.RunningHistoryKeyInfoItem;
import com.lanratra.ibraceletplus.sport8.utils.RunningHistoryKeyInfos;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class RunningHistoryActivity extends BleFragmentActivity {
	/**
	 * Rows in display order; the adapter holds this same list, so its order is the order shown.
	 */
	private List<RunningHistoryKeyInfoItem> BleDeviceNearbyItemList;
	private listHistoryAdapter nearbyListAdapter;
	private RunningHistoryKeyInfos keyInfos;
	private String uid;
	private String macid;
	
	private TextView tvTotalDistance;
	private TextView tvTotalDistanceUnit;
	private TextView tvTotalCount;
	private TextView tvTotalCountUnit;
	private TextView tvTotalCalories;
	private TextView tvTotalCaloriesUnit;
	/**
	 * Running sum of each item's totaldistance in the stored unit, divided by 1000 only when shown
	 * as km or miles.
	 */
	private int totalDistance;
	/**
	 * Any value other than 0 or 1 leaves every distance label and pace text unset.
	 */
	public  int distanceUnit;	// 0-km; 1-miles
	private Float weight;
	
	/**
	 * Grouped with two decimals, e.g. 12345.678 formats as "12,345.68".
	 */
	DecimalFormat distanceFmt = new DecimalFormat(",##0.00");
	DecimalFormat countFmt = new DecimalFormat(",##0");
	DecimalFormat caloriesFmt = new DecimalFormat(",##0.00");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, which is why it comes first; requesting a window feature
		// after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bStopService = false;
		
		setContentView(R.layout.activity_running_history);

		init();
	}
	
	private void init() {
		//get distance unit
		distanceUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
		String sWeight = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Weight", "60");
		// Defaults to 60 when unset and feeds only the calorie total.
		weight = Float.valueOf(sWeight);
		
		LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		tvTotalDistance = (TextView) findViewById(R.id.tvDistance);
		tvTotalDistanceUnit = (TextView) findViewById(R.id.tvDistanceUnit);
		tvTotalCount = (TextView) findViewById(R.id.tvCount);
		tvTotalCountUnit = (TextView) findViewById(R.id.tvCountUnit);
		tvTotalCalories = (TextView) findViewById(R.id.tvCalories);
		tvTotalCaloriesUnit = (TextView) findViewById(R.id.tvCaloriesUnit);
		
		ListView listcontent = (ListView) findViewById(R.id.lvHistory);
		uid = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "userid", "");
        // Stays empty when no device address is stored, so the history query then runs with an
        // empty MAC.
        macid = "";
        BleDeviceItem bleDeviceItem = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
        if (bleDeviceItem.getBleDeviceAddress() != null) {
        	macid = bleDeviceItem.getBleDeviceAddress();
        }
        // Session types to load; rows later show the running icon for 6 and the bicycle icon for
        // 7.
        ArrayList<Integer> monments = new ArrayList<Integer>();
        monments.add(6);
        monments.add(7);
		keyInfos = IBraceletplusSQLiteHelper.getRunningHistoryKeyinfos2(iBraceletplusHelper, monments, macid, uid);

		BleDeviceNearbyItemList = new ArrayList<RunningHistoryKeyInfoItem>();
		HashMap<String, RunningHistoryKeyInfoItem> allItem = keyInfos.getAllItem();
		Set<Entry<String, RunningHistoryKeyInfoItem>> entrys = allItem.entrySet();
		Iterator<Entry<String, RunningHistoryKeyInfoItem>> it = entrys.iterator();
		Object[] keyArray = allItem.keySet().toArray();
		// Keys sort ascending as strings; inserting each at index 0 reverses that, e.g. keys
		// "a","b","c" give list c, b, a.
		Arrays.sort(keyArray);

		// newest first: sorted keys are inserted at the head of the list
		for (Object key : keyArray) {
			RunningHistoryKeyInfoItem item = allItem.get((String) key);
			BleDeviceNearbyItemList.add(0, item);
			// The distance label is rewritten on every pass, so only the last write, the full sum,
			// remains; with no items the label keeps its layout text. Example: 1500 + 2300 = 3800
			// shows "3.80" km.
			totalDistance += item.totaldistance;
			//update distance
			switch (distanceUnit) {
			case 0:
				tvTotalDistance.setText(distanceFmt.format(totalDistance * 1.0/ 1000.0));
				tvTotalDistanceUnit.setText(R.string.running_distance_km);
				break;
			case 1:
				tvTotalDistance.setText(distanceFmt.format(totalDistance * CommonAttributes.KM2MILE * 1.0/ 1000.0));
				tvTotalDistanceUnit.setText(R.string.running_distance_mi);
				break;
			default:
				break;
			}
		}
		
		//update count
		tvTotalCount.setText(countFmt.format(BleDeviceNearbyItemList.size()));
		
		//update calories
		double calories = totalDistance / 1000.0 * weight.floatValue() * CommonAttributes.RUNNINGCALORIEQUOTE / 1.0;
		tvTotalCalories.setText(caloriesFmt.format(calories));
		
		nearbyListAdapter = new listHistoryAdapter(this, BleDeviceNearbyItemList);
		listcontent.setAdapter(nearbyListAdapter);
		listcontent.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent;
					// The tag is the ViewHolder set in getView, so the tapped row supplies its own
					// session values rather than reading the list by position.
					ViewHolder viewHolder = (ViewHolder) view.getTag();
					
					// The map-based detail screen is chosen only when Play services report SUCCESS
					// and the locale country is not CN; otherwise the plain detail screen opens.
					if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(RunningHistoryActivity.this) == ConnectionResult.SUCCESS
							&& !RunningHistoryActivity.this.getResources().getConfiguration().locale.getCountry().equals("CN")) {
						intent = new Intent(RunningHistoryActivity.this, RunningHistoryDetailGMapActivity.class);
					} else {
						intent = new Intent(RunningHistoryActivity.this, RunningHistoryDetailActivity.class);
					}
					
					// Five session values are copied from the holder into extras for the detail
					// screen.
					Bundle bundle = new Bundle();
					
					bundle.putString("running_id", viewHolder.running_id);
					bundle.putString("starttime", viewHolder.starttime);
					bundle.putLong("totaltime", viewHolder.totaltime);
					bundle.putLong("totaldistance", viewHolder.totaldistance);
					bundle.putLong("pace", viewHolder.pace);
					
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("BLE service", "ble connect ble device: excption");
				}

			}

		});
	}
	
	/**
	 * Holds a row's views plus the session values the click handler forwards.
	 */
	private class ViewHolder {
		TextView tvDistance;
		TextView tvDistanceUnit;
		TextView tvDate;
		TextView tvStartTime;
		TextView tvTotalTime;
		TextView tvPace;
		ImageView ivType;
		
		String starttime;
		String running_id;
		long totaltime;
		long totaldistance;
		long pace;
	}
	
	/**
	 * getItem and getItemId both return the position, so callers get an index, not the session
	 * object.
	 */
	class listHistoryAdapter extends BaseAdapter implements OnItemSelectedListener {
		private LayoutInflater layoutInflater;
		Context local_context;
		private List<RunningHistoryKeyInfoItem> itemList;
		int count = 0;
		float xDown = 0;
		float yDown = 0;
		float xUp = 0;
		float yUp = 0;
		protected AnimationDrawable adCallBand;

		public listHistoryAdapter(Context context,	List<RunningHistoryKeyInfoItem> entityList) {
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			local_context = context;
			itemList = entityList;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

		private int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RunningHistoryKeyInfoItem item = itemList.get(position);

			// A new row is inflated on every call, ignoring the recycled view, so each row gets a
			// fresh ViewHolder and the tag never carries stale data.
			convertView = layoutInflater.inflate(R.layout.running_history_listitem_text, null);

			ViewHolder viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);

			viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			viewHolder.tvDistanceUnit = (TextView) convertView.findViewById(R.id.tvDistanceUnit);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
			viewHolder.tvTotalTime = (TextView) convertView.findViewById(R.id.tvTotalTime);
			viewHolder.tvPace = (TextView) convertView.findViewById(R.id.tvPace);
			viewHolder.ivType = (ImageView) convertView.findViewById(R.id.ivType);
			ImageView btDetail = (ImageView) convertView.findViewById(R.id.btDetail);

			viewHolder.running_id = item.running_id;
			viewHolder.totaltime = item.totaltime;
			viewHolder.totaldistance = item.totaldistance;
			viewHolder.starttime = item.starttime;
			viewHolder.pace = item.pace;
			
			btDetail.setTag(viewHolder);
			
			btDetail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						v.getTag();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("BLE service", "ble connect ble device: excption");
					}

				}
			});
			
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// Expects "yyyy-MM-dd HH:mm:ss"; if parsing fails the calendar keeps the current
				// time, so the row shows now as its date and start time.
				cal.setTime(timeFormat.parse(item.starttime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			DateFormat fmttime0 = new SimpleDateFormat("HH:mm:ss");
			String datetime1 = fmttime0.format(cal.getTime());
			// Month index 0 to 11 is mapped to a month string resource, then combined with the day
			// of month through the chart_period_month format.
			String date = String.format(getResources().getString(R.string.chart_period_month), 
					getResources().getString(SysUtils.getMonthDes(cal.get(Calendar.MONTH))), 
					cal.get(Calendar.DAY_OF_MONTH));
			viewHolder.tvDate.setText(date);
			viewHolder.tvStartTime.setText(datetime1);
			
			//update distance
			switch (distanceUnit) {
			case 0:
				viewHolder.tvDistance.setText(distanceFmt.format(item.totaldistance * 1.0/ 1000.0));
				viewHolder.tvDistanceUnit.setText(R.string.distance_unit_km);
				// A zero distance shows "00'00\"" instead of dividing by zero.
				if (item.totaldistance == 0) {
					viewHolder.tvPace.setText("00'00\"");
				} else {
					// pace in seconds per km
					double dpace = 1000 * item.totaltime / item.totaldistance;
					// Under an hour shows minutes and seconds; from 3600 up hours are added, e.g.
					// 4000 gives "01H 06'40\"".
					if (dpace < 3600) {
						viewHolder.tvPace.setText(String.format("%1$02d'%2$02d\"", (int) (dpace / 60), (int) (dpace % 60)));
					} else {
						viewHolder.tvPace.setText(String.format("%1$02dH %2$02d'%3$02d\"", (int) (dpace / 3600), (int) (dpace % 3600 / 60), (int) (dpace % 60)));
					}
				}
				break;
			case 1:
				viewHolder.tvDistance.setText(distanceFmt.format(item.totaldistance * CommonAttributes.KM2MILE * 1.0/ 1000.0));
				viewHolder.tvDistanceUnit.setText(R.string.distance_unit_mile);
				if (item.totaldistance == 0) {
					viewHolder.tvPace.setText("00'00\"");
				} else {
					// pace in seconds per mile
					double dpace = 1000 * item.totaltime / (item.totaldistance * CommonAttributes.KM2MILE);
					if (dpace < 3600) {
						viewHolder.tvPace.setText(String.format("%1$02d'%2$02d\"", (int) (dpace / 60), (int) (dpace % 60)));
					} else {
						viewHolder.tvPace.setText(String.format("%1$02dH %2$02d'%3$02d\"", (int) (dpace / 3600), (int) (dpace % 3600 / 60), (int) (dpace % 60)));
					}
				}
				break;
			default:
				break;
			}
			// DateUtil.getTime turns the raw totaltime into the displayed duration text.
			viewHolder.tvTotalTime.setText(DateUtil.getTime(item.totaltime));
			// Types other than 6 and 7 keep whatever icon the layout supplies.
			switch (item.type) {
			case 6:
				viewHolder.ivType.setImageResource(R.drawable.athletics_running_icon);
				break;
			case 7:
				viewHolder.ivType.setImageResource(R.drawable.athletics_bicycle_icon);
				break;
			default:
				break;
			}
			

			return convertView;
		}

	}
}

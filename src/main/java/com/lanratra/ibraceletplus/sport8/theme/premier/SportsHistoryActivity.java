/*
 * Lists recorded workouts of types 1 to 4 for the stored device and user, in descending key order,
 * with totals for distance, session count and estimated calories. init reads the distance unit,
 * weight, user id and device address through the shared database helper, fetches the history,
 * fills the totals and binds listHistoryAdapter. getView builds each row from a
 * RunningHistoryKeyInfoItem and copies its fields into a ViewHolder kept as the row's tag. Tapping
 * a row reads that tag back and sends its fields to SportsHistoryDetailActivity. Types 1 to 3 show
 * a count and a rate per minute, while types 4 and 5 show a distance and a pace per kilometre or
 * mile.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.BleDeviceItem;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.DateUtil;
import com.lanratra.ibraceletplus.sport8.utils.RunningHistoryKeyInfoItem;
import com.lanratra.ibraceletplus.sport8.utils.RunningHistoryKeyInfos;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SportsHistoryActivity extends BleFragmentActivity {

	private String TAG = "RunningHistoryActivity";

	private TextView tvTotalDistance;
	private TextView tvTotalDistanceUnit;
	private TextView tvTotalCount;
	private TextView tvTotalCountUnit;
	private TextView tvTotalCalories;
	private TextView tvTotalCaloriesUnit;

	/**
	 * 0 selects kilometres and 1 selects miles. Any other value leaves the distance text views
	 * unset in both the totals and the rows.
	 */
	public int distanceUnit;

	private String macid;

	/**
	 * Sum of the totaldistance of every listed item. It is displayed divided by 1000 as kilometres
	 * (or converted), and it also feeds the calorie estimate.
	 */
	private int totalDistance;

	private String uid;
	private Float weight;
	
	private RunningHistoryKeyInfos keyInfos;
	private List<RunningHistoryKeyInfoItem> BleDeviceNearbyItemList;
	private listHistoryAdapter nearbyListAdapter;

	/**
	 * Groups thousands and keeps two decimals, e.g. 1234.5 is shown as "1,234.50".
	 */
	DecimalFormat distanceFmt = new DecimalFormat(",##0.00");
	DecimalFormat countFmt = new DecimalFormat(",##0");
	DecimalFormat caloriesFmt = new DecimalFormat(",##0.00");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		bStopService = false;
		setContentView(R.layout.activity_sports_history);
		init();
	}
	private void init() {
		// The stored values are strings, so Integer.valueOf and Float.valueOf throw if they are
		// not numeric.
		distanceUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,"DistanceUnit","0"));
		weight = Float.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,"Weight","60"));
		LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTotalDistance = (TextView) findViewById(R.id.tvDistance);
		tvTotalDistanceUnit = (TextView) findViewById(R.id.tvDistanceUnit);		
		tvTotalCount = (TextView) findViewById(R.id.tvCount);
		tvTotalCountUnit = (TextView) findViewById(R.id.tvCountUnit);
		tvTotalCalories = (TextView) findViewById(R.id.tvCalories);
		tvTotalCaloriesUnit = (TextView) findViewById(R.id.tvCaloriesUnit);
		
        ListView nearbyListView=(ListView) findViewById(R.id.lvHistory);
		
		uid=IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,"userid","");
		// Stays empty when no device address is stored, and that empty string is passed to the
		// history query.
		macid="";
				
		BleDeviceItem item = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
		if (item.getBleDeviceAddress()!=null) {
			macid=item.getBleDeviceAddress();
		}
		ArrayList<Integer> runningType = new ArrayList<Integer>();
		runningType.add(1);
		runningType.add(2);
		runningType.add(3);
		runningType.add(4);
		keyInfos=IBraceletplusSQLiteHelper.getRunningHistoryKeyinfos2(iBraceletplusHelper,runningType,macid,uid);
		BleDeviceNearbyItemList= new ArrayList<RunningHistoryKeyInfoItem>();
		
		RunningHistoryKeyInfoItem item1;
		HashMap<String, RunningHistoryKeyInfoItem> hashMap=keyInfos.getAllItem();
		Set<Map.Entry<String, RunningHistoryKeyInfoItem>> entrySet=hashMap.entrySet();
		// Keys are sorted ascending as strings, and inserting each item at index 0 reverses that
		// order. For keys "a", "b", "c" the list ends as c, b, a.
		Object[] key=hashMap.keySet().toArray();
		Arrays.sort(key);
		
		for (Object object : key) {
			item1=hashMap.get((String)object);
			BleDeviceNearbyItemList.add(0, item1);
			totalDistance+=item1.totaldistance;
			// The distance text is rewritten on every pass, so only the final total remains. With
			// no items these views keep their layout values.
			switch(distanceUnit){
			case 0:
				tvTotalDistance.setText(distanceFmt.format(totalDistance*1.0/1000));
				tvTotalDistanceUnit.setText(R.string.running_distance_km);
				break;
			case 1:
				tvTotalDistance.setText(distanceFmt.format(totalDistance*CommonAttributes.KM2MILE*1.0/1000));
				tvTotalDistanceUnit.setText(R.string.running_distance_mi);
				break;
			}
		}
			
		// The count is the number of history items, whatever their type.
		tvTotalCount.setText(countFmt.format(BleDeviceNearbyItemList.size()));
		
		// Kilometres × weight × RUNNINGCALORIEQUOTE. For example, a total of 5000 and a weight of
		// 60 give 5 × 60 × quote = 300 × quote. The counted types 1 to 3 add their totaldistance
		// here too.
		double calories = totalDistance/1000.0*weight*CommonAttributes.RUNNINGCALORIEQUOTE/1.0;
		tvTotalCalories.setText(caloriesFmt.format(calories));
		
		// 创建 Adapter
		nearbyListAdapter = new listHistoryAdapter(this, BleDeviceNearbyItemList);
		nearbyListView.setAdapter(nearbyListAdapter);
		nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				  try {
					  // The tag is the ViewHolder set in getView. Any exception, such as a missing
					  // tag, is only logged and no screen opens.
					  ViewHolder holder=(ViewHolder)view.getTag();
				      Intent intent = new Intent(SportsHistoryActivity.this, SportsHistoryDetailActivity.class);
					  Bundle bundle=new Bundle();
					  bundle.putString("running_id",holder.running_id);
					  bundle.putString("starttime",holder.starttime);
					  bundle.putInt("totalsteps",holder.totalsteps);
					  bundle.putInt("type",holder.type);
					  bundle.putLong("totaltime",holder.totaltime);
					  bundle.putLong("totaldistance",holder.totaldistance);
					  bundle.putLong("pace",holder.pace);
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
	 * Holds both a row's views and a copy of its item's data, so a click handler can rebuild the
	 * detail extras from the row alone.
	 */
	private class ViewHolder {
		TextView tvDate;
		TextView tvStartTime;
		TextView tvDistance;
		TextView tvDistanceUnit;
		TextView tvTotalTime;
		TextView tvPace;
		ImageView ivType;
		
		String running_id;
		long totaldistance;
		int totalsteps;
		long totaltime;
		String starttime;
		long pace;
		int type;
	}
	// 定义 Adapter 实现类
	class listHistoryAdapter extends BaseAdapter implements
			android.widget.AdapterView.OnItemSelectedListener {

		private static final int DEVICE_NEARBY = 0;
		private LayoutInflater layoutInflater;
		private List<RunningHistoryKeyInfoItem> itemList;
		protected AnimationDrawable adCallBand;
		private int type;

		int count = 0;

		float xDown = 0;
		float yDown = 0;
		float xUp = 0;
		float yUp = 0;
				
		public listHistoryAdapter(Context context, List<RunningHistoryKeyInfoItem> itemList) {
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			local_context = context;
			this.itemList = itemList;
		}

		Context local_context;

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int item) {
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}
			
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			RunningHistoryKeyInfoItem item = itemList.get(position);
			// convertView is ignored and each call inflates a new row with a new ViewHolder, so no
			// state carries over between recycled rows.
			convertView = layoutInflater.inflate(R.layout.sports_history_listitem_text, null);
			ViewHolder viewHolder = new ViewHolder();
			
			convertView.setTag(viewHolder);
			viewHolder.tvDistance = ((TextView) convertView.findViewById(R.id.tvDistance));
			viewHolder.tvDistanceUnit = ((TextView) convertView.findViewById(R.id.tvDistanceUnit));
			viewHolder.tvDate = ((TextView) convertView.findViewById(R.id.tvDate));
			viewHolder.tvStartTime = ((TextView) convertView.findViewById(R.id.tvStartTime));
			viewHolder.tvTotalTime = ((TextView) convertView.findViewById(R.id.tvTotalTime));
			viewHolder.tvPace = ((TextView) convertView.findViewById(R.id.tvPace));
			viewHolder.ivType = ((ImageView) convertView.findViewById(R.id.ivType));
			ImageView btDetail = (ImageView) convertView.findViewById(R.id.btDetail);
			
			viewHolder.running_id=item.running_id;
			viewHolder.totaltime=item.totaltime;
			viewHolder.totalsteps=item.totalstep;
			viewHolder.totaldistance=item.totaldistance;
			viewHolder.starttime=item.starttime;
			viewHolder.pace=item.pace;
			viewHolder.type=item.type;
			btDetail.setTag(viewHolder);
			
			btDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ViewHolder holder=(ViewHolder)v.getTag();
						  
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("BLE service", "ble connect ble device: excption");
					}
				}
			});
						
			// If starttime does not parse, the exception is only printed and ca keeps the current
			// time, so the row shows today's day and the time now.
			Calendar ca=Calendar.getInstance();
			String time;
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				ca.setTime(sdf.parse(item.starttime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			SimpleDateFormat sdf2=new SimpleDateFormat("HH:mm:ss");
			
			time=sdf2.format(ca.getTime());

			// Only the day of the month goes into the format string, and the time of day is shown
			// separately.
			viewHolder.tvDate.setText(String.format(getResources().getString(R.string.running_history_day_format),ca.get(Calendar.DAY_OF_MONTH)));
			viewHolder.tvStartTime.setText(time);
			
			double pace = 0;
			switch(item.type){
			case 1:
			case 2:
			case 3:
				viewHolder.tvDistance.setText(String.valueOf(item.totalstep));
				viewHolder.tvDistanceUnit.setText(R.string.sport_total_data_count);
				if(item.totaltime==0){
					viewHolder.tvPace.setText("0");

				}else{
					// Long integer division truncates: 300 counts with totaltime 120 give 300 × 60
					// / 120 = 150.
					viewHolder.tvPace.setText(String.format("%1$d", item.totalstep * 60 / item.totaltime));
				}
				break;
			case 4:
			case 5:
				switch(distanceUnit){
				case 0:
					viewHolder.tvDistance.setText(distanceFmt.format(item.totaldistance*1.0/1000));
					viewHolder.tvDistanceUnit.setText(R.string.distance_unit_km);
					if (item.totaldistance == 0) {
						viewHolder.tvPace.setText("00'00\"");
					}else {
						// All operands are long, so the division truncates before the result
						// becomes a double. For example, totaltime 1500 and totaldistance 5000
						// give 300, shown as "05'00\"". Results of 3600 or more use the hour form,
						// e.g. 4000 becomes "01H 06'40\"".
						pace = item.totaltime * 1000 / (item.totaldistance);
						if(pace<(60*60)){
							viewHolder.tvPace.setText(String.format("%1$02d'%2$02d\"", (int) (pace / 60), (int) (pace %60)));
						}else{
							viewHolder.tvPace.setText(String.format("%1$02dH %2$02d'%3$02d\"", (int) (pace / 3600), (int) (pace % 3600 / 60), (int) (pace % 60)));
						}
					}
					break;
				case 1:
					viewHolder.tvDistance.setText(distanceFmt.format(item.totaldistance*CommonAttributes.KM2MILE*1.0/1000));
					viewHolder.tvDistanceUnit.setText(R.string.distance_unit_mile);
					if (item.totaldistance == 0) {
						viewHolder.tvPace.setText("00'00\"");
					}else {
						// KM2MILE makes this a floating-point division, so the value is time per
						// mile, in step with the converted distance shown above.
						pace = item.totaltime * 1000 / (item.totaldistance*CommonAttributes.KM2MILE);
						if(pace<(60*60)){
							viewHolder.tvPace.setText(String.format("%1$02d'%2$02d\"", (int) (pace / 60), (int) (pace %60)));
						}else{
							viewHolder.tvPace.setText(String.format("%1$02dH %2$02d'%3$02d\"", (int) (pace / 3600), (int) (pace % 3600 / 60), (int) (pace % 60)));
						}
					}
					break;
				}
				break;
			}
			
			viewHolder.tvTotalTime.setText(DateUtil.getTime(item.totaltime));
			
			// Type 5 and any type not listed get the running icon.
			switch(item.type){
			case 1:
				viewHolder.ivType.setImageResource(R.drawable.athletics_jump_rope_icon);
				break;
			case 2:
				viewHolder.ivType.setImageResource(R.drawable.athletics_jump_jack_icon);
				break;
			case 3:
				viewHolder.ivType.setImageResource(R.drawable.athletics_situp_icon);
				break;
				
			case 4:
				viewHolder.ivType.setImageResource(R.drawable.athletics_treadmill_icon);
				break;
			default:
				viewHolder.ivType.setImageResource(R.drawable.athletics_running_icon);
				break;
			}
			
			return convertView;
		}
		
		
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

	}
}

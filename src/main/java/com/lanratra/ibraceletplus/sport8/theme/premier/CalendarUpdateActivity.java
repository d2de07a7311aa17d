/*
 * Builds a screen with a calendar card above a list of three fixed entries, plus a back control
 * that closes the screen. Its layout is set in onCreate, and init then looks up both views, which
 * only works once that layout is in place. The list rows are bound by the inner adapter. The
 * adapter reads the activity's shared itemsAlarm list of plain AlarmTimerInfo holders.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.R;
import com.wt.calendarcard.CalendarCard;
import com.wt.calendarcard.CardGridItem;
import com.wt.calendarcard.OnCellItemClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.imid.view.SwitchButton;

public class CalendarUpdateActivity extends BleFragmentActivity {
	
	private ListView lvAlarmTimer;
	protected int clickTimes = 0;
	private TextView tvAppVer;
	private CalendarCard historyCalendarCard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		bStopService = false;
		setContentView(R.layout.activity_calendar_update);	
		// init looks up views with findViewById, so it must run after setContentView or every
		// lookup returns null.
		init();		
		LinearLayout llReback = (LinearLayout)findViewById(R.id.return_back);
		llReback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){	
				finish();
			}
		});
	}
	private void init()
	{	
		historyCalendarCard = (CalendarCard)findViewById(R.id.historyCalendarCard);	
		historyCalendarCard.notifyChanges();
		historyCalendarCard.setOnCellItemClick(new OnCellItemClick() {
			
			@Override
			public void onCellClick(View v, CardGridItem item) {
				Calendar date = item.getDate();
				// Formats the clicked cell's date as a four-digit year, two-digit month and
				// two-digit day joined by hyphens, using the device's default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				String dateStr = sdf.format(date.getTime());
			}
		});		
		lvAlarmTimer = (ListView)findViewById(R.id.lvAlarm);
		createIntevalTimerList();
	}
	
	/**
	 * Backing list shared with the adapter, whose getView reads this field directly by position.
	 */
	List<AlarmTimerInfo> itemsAlarm = new ArrayList<AlarmTimerInfo>();	
	private AlarmTimerAdapter mAdapterAlarm;
	private void createIntevalTimerList()
	{
		String label = getResources().getString(R.string.home_calendar);
		// All three entries share the same label and numeric values and differ only in the icon
		// resource passed last.
		AlarmTimerInfo alarmtimer = new AlarmTimerInfo(label, 1020, 3600, 0, 0, R.drawable.activity_highlight);
		itemsAlarm.add(alarmtimer);
		AlarmTimerInfo alarmtimer1 = new AlarmTimerInfo(label, 1020, 3600, 0, 0, R.drawable.food_highlight);
		itemsAlarm.add(alarmtimer1);
		AlarmTimerInfo alarmtimer2 = new AlarmTimerInfo(label, 1020, 3600, 0, 0, R.drawable.activity_highlight);
		itemsAlarm.add(alarmtimer2);
		// The adapter wraps this same list object, so entries added to itemsAlarm later reach the
		// ListView once the adapter is told the data changed.
		mAdapterAlarm = new AlarmTimerAdapter(this, R.layout.calendar_timer_item, itemsAlarm);
		lvAlarmTimer.setHeaderDividersEnabled(true);
		lvAlarmTimer.setFooterDividersEnabled(true);
		lvAlarmTimer.setAdapter(mAdapterAlarm);		
		lvAlarmTimer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});				
	}	
	class AlarmTimerAdapter extends ArrayAdapter<AlarmTimerInfo> {
		LayoutInflater mInflater;
		List<AlarmTimerInfo> mItems;
		int mResource;		

		public AlarmTimerAdapter(Context context, int resource,
				List<AlarmTimerInfo> itemsAlarm) {
			super(context, resource, itemsAlarm);
			mInflater = LayoutInflater.from(context);
			mResource = resource;
			mItems = itemsAlarm;
		}

		/**
		 * AlarmTimerInfo does not override hashCode, so each id comes from object identity and
		 * stays the same while that object stays in the list.
		 */
		public long getItemId(int position) {
			return getItem(position).hashCode();
		}

		public View getView(final int position, View view, ViewGroup parent) {
			// A recycled row is reused and only a missing one is inflated. attachToRoot is false
			// because the ListView adds the row itself.
			if (view == null) {
				view = mInflater.inflate(mResource, parent, false);
			}			
			//取得資料
			final AlarmTimerInfo item = itemsAlarm.get(position);
			//設定資料
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
			// Icon and title are set on every call, because a recycled row still shows whichever
			// item it last displayed.
			ivIcon.setImageResource(item.iconRid);			
			tvTitle.setText(item.title);				
			View sb = view.findViewById(R.id.switch_id);
			// The cast to SwitchButton happens only after checking that the view exists and is
			// Checkable. Setting a new listener replaces the one left by the row's previous item.
			if (sb != null && sb instanceof Checkable) {	
				SwitchButton mSB = (SwitchButton)view.findViewById(R.id.switch_id);
				mSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){	 
				   @Override
				   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
					}
				});			
			}
			return view;
		}
		@Override
		public boolean hasStableIds() {
			// Reporting stable ids tells the ListView that getItemId identifies the same item
			// across data changes.
			return true;
		}
	}	
	/**
	 * Plain holder whose package-private fields the adapter reads directly.
	 */
	class AlarmTimerInfo
	{
		int iconRid;
		String title;
		int alarmtime;
		int snooze;
		int period;
		int state;
		
		/**
		 * The icon resource comes last in the parameters but is stored in iconRid.
		 */
		public AlarmTimerInfo(String title, int alarmtime, int snooze, int period, int state, int resid)
		{			
			this.title = title; 
			this.alarmtime = alarmtime;
			this.snooze = snooze;
			this.period = period;
			this.state = state;
			this.iconRid = resid;
		}			
	}
}

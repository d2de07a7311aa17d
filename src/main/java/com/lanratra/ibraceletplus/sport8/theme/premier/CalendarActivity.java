/*
 * Shows a month calendar and a list of the chosen day's upcoming reminders, and lets the user add,
 * edit and delete reminders for the paired bracelet. onCreate calls init, which reads the user id
 * and the device address through the SQLite helper and then calls initList for today. If either
 * value is missing, init instead shows an error whose OK button closes the screen. initList wires
 * the calendar card callbacks, marks each day cell that still has an upcoming reminder, and fills
 * the list with that day's future reminders sorted by time. Every successful add, edit or delete
 * writes through the SQLite helper, calls initList again for the affected day and then sends a
 * checkReminder command to BluetoothLeService.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanratra.ibraceletplus.sport8.BleDeviceItem;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.BluetoothLeService;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.AlarmInfoItem;
import com.lanratra.ibraceletplus.sport8.utils.AlarmInfos;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.wt.calendarcard.CalendarCard;
import com.wt.calendarcard.CardGridItem;
import com.wt.calendarcard.CheckableLayout;
import com.wt.calendarcard.OnCellItemChange;
import com.wt.calendarcard.OnCellItemClick;
import com.wt.calendarcard.OnItemRender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;

/**
 * Uses the inherited iBraceletplusHelper for all database access. The picker, name field and type
 * icons below are shared by the add and edit dialogs, so each dialog's OK handler reads whichever
 * views were assigned when it was opened.
 */
public class CalendarActivity extends BleFragmentActivity {

    /**
     * Looked up again on every initList call. The add dialog uses the date the card currently
     * displays as the day of a new reminder.
     */
    private CalendarCard alarmCalendarCard;
    protected int clickTimes = 0;
    private AlarmTimerAdapter mAdapterAlarm;
    private ListView lvAlarmTimer;
    private TextView tvAppVer;
    /**
     * Both are set once in init. macid is the device address with its colons removed, and the pair
     * keys every read, insert, update and delete of reminders here.
     */
    private String uid, macid;
    /**
     * Backing list of the list view adapter. initList clears and refills it in place, and getView
     * and the row click handler index into it by position.
     */
    List<AlarmInfoItem> itemsAlarm = new ArrayList<AlarmInfoItem>(); //Timer alarm info
    /**
     * Reassigned each time an add or edit dialog is inflated; the OK handlers read the values back
     * from these fields.
     */
    protected TimePicker timePicker;
    protected EditText etReminderName;
    /**
     * Hold the time read from the picker when a dialog's OK button is pressed.
     */
    private int hour, minute;
    protected ImageView ivActivity;
    protected ImageView ivFood;
    /**
     * 0 marks a food reminder and 1 an activity reminder, matching the icons that
     * selectReminderType swaps. It is saved as the subtype of an inserted or updated record.
     */
    private int mReminderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calendar);

        hour = minute = 0;
        mReminderType = 0;

        bStopService = false;
        init();
    }

    private void init() {
    	//========Title========
        LinearLayout return_back_layout=(LinearLayout) findViewById(R.id.return_back);
        return_back_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        uid = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "userid", "");

        // Example: an address AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF. Any failure here leaves
        // macid empty, which sends init to the error dialog below.
        macid = "";
        BleDeviceItem ui = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
        if (null != ui.getBleDeviceAddress()) {
            try {
                macid = ui.getBleDeviceAddress().replaceAll(":", "");
            } catch (Exception e) {
                e.printStackTrace();
                macid = "";
            }
        }
        
        lvAlarmTimer=(ListView)findViewById(R.id.lvAlarm);
        
        // Reminders need both a user id and a device address. Without them the else branch shows
        // an error and closes the activity.
        if (uid != null && macid.length() > 0) {

 			Calendar c = Calendar.getInstance();
 			// Starts on today's date, in the same yyyy-MM-dd form that every fireday string in
 			// this class uses.
 			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
 			String today = dateFormat.format(c.getTime());
 			    			
 			initList(today);

 			//========Add alarm==========
 			LinearLayout ll_addAlarm = (LinearLayout)findViewById(R.id.ll_addAlarm);
 			ll_addAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    
                    // Fetches the reminder records of type code 5 for this device and user so the
                    // number still pending can be counted.
                    AlarmInfos itemAlarmTimer = IBraceletplusSQLiteHelper.getAlarmInfo(iBraceletplusHelper,
                            5, macid, uid, "");

                    HashMap<Long, AlarmInfoItem> hshRecord = itemAlarmTimer.getAllItem();
                    Iterator<Entry<Long, AlarmInfoItem>> entries = hshRecord.entrySet().iterator();
                    AlarmInfoItem aii;


					Calendar now = Calendar.getInstance();
					long nowInMilis = now.getTimeInMillis();

                    // Counts records whose fire time, built from the fireday date plus the stored
                    // hour and minute, is later than now. A record whose fireday fails to parse is
                    // not counted.
                    int over_cnt = 0;
                    while (entries.hasNext()) {
                        aii = entries.next().getValue();

                        Calendar fire_time = Calendar.getInstance();
                        try {
							fire_time.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(aii.fireday));
							fire_time.set(Calendar.HOUR_OF_DAY, aii.hour);
							fire_time.set(Calendar.MINUTE, aii.minute);

							if(nowInMilis < fire_time.getTimeInMillis())
								over_cnt++;

						} catch (ParseException e) {
							e.printStackTrace();
						}
                    }

					// With ten or more pending reminders the add dialog is not shown. For example,
					// nine pending reminders still let the user add a tenth.
					if(over_cnt >= 10)
					{
						AlertDialog.Builder fail_reprompt = new AlertDialog.Builder(CalendarActivity.this);
						fail_reprompt.setMessage(R.string.app_too_much_reminder);
						fail_reprompt.setPositiveButton(R.string.action_ok,null);
						fail_reprompt.show();
					}
					else{

						LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View inflatorView = inflater.inflate(R.layout.calendar_update_view, null);

						//========Add Timer
						timePicker = (TimePicker)inflatorView.findViewById(R.id.timePicker);
						etReminderName = (EditText)inflatorView.findViewById(R.id.etReminderName);

						timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
							@Override
							public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
							}
						});

						// The picker display follows the system 12- or 24-hour setting.
						if (!DateFormat.is24HourFormat(getApplicationContext())) {
							timePicker.setIs24HourView(false);
						} else {
							timePicker.setIs24HourView(true);
						}

						// Defaults the picker to five minutes from now. Calendar.add carries into
						// the hour and day, so 23:58 becomes 00:03.
						now.add(Calendar.MINUTE, 5);
						timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
						timePicker.setCurrentMinute(now.get(Calendar.MINUTE));

						//========Type Selection
						ivActivity = (ImageView) inflatorView.findViewById(R.id.ivActivity);
						ivFood = (ImageView) inflatorView.findViewById(R.id.ivFood);

						// A new reminder starts as an activity reminder.
						mReminderType = 1;

						selectReminderType(mReminderType);

						// The two icons act as a two-way toggle of the reminder type.
						ivActivity.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								selectReminderType(1);
							}
						});

						ivFood.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								selectReminderType(0);
							}
						});

						AlertDialog.Builder alarm_timer_add = new AlertDialog.Builder(CalendarActivity.this)
								.setView(inflatorView)
								.setTitle(R.string.home_calendar)
								.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										timePicker.setIs24HourView(true); // read the hour in 24h view

										hour = timePicker.getCurrentHour();

										// After the hour is read, the picker is left in 12-hour
										// view while the minute is read, whatever the system
										// setting.
										timePicker.setIs24HourView(false);

										minute = timePicker.getCurrentMinute();

										// nowInMilis is captured before the variable now is reused
										// below, and it is passed as the first argument of the
										// insert.
										Calendar now = Calendar.getInstance();
										long nowInMilis = now.getTimeInMillis();

										// The new reminder's day is the date the calendar card
										// shows, which can be a day other than today.
										Calendar calendarC = alarmCalendarCard.getDateDisplay();
										SimpleDateFormat dateFormatDispC = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
										String fireday = dateFormatDispC.format(calendarC.getTime());

										long new_alarminmilis = now.getTimeInMillis();
										try{
											now.setTime(calendarC.getTime());
											now.set(Calendar.HOUR_OF_DAY, hour);
											now.set(Calendar.MINUTE, minute);

											// Rejects any time that is not strictly after the
											// moment OK was pressed. For example, at 14:00,
											// choosing 13:55 on today's date shows the passed
											// prompt and saves nothing.
											if(new_alarminmilis >= now.getTimeInMillis())
											{
												AlertDialog.Builder fail_reprompt = new AlertDialog.Builder(CalendarActivity.this);
												fail_reprompt.setMessage(R.string.app_reminder_passed_prompt);
												fail_reprompt.setPositiveButton(R.string.action_ok,null);
												fail_reprompt.show();
											}
											else{

												String etReminderName_text = etReminderName.getText().toString();
												// An empty name is replaced by the default reminder
												// title string.
												if(etReminderName_text.length() == 0)
													etReminderName_text = getResources().getString(R.string.reminder_timer_default_title);

												// The record is stored enabled, under type code 5,
												// with the chosen day, hour, minute and subtype.
												IBraceletplusSQLiteHelper.insertCalendarAlarmData(iBraceletplusHelper,
														nowInMilis,
														1,    // enable
														etReminderName_text,
														fireday,
														hour,    // hour
														minute,    // minute
														mReminderType,
														5,
														macid,
														uid);

												// Reloads the list and calendar for the new
												// reminder's day, then has the service recheck its
												// reminders.
												initList(fireday);
												checkReminder();
											}
										}catch (Exception e)
										{
											e.printStackTrace();
										}
									}
								})
								.setNegativeButton(R.string.action_cancel, null);
						alarm_timer_add.show();
					}
                }
            });
        } else {
        	
        	AlertDialog.Builder alarm_data_error = new AlertDialog.Builder(CalendarActivity.this);
        	alarm_data_error.setMessage(R.string.app_device_error_not_available);
        	
        	alarm_data_error.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
        	alarm_data_error.show();
        }
        
    }

    /**
     * Highlights one of the two type icons and records the choice: 0 selects food and 1 selects
     * activity. Any other value changes neither the icons nor mReminderType. ivActivity and ivFood
     * must already point at the current dialog's views.
     */
    protected void selectReminderType(int type) {

        switch(type){
            case 0:
                ivActivity.setImageResource(R.drawable.activity_unselected);
                ivFood.setImageResource(R.drawable.food_selected);
                mReminderType = 0;
                break;
            case 1:
                ivActivity.setImageResource(R.drawable.activity_selected);
                ivFood.setImageResource(R.drawable.food_unselected);
                mReminderType = 1;
                break;
        }

    }


    /**
     * Set up the calendar card and the list of upcoming reminders for the given day.
     */
    private void initList(String fireday) {

        // The listeners are set again on every call. Each one calls initList for a new day, so
        // tapping a cell or changing the month rebuilds the list.
        alarmCalendarCard = (CalendarCard) this.findViewById(R.id.historyCalendarCard);

        alarmCalendarCard.setOnCellItemClick(new OnCellItemClick() {
            @Override
            public void onCellClick(View v, CardGridItem item) {

                // Making the tapped day the displayed date also makes it the day the add dialog
                // uses.
                Calendar calendarC = item.getDate();
                alarmCalendarCard.setDateDisplay(calendarC);

                SimpleDateFormat dateFormatDispC = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String fireday = dateFormatDispC.format(item.getDate().getTime());

                initList(fireday);

            }
        });

        // When the month changes, the list is loaded for the date the card passes in.
        alarmCalendarCard.setOnCellItemChange(new OnCellItemChange() {
            @Override
            public void OnCellItemChange(Calendar firstDate) {

                SimpleDateFormat dateFormatDisp2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String fireday = dateFormatDisp2.format(firstDate.getTime());

                initList(fireday);
            }
        });


        // Runs for each day cell while the card draws. The cell's first child is a TextView that
        // shows the day number and, below it, an icon when that day has an upcoming reminder.
        alarmCalendarCard.setOnItemRender(new OnItemRender() {
            @Override
            public void onRender(CheckableLayout cl, CardGridItem item) {

                View loutBg = cl.getChildAt(0);
                ((TextView) loutBg).setText(item.getDayOfMonth().toString());
                // Enabled cells get black text and are checked only when their date equals the
                // displayed date to the millisecond. Disabled cells get lighter text and no icon.
                if(cl.isEnabled()){

                    ((TextView) loutBg).setTextColor(getResources().getColor(R.color.black));

                    Calendar calendarC = alarmCalendarCard.getDateDisplay();
                    if(item != null && item.getDate() != null && calendarC != null && (item.getDate().getTimeInMillis() == calendarC.getTimeInMillis())){
                        cl.setChecked(true);
                    }else{
                        cl.setChecked(false);
                    }


                    SimpleDateFormat dateFormatDisp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String fireday = dateFormatDisp.format(item.getDate().getTime());

                    // Runs one database query per enabled cell, filtered to that cell's day.
                    AlarmInfos itemAlarmTimer = IBraceletplusSQLiteHelper.getAlarmInfo(iBraceletplusHelper,
                            5, macid, uid, fireday);

                    if(itemAlarmTimer != null){

                        HashMap<Long, AlarmInfoItem> hshRecord = itemAlarmTimer.getAllItem();
                        Iterator<Entry<Long, AlarmInfoItem>> entries = hshRecord.entrySet().iterator();
                        if(hshRecord.size() > 0)
                        {
                            AlarmInfoItem aii;

                            //find the nearest upcoming alarm
                            long rec_alarm_time = -1;
                            // Keeps the smallest positive gap between now and a fire time. For
                            // example, at 10:00 with reminders at 10:30 and 11:00 the gaps are 30
                            // and 60 minutes, so the 10:30 reminder's subtype wins. If a day has
                            // only past reminders, the subtype stays -1.
                            int next_alarm_type = -1;

                            long now = Calendar.getInstance().getTimeInMillis(); // in milliseconds

                            while (entries.hasNext()) {
                                aii = entries.next().getValue();

                                Calendar fire_time = Calendar.getInstance();
                                try {
                                    fire_time.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(aii.fireday));
                                    fire_time.set(Calendar.HOUR_OF_DAY, aii.hour);
                                    fire_time.set(Calendar.MINUTE, aii.minute);

                                    long alarm_time = fire_time.getTimeInMillis();

                                    if (now < alarm_time) {
                                        if (rec_alarm_time < 0) {
                                            rec_alarm_time = alarm_time - now;
                                            next_alarm_type = aii.subtype;
                                        } else {
                                            long alarm_time_cur = alarm_time - now;
                                            if (alarm_time_cur < rec_alarm_time) {
                                                rec_alarm_time = alarm_time_cur;
                                                next_alarm_type = aii.subtype;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            //draw calendar icon based on the type of next fire alarm
                            switch (next_alarm_type) {
                                // Both known subtypes draw the same icon. A value of -1, or any
                                // other value, clears the icon.
                                case 0: //Food
                                    Drawable drawable1 = getResources().getDrawable(R.drawable.alarm_enable);
                                    // setCompoundDrawables draws using the drawable's own bounds,
                                    // so they are set to 32 by 32 pixels first or nothing would
                                    // appear.
                                    drawable1.setBounds(0, 0, 32, 32);
                                    ((TextView) loutBg).setCompoundDrawables(null, null, null, drawable1);
                                    break;
                                case 1: //Activity
                                    Drawable drawable2 = getResources().getDrawable(R.drawable.alarm_enable);
                                    drawable2.setBounds(0, 0, 32, 32);
                                    ((TextView) loutBg).setCompoundDrawables(null, null, null, drawable2);
                                    break;
                                default:
                                    ((TextView) loutBg).setCompoundDrawables(null, null, null, null);
                                    break;
                            }
                        }else{
                            ((TextView)loutBg).setCompoundDrawables(null, null, null, null);
                        }
                    }else{
                        ((TextView)loutBg).setCompoundDrawables(null, null, null, null);
                    }
                }else {

                    ((TextView) loutBg).setTextColor(getResources().getColor(R.color.light_black));
                    ((TextView)loutBg).setCompoundDrawables(null, null, null, null);
                }
            }
        });

        // Cleared in place because the adapter created below wraps this same list.
        itemsAlarm.clear();

        AlarmInfos itemAlarmTimer = IBraceletplusSQLiteHelper.getAlarmInfo(iBraceletplusHelper,
                5, macid, uid, fireday);

        HashMap<Long, AlarmInfoItem> hshRecord = itemAlarmTimer.getAllItem();
        Iterator<Entry<Long, AlarmInfoItem>> entries = hshRecord.entrySet().iterator();
        AlarmInfoItem aii;
        // Re-order by hour and minute (Ascending order)
        List<Entry<Long, AlarmInfoItem>> sortedList = new ArrayList<Entry<Long, AlarmInfoItem>>(hshRecord.entrySet());
        // Orders reminders by minutes since midnight. For example, 09:30 gives 570 and 14:05 gives
        // 845, so 09:30 comes first. Ties keep the map's iteration order, since the sort is
        // stable.
        Collections.sort(sortedList, new Comparator<Entry<Long, AlarmInfoItem>>() {
            @Override
            public int compare(Entry<Long, AlarmInfoItem> e1, Entry<Long, AlarmInfoItem> e2) {
                return (e1.getValue().hour * 60 + e1.getValue().minute) - (e2.getValue().hour * 60 + e2.getValue().minute);
            }
            
        });

        // A reminder whose time already passed earlier on the same day is left out of the list,
        // although it stays in the database.
        long now = Calendar.getInstance().getTimeInMillis(); // in milliseconds
        for(int i=0; i<sortedList.size(); i++) {

            aii = sortedList.get(i).getValue();
            Calendar fire_time = Calendar.getInstance();
            try {
                fire_time.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(aii.fireday));
                fire_time.set(Calendar.HOUR_OF_DAY, aii.hour);
                fire_time.set(Calendar.MINUTE, aii.minute);

                long alarm_time = fire_time.getTimeInMillis();

                if (now < alarm_time) {
                    itemsAlarm.add(aii);    // only the fire reminder after this minute will be deployed.
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        // A fresh adapter is set on every call, over the refilled itemsAlarm.
        mAdapterAlarm = new AlarmTimerAdapter(this,R.layout.calendar_timer_item, itemsAlarm);
        lvAlarmTimer.setHeaderDividersEnabled(true);
        lvAlarmTimer.setFooterDividersEnabled(true);
        lvAlarmTimer.setAdapter(mAdapterAlarm);

        // Tapping a row opens the same layout as the add dialog, prefilled with the reminder's
        // time and subtype. No name is put into the field, so leaving it empty saves the default
        // title.
        lvAlarmTimer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				final AlarmInfoItem item = itemsAlarm.get(position);

                String fireday = item.fireday;

				LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View inflatorView = inflater.inflate(R.layout.calendar_update_view, null);

				//========Add Timer
				timePicker = (TimePicker)inflatorView.findViewById(R.id.timePicker);
				etReminderName = (EditText)inflatorView.findViewById(R.id.etReminderName);

				timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					}
				});

				if (!DateFormat.is24HourFormat(getApplicationContext())) {
					timePicker.setIs24HourView(false);
				} else {
					timePicker.setIs24HourView(true);
				}

				// The stored hour and minute are already in 24-hour form, e.g. 17 and 30 for 5:30
				// PM.
				timePicker.setCurrentHour(item.hour);
				timePicker.setCurrentMinute(item.minute);

				//========Type Selection
				ivActivity = (ImageView) inflatorView.findViewById(R.id.ivActivity);
				ivFood = (ImageView) inflatorView.findViewById(R.id.ivFood);

				// Starts from the reminder's stored subtype; tapping an icon can change it before
				// saving.
				mReminderType = item.subtype;

				selectReminderType(mReminderType);

				ivActivity.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectReminderType(1);
					}
				});

				ivFood.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectReminderType(0);
					}
				});

				AlertDialog.Builder alarm_timer_add = new AlertDialog.Builder(CalendarActivity.this)
						.setView(inflatorView)
						.setTitle(R.string.home_calendar)
						.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								timePicker.setIs24HourView(true); // read the hour in 24h view

								hour = timePicker.getCurrentHour();

								timePicker.setIs24HourView(false);

								minute = timePicker.getCurrentMinute();

								Calendar now = Calendar.getInstance();
								long new_alarminmilis = now.getTimeInMillis();
								try{

									// The passed-time check uses the reminder's own stored day,
									// not the date the calendar card shows.
									now.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(item.fireday));
									now.set(Calendar.HOUR_OF_DAY, hour);
									now.set(Calendar.MINUTE, minute);

									if(new_alarminmilis >= now.getTimeInMillis())
									{
										AlertDialog.Builder fail_reprompt = new AlertDialog.Builder(CalendarActivity.this);
										fail_reprompt.setMessage(R.string.app_reminder_passed_prompt);
										fail_reprompt.setPositiveButton(R.string.action_ok,null);
										fail_reprompt.show();
									}else{

										String etReminderName_text = etReminderName.getText().toString();
										if(etReminderName_text.length() == 0)
											etReminderName_text = getResources().getString(R.string.reminder_timer_default_title);

										// Keeps the record's id, enabled flag, day and type, and
										// replaces its name, time and subtype.
										IBraceletplusSQLiteHelper.updateCalendarAlarmData(iBraceletplusHelper,
												item.alarm_id,
												item.enable,
												etReminderName_text,
												item.fireday,
												hour,    // hour
												minute,
												mReminderType,
												item.type,
												macid, uid);

                                        // Refreshes the stored day's list and calendar marks, then
                                        // has the service recheck its reminders.
                                        initList(item.fireday);
                                        checkReminder();
									}
								}catch(Exception e)
								{
									e.printStackTrace();
								}
                                
                                
                            }
                        })
						.setNegativeButton(R.string.action_cancel, null);
				alarm_timer_add.show();
			}
		});

        // Redraws the card so that onRender runs for each cell against the current data.
        alarmCalendarCard.notifyChanges();
    }

    //======== Reminder list adapter ========
    class AlarmTimerAdapter extends ArrayAdapter<AlarmInfoItem> {
    	List<AlarmInfoItem> mItems; //datas
    	LayoutInflater mInflater; //used to instantiate layout xml into corresponding view objects
        int mResource;
    	
    	public AlarmTimerAdapter(Context context, int xml_layout_resouce, List<AlarmInfoItem> objects) {
            super(context, xml_layout_resouce, objects);
            mInflater = LayoutInflater.from(context);
            // Layout used for rows whose reminder is still ahead. Rows whose reminder has passed
            // use a separate layout.
            mResource = xml_layout_resouce; // This is the signal "calendar_timer_item" associates to the layout xml file.
            mItems = objects;
        }
    	
    	/**
    	 * Reports stable ids, and getItemId takes each item's id from its hashCode.
    	 */
    	@Override
        public boolean hasStableIds(){
            return true;
        }
    	
    	@Override
        public long getItemId(int position){
            return (getItem(position)).hashCode();
        }
    	
    	@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
    		// Reads from the activity's itemsAlarm, the same list that was passed to the
    		// constructor.
    		AlarmInfoItem it = itemsAlarm.get(position);
            View row = convertView;

            boolean alarm_passed = false;

            long now = Calendar.getInstance().getTimeInMillis(); // in milliseconds
            // The pending or passed layout is chosen only when a new row is inflated. A recycled
            // row keeps the layout it was first inflated with.
            if (row == null) {

                long alarm_time = 0L;
                Calendar fire_time = Calendar.getInstance();
                try {
                    fire_time.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(it.fireday));
                    fire_time.set(Calendar.HOUR_OF_DAY, it.hour);
                    fire_time.set(Calendar.MINUTE, it.minute);

                    alarm_time = fire_time.getTimeInMillis();

                    // A fire time before now selects the unused-style layout. If the day fails to
                    // parse, alarm_passed stays false and the normal layout is used.
                    if (now > alarm_time){
                        alarm_passed = true;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if(!alarm_passed)
                    row = mInflater.inflate(mResource, parent, false);
                else
                    row = mInflater.inflate(R.layout.calendar_timer_item_unused, parent, false);
            }
            // Tags the row with its current reminder on every bind.
            row.setTag(it);
    		
            TextView tvTitle = (TextView) (row.findViewById(R.id.tvTitle));
            ImageView ivIcon = (ImageView) (row.findViewById(R.id.ivIcon));
            
    		//=====Workout Type======
    		switch(it.subtype) {
                // Subtypes 0 and 1 set the same icon. Any other subtype leaves the icon as the
                // layout or the recycled row had it.
                case 0: //Food
                    ivIcon.setImageResource(R.drawable.alarm_enable);
                    break;
                case 1: //Activity
                    ivIcon.setImageResource(R.drawable.alarm_enable);
                    break;
            }
    		
    		tvTitle.setText(it.name);
    		
    		//=====Time======
    		TextView tvWorkout = (TextView) (row.findViewById(R.id.tvWorkout));
            // For example, hour 9 and minute 5 show as 09:05.
            tvWorkout.setText(String.format("%1$02d:%2$02d", it.hour, it.minute));
    		
    		//=====Delete alarm item======
    		ImageView ivDel = (ImageView) (row.findViewById(R.id.ivDel));
    		// The item is re-tagged on each bind, so a reused row's delete button acts on the
    		// reminder it currently shows.
    		ivDel.setTag(it);
    		ivDel.setOnClickListener(new View.OnClickListener() {
    			@Override
                public void onClick(View v) {

                    final AlarmInfoItem aiit = (AlarmInfoItem) v.getTag();
                    if (aiit!=null) {
                        AlertDialog.Builder alarm_date_del = new AlertDialog.Builder(CalendarActivity.this);
                        alarm_date_del.setMessage(R.string.app_del_reminder);
                        alarm_date_del.setPositiveButton(R.string.action_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After the user confirms, deletes the record by its id
                                        // under type code 5, then reloads that reminder's day and
                                        // has the service recheck.
                                        IBraceletplusSQLiteHelper.delCalendarAlarmData(iBraceletplusHelper,
                                                aiit.alarm_id,
                                                5,
                                                macid,
                                                uid);

                                        initList(aiit.fireday);
                                        checkReminder();

                                    }
                                });
                        alarm_date_del.setNegativeButton(R.string.action_cancel, null);
                        alarm_date_del.show();
                    }
                }
            });

            return row;
        }
    }

    /**
     * Builds a content-only DialogPlus from a layout id. Tapping an item closes it, and dismissing
     * or cancelling it each show a short toast.
     */
    private void showDialog(int viewId, int gravity) {
        ViewHolder holder = new ViewHolder(viewId);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                dialog.dismiss();
            }
        };

        OnItemClickListener itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                dialog.dismiss();
            }
        };

        showOnlyContentDialog(holder, gravity, itemClickListener,
                new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        Toast.makeText(CalendarActivity.this, "dismiss listener invoked!",
                                Toast.LENGTH_SHORT).show();
                    }
                },
                new OnCancelListener() {
                    @Override
                    public void onCancel(DialogPlus dialog) {
                        Toast.makeText(CalendarActivity.this, "cancel listener invoked!",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Creates a cancelable DialogPlus with the given content holder, gravity and listeners, and
     * shows it at once.
     */
    private void showOnlyContentDialog(Holder holder,
                                       int gravity, OnItemClickListener itemClickListener,
                                       OnDismissListener dismissListener, OnCancelListener cancelListener) {
        final DialogPlus dialog = DialogPlus.newDialog(this).setContentHolder(holder).setCancelable(true)
                .setGravity(gravity).setOnItemClickListener(itemClickListener).setOnDismissListener(dismissListener)
                .setOnCancelListener(cancelListener).create();

        dialog.show();
    }

    /**
     * Starts BluetoothLeService with a bundle whose cmd entry is checkReminder. It is called after
     * each insert, update and delete made on this screen.
     */
    private void checkReminder() {
        Intent intent = new Intent(CalendarActivity.this, BluetoothLeService.class);
        Bundle bundle = new Bundle();
        bundle.putString("cmd", "checkReminder");
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);
    }

}

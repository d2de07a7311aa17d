/*
 * Shows the bound wearable and a scanned list of nearby supported devices, and lets the user scan,
 * connect, unbind and make the connected device call out. Scan results and link-state changes
 * arrive as broadcasts, which receiver turns into list updates or onNotifyBleState calls. A row
 * tap or row button moves one device from BleDeviceNearbyItemList to the single-slot
 * BleDeviceConnectedItemList, stores it in the database and reconnects to it. Two animations run
 * alongside: a background thread cycles the scan icon through a main-thread Handler, and a
 * self-reposting Runnable cycles the call icon. onCreate must build the lists and adapter before
 * init, because init wires listeners, reads the stored state and registers the receiver that uses
 * them.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.BleDeviceItem;
import com.lanratra.ibraceletplus.sport8.BleDeviceItems;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.ComparatorBleDeviceItem;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class DeviceActivity extends BleFragmentActivity{
	private String TAG = DeviceActivity.class.getSimpleName();
	/**
	 * The only message code scaningDeviceAnimationHandler acts on; other codes are ignored.
	 */
	private static final int MSG_SCANING = 0;

	 /** 设备列表 */
    private BleDeviceItems items;
	/** 已绑定设备列表 */
	private List<BleDeviceItem> BleDeviceConnectedItemList;
	/** 附近设备列表 */
	private List<BleDeviceItem> BleDeviceNearbyItemList;

	/** 附近设备列表listview */
    ListView listView;
	/** 附近设备列表适配器 */
    private listDeviceViewAdapter nearbyListAdapter = null;
    
    /** 显示蓝牙连接状态 */
    private TextView tvConnectState;
    /** 扫描状态 */
    protected boolean scaning = false;
    /** 呼叫状态 */
    protected boolean calling = false;
    
    /** 扫描动画 */
    protected Handler scaningBandHandle = new Handler();
    /** 呼叫动画 */
    private Handler searchingBandHandle = new Handler();
    
    /**
     * Four call-animation frames, advanced by searchingBand every 200 ms.
     */
    private int[] searching_band_icon_set = new int[]{R.drawable.searchband,
            R.drawable.searchband01,R.drawable.searchband02,R.drawable.searchband03};
    /**
     * The last frame is listed twice, so one pass takes five 200 ms ticks and the final frame
     * stays up for 400 ms.
     */
    private int[] scaning_band_icon_set = new int[]{R.drawable.ble_searching_1,
            R.drawable.ble_searching_2,R.drawable.ble_searching_3,R.drawable.ble_searching_4, R.drawable.ble_searching_4,};
   
     //扫描设备动画
    private Thread mScanningThread;
    
    /** 数据库管理者 */
    private IBraceletplusSQLiteHelper iBraceletplusHelper;
    
    private ImageView ivBleScan;		// 扫描设备
    
    LinearLayout llConnected;			// 有设备连接
    TextView tvConnectedName;			// 设备名称
    TextView tvConnectedAddress;		// 设备地址
    private ImageView btCallBand;		// 呼叫设备
    private ImageView btDisconnect;		// 断开连接
    
    
    @Override
    protected void onCreate(Bundle arg0) {
    	super.onCreate(arg0);
    	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	bStopService = false;
    	setContentView(R.layout.fragment_device_premier);
        
    	LinearLayout llMenu = (LinearLayout)findViewById(R.id.llMenu);
        llMenu.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		finish();
        	}
        });
    	
    	// The dialog is informational only and does not block scanning; its neutral button opens
    	// location settings, falls back to general settings if nothing handles that intent, and
    	// ignores a second failure.
    	if (!SysUtils.gPSIsOPen(this) && SysUtils.checkAndroid6()) {
    		new AlertDialog.Builder(this)
    		.setTitle(R.string.android_6_needs_location_title)
    		.setMessage(R.string.android_6_needs_location_message)
    		.setNeutralButton(R.string.android_6_needs_location_settings, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				Intent goToSettings = new Intent();
    				goToSettings.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    				goToSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				try {
    					startActivity(goToSettings);
    				} catch (ActivityNotFoundException e) {
    					// trying GENERAL SETTINGS instead
    					goToSettings.setAction(Settings.ACTION_SETTINGS);
    					try {
    						startActivity(goToSettings);
    					} catch (Exception e2) {
                            //ignore
    					}
    				}
    			}
    		}).setPositiveButton(R.string.action_ok, null).show();
    	}

    	// 蓝牙设备列表
    	items = IBraceletplusSQLiteHelper.getBindedDevices(iBraceletplusHelper);

    	// Both lists must exist before the adapter is built and before init runs.
    	BleDeviceConnectedItemList = new ArrayList<BleDeviceItem>();
    	BleDeviceNearbyItemList = new ArrayList<BleDeviceItem>();
    	
    	// 附近设备列表
    	listView = (ListView) findViewById(R.id.nearby_device_listView);
		nearbyListAdapter = new listDeviceViewAdapter(this, BleDeviceNearbyItemList);
    	nearbyListAdapter.setType(listDeviceViewAdapter.DEVICE_NEARBY);
    	listView.setAdapter(nearbyListAdapter);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				ViewHolder holder;
				String mac;
				BleDeviceItem item = null;
				
				try {
					// The current link is dropped first, before the lists are reshuffled.
					disconnect(false);
					PremierMainActivity.FirstStartAppByDevice = true;
					
				    searchingBandHandle.removeCallbacksAndMessages(null);
					//界面交互
					holder = (ViewHolder) view.getTag();
					
					//停止扫描
					scanDevices(false);
					mac = holder.mac;
	            	
	            	// The previously connected device goes back into the nearby list, so it can be
	            	// chosen again later.
	            	if(BleDeviceConnectedItemList.size() == 1){
	            		//把连接的加入附近列表
	            		BleDeviceItem item_connected = (BleDeviceItem) BleDeviceConnectedItemList.get(0);
	            		BleDeviceNearbyItemList.add(item_connected);
	            	}
	            	
	            	//从附近列表中找出要连接的设备
	                Iterator<BleDeviceItem> it_nearby = BleDeviceNearbyItemList.iterator();
	                BleDeviceItem tmp;
	            	
	                while(it_nearby.hasNext()){
	                	tmp = it_nearby.next();
	                	// Addresses are compared case-insensitively, and the first match is moved
	                	// into the connected slot.
	                	if(tmp.getBleDeviceAddress().equalsIgnoreCase(mac)){
	                		//需要连接
	                		item = tmp;
	                		
	                		BleDeviceConnectedItemList.clear();
	                		BleDeviceConnectedItemList.add(item);
	                		//从附近删除
	                		it_nearby.remove();
	                		
	                		break;
	                	}
	                }
	                
	                // When the tapped address is not in the nearby list, the method returns here:
	                // the old link is already dropped, and nothing is stored or reconnected.
	                if(item == null){
	                	Log.w("BLE service", "connect item is null");
	                	return;
	                }
	                //加入数据库
	        		IBraceletplusSQLiteHelper.insertDeviceInfoData(PremierMainActivity.iBraceletplusHelper, item.getBleDeviceName(), item.getBleDeviceAddress(), "power watch");

	                // Sends the stop frame and stops the call animation only if a call is active;
	                // otherwise it returns at once.
	                callBand(false);

	                reconnectBleDevice(item.getBleDeviceAddress());
	                nearbyListAdapter.notifyDataSetChanged();
	                
	                if (llConnected != null) {
		                llConnected.setVisibility(View.VISIBLE);

	                    String tmp_name = item.getBleDeviceName();
	                	// Example: the name "Band" with address AA:BB:CC:DD:EE:FF is shown as
	                	// "Band(EEFF)"; a name that already contains "(" is shown unchanged.
	                	String arr[] = item.getBleDeviceAddress().split(":");
	                	if(item.getBleDeviceName().contains("(") == false) {
	                		tmp_name += "(" + arr[4] + arr[5] + ")"; 
	                	}
	                	tvConnectedName.setText(tmp_name);
	                	tvConnectedAddress.setText(item.getBleDeviceAddress());
	                }
				}catch(Exception e){
					e.printStackTrace();
					Log.e("BLE service", "ble connect ble device: excption");
				}
			}
		});

    	// Runs last, because it uses the lists, the adapter and the views that init looks up
    	// itself.
    	init();
    }
    
    /**
     * Undoes init's registerReceiver and stops the scan thread and the call animation.
     */
    @Override
	public void onDestroy() {
		//移出广播
		unregisterReceiver(receiver);
		
		//停止扫描
		scanDevices(false);
		//停止呼叫
		callBand(false);
		super.onDestroy();
	}

	/**
	 * Passes the request to scanLeDevice and then drives the scan animation to match it. Enabling
	 * clears the nearby list and starts a thread only if none exists. Disabling stops the thread
	 * and resets the icon.
	 */
	private void scanDevices(boolean enable){
		scanLeDevice(enable);
	 	if (enable){
	 		//搜索设备列表置空
	 		BleDeviceNearbyItemList.clear();
			nearbyListAdapter.notifyDataSetChanged();
			
	    	scaning = true;
	    	if (mScanningThread == null) {
		         mScanningThread = new Thread(scaningBand);
		         mScanningThread.start();
		     }  		
	    }else{
	    	scaning = false;
	    	// scaning is cleared before the interrupt, so when the thread wakes from sleep its
	    	// loop condition fails and it ends.
	    	if (mScanningThread != null) {
	            mScanningThread.interrupt();
	            mScanningThread = null;
	        }
	    	// Cancels the pending 15 s abortSearchingBand. Frame messages go to
	    	// scaningDeviceAnimationHandler and are not removed here.
	    	scaningBandHandle.removeCallbacksAndMessages(null);
	 		ivBleScan.setImageResource(R.drawable.ble_searching_1);
	    }
	}

	/**
	 * Sends a 4-byte frame beginning 0xF3 0x01 and toggles the call state. Starting ends the frame
	 * with two 0x01 bytes and stopping ends it with two 0xA1 bytes. Example: when calling is
	 * false, callBand(true) sends F3 01 01 01, sets calling and starts the icon animation 200 ms
	 * later.
	 */
	private void callBand(boolean bCall){
	  	 byte[] data = new byte[4];
	  	 data[0] = (byte)0xF3;
	  	 data[1] = (byte)0x01;
	  	 data[2] = (byte)0x01;

	  	 // A request that matches the current state is ignored: callBand(false) while idle and
	  	 // callBand(true) while calling both return without sending.
	  	 if( calling == false){
	  		 //防止连续点击
	  		if(bCall == false)
	  			 return;
	  		
	  		 data[2] = (byte)0x01;
	  		 data[3] = (byte)0x01;
	 		 calling = true;
		  	 searchingBandHandle.postDelayed(searchingBand, 200);
		  	 sendBleReq(data);
	  	 }else{
	  		//防止连续点击
	  		if(bCall == true)
		   	 	return;
	  		
	        data[2] = (byte)0xA1;
	        data[3] = (byte)0xA1;
			 calling = false;
			 searchingBandHandle.removeCallbacksAndMessages(null);
			 btCallBand.setImageResource(R.drawable.searchband);
			 sendBleReq(data);
	     }	
	}

    /**
     * Must run after setContentView and after the lists exist: it looks up views, wires buttons,
     * fills the connected panel, applies the stored link state, and registers the receiver last.
     */
    private void init() {
        Log.i(TAG, "init");
        
    	tvConnectState = (TextView)findViewById(R.id.tvConnectState);
    	
    	ivBleScan = (ImageView) findViewById(R.id.ivBleScan);
    	ivBleScan.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			// Starting a scan clears the list and arms a 15 s auto-stop. Example: a tap at t=0
    			// starts the scan, and abortSearchingBand stops it at t=15 s unless a second tap
    			// stops it first, which also removes the timer.
    			if(scaning == false){
    	    		//搜索设备列表置空
    	    		BleDeviceNearbyItemList.clear();
    				nearbyListAdapter.notifyDataSetChanged();
    				
    				//设置搜索界面
    				scaning = true;
    				scaningBandHandle.postDelayed(abortSearchingBand,15000);
    			}else{
    				scaning = false;
    				scaningBandHandle.removeCallbacksAndMessages(null);
    		 		ivBleScan.setImageResource(R.drawable.ble_searching_1);
    				 
    			}
    			scanDevices(scaning);
    		}
    	});
    	
		llConnected = (LinearLayout) findViewById(R.id.llConnected);
		tvConnectedName = (TextView) findViewById(R.id.tvConnectedName);
		tvConnectedAddress = (TextView) findViewById(R.id.tvConnectedMac);
		
		btCallBand = (ImageView) findViewById(R.id.btCallBand);
		btDisconnect = (ImageView) findViewById(R.id.btDisconnect);
		
		btCallBand.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles the call and schedules a second toggle 3 s later, so a call started here
				// stops by itself after 3 s. The timer uses callBandHandler, so clearing
				// searchingBandHandle does not cancel it.
				callBand(!calling);

				//防止连续点击
				callBandHandler.postDelayed(callBandRunnable, 3000);
		     }
		});
		
		btDisconnect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PremierMainActivity.FirstStartAppByDevice = true;
				
			    searchingBandHandle.removeCallbacksAndMessages(null);
				
				// 删除数据库中绑定的所有设备
				IBraceletplusSQLiteHelper.deleteDeviceInfoData(PremierMainActivity.iBraceletplusHelper, "");
				
				disconnect(true);
	            
	            BleDeviceConnectedItemList.clear();
	            // 4 is View.INVISIBLE, so the panel keeps its space in the layout.
	            llConnected.setVisibility(4);
	            setDeviceInfo("","");
	            
	            // Runs after the disconnect, so an active call is stopped and the icon reset; when
	            // idle it does nothing.
	            callBand(false);
			}
		});
		
		//整理连接中的列表
		getConnectedListData();

        //界面响应状态
        int state = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(PremierMainActivity.iBraceletplusHelper, "cur_ble_state", String.valueOf(0)));
        onNotifyBleState(state);

        //广播接收
        IntentFilter filter = new IntentFilter();
        filter.addAction("8SPORT.BLESTATECHANGED_BROADCAST");
        filter.addAction("8SPORT.SCANDEVICEDATA_BROADCAST");
        filter.addAction("com.lanratra.ibraceletplus.sport8.bluetooth.le.ACTION_GATT_STACK_ERROR");
        filter.addAction("8SPORT.ACTION_NOTIFY_AUTH_DEVICE");
        filter.addAction("8SPORT.ACTION_NOTIFY_UPDATED_BINDED_DEVICE");
        registerReceiver(receiver, filter);
    }

    /**
     * Rebuilds the connected slot and panel from the database when the bound device changes.
     */
    protected void onNotifyUpdatedBindedDevice() {
    	Log.i(TAG, "onNotifyUpdatedBindedDevice");
    	getConnectedListData();
    }
    
    /**
     * Empty, so authentication results are received but not acted on here; subclasses may override
     * it.
     */
    protected void onNotifyAuthDevice(int error_code) {
	}

	//通知BLE状态改变
    public void onNotifyBleState(int status){
    	Resources res = getResources();
        String msg_str = res.getString(R.string.state_disconnected);

		switch (status){
    	case 0:{
            callBand(false);

            // callBand(false) only acts while calling, so this also clears any call animation
            // frame still queued.
            searchingBandHandle.removeCallbacksAndMessages(null);

		 	msg_str = res.getString(R.string.state_disconnected);
			btCallBand.setImageResource(R.drawable.searchband_disable);
			btCallBand.setClickable(false);
            break;
        }
    	case 1:{
            callBand(false);

		 	msg_str = res.getString(R.string.state_connecting);
            btCallBand.setImageResource(R.drawable.searchband_disable);
            btCallBand.setClickable(false);
    		break;
    	}
        case 2:{
        	msg_str = res.getString(R.string.state_connected);
            btCallBand.setImageResource(R.drawable.searchband);
            btCallBand.setClickable(true);
            
        	startAuthDeviceThread();
            break;
        }
    	case 3:{
    		msg_str = res.getString(R.string.state_connected_completed);
            btCallBand.setImageResource(R.drawable.searchband);
            btCallBand.setClickable(true);
        	break;
        }
        case 4:{
            callBand(false);

        	msg_str = res.getString(R.string.state_connected_failed);
            btCallBand.setImageResource(R.drawable.searchband);
            btCallBand.setClickable(true);
            break;
        }
    	case 5:{
    		msg_str = res.getString(R.string.state_send_data_failed);
            btCallBand.setImageResource(R.drawable.searchband);
            btCallBand.setClickable(true);
	        break;
    	}
        default:{
            llConnected.setVisibility(4);
            break;
        }
    }
		tvConnectState.setText(msg_str);
    	return;
    }
    
    /**
     * Loads the bound device from the database into the connected slot and the panel. It returns
     * true when an address is stored; otherwise it hides the panel and returns false.
     */
    public boolean getConnectedListData() {
        Log.i(TAG, "getConnectedListData");

        BleDeviceConnectedItemList.clear();

        //取出绑定成功的设备
        BleDeviceItem item = IBraceletplusSQLiteHelper.getBleDeviceInfo(PremierMainActivity.iBraceletplusHelper);
        if(item.getBleDeviceAddress() != null){  
        	//直接显示最有一个
	        String connected_device_mac = item.getBleDeviceAddress();
	        String device_name = item.getBleDeviceName();
	        
	        //设备别名对应
	        Iterator<Entry<Integer, BleDeviceItem>> itt_devices = items.getAllItems().entrySet().iterator();
	        
	        String deviceName = "";
	        while (itt_devices.hasNext()) {
	        	Entry<Integer, BleDeviceItem> entry = itt_devices.next();
	        	BleDeviceItem item2 = entry.getValue();
	        	if(item2.getBleDeviceAddress().equalsIgnoreCase(connected_device_mac)){
	        		deviceName = item2.getNickname();
	        		break;
	        	}
	        }

	        if(deviceName.length() > 0){
	        	//索引别名
	        	device_name = deviceName;
	        	item.setBleDeviceName(deviceName);
	        }

	        BleDeviceConnectedItemList.add(item);

	        if (llConnected != null) {
		        llConnected.setVisibility(View.VISIBLE);

                String tmp_name = device_name;
                // Needs at least six colon-separated groups in the address, because groups 4 and 5
                // form the suffix.
                if(device_name.contains("(") == false){
	            	String arr[] = connected_device_mac.split(":");
	                tmp_name += "(" + arr[4] + arr[5] + ")"; 
	            }
	            tvConnectedName.setText(tmp_name);
	            tvConnectedAddress.setText(connected_device_mac);
	        }

	        return true;
        }

        if (llConnected != null) {
            llConnected.setVisibility(4);
        }
        
        return false;
    }
       

   /* 扫描动画 */
    private Handler scaningDeviceAnimationHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_SCANING:
            	int nIndex = ((Integer)msg.obj).intValue();
            	ivBleScan.setImageResource(scaning_band_icon_set[nIndex]);
                break;
            default:
                break;
            }

            return true;
        }
    });

    /**
     * 蓝牙动画扫描设备
     */
    Runnable scaningBand = new Runnable() {
	     // The same Runnable is reused by each new thread, so i carries over and a restarted
	     // animation continues from the last frame.
	     private	int i = 0;
	     	
    	 public void run() {
    		 while(scaning) {
    			 	   scaningDeviceAnimationHandler.obtainMessage(MSG_SCANING,Integer.valueOf(i)).sendToTarget();
		     	       // i runs 0,1,2,3,4 and then wraps to 0 because the set has five entries.
		     	       if(i < (scaning_band_icon_set.length-1)) {
		     	    	   i++;
		     	       } else {
		     	    	   i = 0;
		     	       }
		     	       
				    try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    		 }
	     }
    };
    	    
    /**
     * 蓝牙动画呼叫设备
     */
    Runnable searchingBand = new Runnable() {
	     private	int i = 0;
	     	
    	 public void run() {
	    	   btCallBand.setImageResource(searching_band_icon_set[i]);
	     	   
	     	   if(i < (searching_band_icon_set.length-1)){
	     		   i++;
	     	   }else{
	     		  i = 0;
	     	   }
	     	   
	     	  searchingBandHandle.postDelayed(this, 200);
    	 }
    };
    	    
    /**
     * 蓝牙动画中断扫描设备
     */
    Runnable abortSearchingBand = new Runnable() {
	     private	int i = 0;
	     	
    	 public void run() {
	    	  scanDevices(false);
    	 }
    };

    //防止连续点击
 	private Handler callBandHandler = new Handler();
 	Runnable callBandRunnable = new Runnable() {
 		@Override
 		public void run() {
 			callBand(!calling);
 		}
 	};
 	
    /**
     * Builds rows from the list it is given, which here is BleDeviceNearbyItemList itself, so
     * changes made by the activity show after notifyDataSetChanged.
     */
    class listDeviceViewAdapter extends BaseAdapter implements OnItemSelectedListener {
        int count = 0;
        private LayoutInflater layoutInflater;
        private List<BleDeviceItem> itemList;
        Context local_context;
        
        /**
         * The only type value; setType stores it, but getView does not read it.
         */
        private final static int DEVICE_NEARBY = 0;
        
        private int type;
        
        protected AnimationDrawable adCallBand;
        
        public listDeviceViewAdapter(Context context, List<BleDeviceItem> list) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            local_context = context;
            this.itemList = list;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }
        
        float xDown = 0, yDown = 0, xUp = 0, yUp = 0;

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
        	BleDeviceItem item = itemList.get(position);
        	
        	convertView = layoutInflater.inflate(R.layout.fragment_device_listitem_text,null);
			
			ViewHolder holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.name = (TextView)convertView.findViewById(R.id.ItemTitle);
			holder.address = (TextView)convertView.findViewById(R.id.ItemDate);
			holder.rssi = (TextView)convertView.findViewById(R.id.ItemRssi);
			holder.signal = (ImageView)convertView.findViewById(R.id.ivSignal);
			ImageView btConnect = (ImageView) convertView.findViewById(R.id.btConnect);
		    // The holder is tagged on both the row and its button, so either click path can read
		    // the row's address.
		    btConnect.setTag(holder);
		    
		    btConnect.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ViewHolder holder;
					String mac;
					BleDeviceItem item = null;
					
					try {
						// Same connect flow as the row tap, with these differences: it does not
						// set FirstStartAppByDevice, it disconnects after stopping the call rather
						// than first, and it shows the nickname in the panel when one exists.
						searchingBandHandle.removeCallbacksAndMessages(null);
						//界面交互
						holder = (ViewHolder) v.getTag();
						
						//停止扫描
						scanDevices(false);
						mac = holder.mac;
		            	
		            	if(BleDeviceConnectedItemList.size() == 1){
		            		//把连接的加入附近列表
		            		BleDeviceItem item_connected = (BleDeviceItem) BleDeviceConnectedItemList.get(0);
		            		BleDeviceNearbyItemList.add(item_connected);
		            	}
		            	
		            	//从附近列表中找出要连接的设备
		                Iterator<BleDeviceItem> it_nearby = BleDeviceNearbyItemList.iterator();
		                BleDeviceItem tmp;
		            	
		                while(it_nearby.hasNext()){
		                	tmp = it_nearby.next();
		                	if(tmp.getBleDeviceAddress().equalsIgnoreCase(mac)){
		                		//需要连接
		                		item = tmp;
		                		
		                		BleDeviceConnectedItemList.clear();
		                		BleDeviceConnectedItemList.add(item);
		                		//从附近删除
		                		it_nearby.remove();
		                		
		                		break;
		                	}
		                }
		                
		                if(item == null){
		                	Log.w("BLE service", "connect item is null");
		                	return;
		                }
		                //加入数据库
		        		IBraceletplusSQLiteHelper.insertDeviceInfoData(PremierMainActivity.iBraceletplusHelper, item.getBleDeviceName(), item.getBleDeviceAddress(), "power watch");

		                callBand(false);

		                disconnect(false);

		                reconnectBleDevice(item.getBleDeviceAddress());
		                nearbyListAdapter.notifyDataSetChanged();

		                if (llConnected != null) {
			                llConnected.setVisibility(View.VISIBLE);

			                if(item.getNickname() != null && item.getNickname().isEmpty() == false){
			                	tvConnectedName.setText(item.getNickname());
			                } else {
	                    		String arr[] = item.getBleDeviceAddress().split(":");
	                    		String tmp_name = item.getBleDeviceName();
	                    		if(item.getBleDeviceName().contains("(") == false) {
	    	                		tmp_name += "(" + arr[4] + arr[5] + ")"; 
	    	                	}
		                    	tvConnectedName.setText(tmp_name);
			                }
		                	tvConnectedAddress.setText(item.getBleDeviceAddress());
		                }
					}catch(Exception e){
						e.printStackTrace();
						Log.e("BLE service", "ble connect ble device: excption");
					}
				}
			});
			
			// A non-empty nickname takes priority; otherwise the name gets the address suffix, as
			// in the panel.
			if(item.getNickname() != null && item.getNickname().isEmpty() == false){
				holder.name.setText(item.getNickname());
			} else {
				String device_name = item.getBleDeviceName();
				String arr[] = item.getBleDeviceAddress().split(":");

                if(item.getBleDeviceName().contains("(") == false) {
	                device_name += "(" + arr[4] + arr[5] + ")"; 
	            }

                holder.name.setText(device_name);
			}
			
			holder.address.setText(item.getBleDeviceAddress());
			
			int rssi = item.getRssi();
			holder.rssi.setText(String.valueOf(rssi));
			
			// Each level uses strict greater-than. Example: -70 is not above -65 but is above -80,
			// so it gets icon_signal2; exactly -50 gets icon_signal3.
			int signal;
			if(rssi > -50)
			{
				signal = R.drawable.icon_signal4; 
			}
			else if(rssi > -65)
			{
				signal = R.drawable.icon_signal3; 
			}
			else if(rssi > -80)
			{
				signal = R.drawable.icon_signal2; 
			}
			else if(rssi > -95)
			{
				signal = R.drawable.icon_signal1; 
			}
			else
			{
				signal = R.drawable.icon_signal0; 
			}
			holder.signal.setImageResource(signal);
			// Read by the click listeners only when a click happens, so setting it after wiring
			// them is enough.
			holder.mac = item.getBleDeviceAddress();
			
			return convertView;
        }
        
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
    }
    
    /**
     * Holds a row's views and the address that the click handlers use to find the device.
     */
    private class ViewHolder {
    		TextView name;
    		TextView address;
    		TextView rssi;
    		ImageView signal;
    		String mac;
    }
    
    /**
     * Registered in init and unregistered in onDestroy. It dispatches on the action string: state
     * changes, scan results, stack errors, authentication results and binding updates.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(action.equals("8SPORT.BLESTATECHANGED_BROADCAST")){
				// A missing state extra gives 0, which is handled as disconnected.
				int status = intent.getIntExtra("state", 0);
				onNotifyBleState(status);
			}else if(action.equals("8SPORT.SCANDEVICEDATA_BROADCAST")){
				String device_name_tmp = intent.getStringExtra("device_name");
				String device_address_tmp =intent.getStringExtra("device_mac_address");
				int rssi = intent.getIntExtra("device_rssi",0);
		        
				// Results without a name are dropped, and so are names that SysUtils does not
				// report as a supported kind.
				if( device_name_tmp != null){
		        	String device_name = device_name_tmp.trim();
		        	String device_mac_address = device_address_tmp;
		        	
		        	//支持的类型
		        	String deviceCategoryKeyName = SysUtils.getDeviceKeyName(device_name);
		        	boolean isSportsDevice = SysUtils.isSupportDeviceKeyName(deviceCategoryKeyName);
		        	if (!isSportsDevice) {
		        		//wrong device
		        		return;
		        	}
		        	
		        	// There is no break, so when several bound entries share the address, the last
		        	// one's nickname wins.
		        	Iterator<Entry<Integer, BleDeviceItem>> itt_devices = items.getAllItems().entrySet().iterator();
		        	
		        	String deviceName = "";
		        	while (itt_devices.hasNext()) {
		        		Entry<Integer, BleDeviceItem> entry = itt_devices.next();
		        		BleDeviceItem item = entry.getValue();
		        		if(item.getBleDeviceAddress().equalsIgnoreCase(device_mac_address)){
		        			deviceName = item.getNickname();
		        		}
		        	}
		        	// A device already listed only has its RSSI updated in place; the list is
		        	// sorted and redrawn only when a new device is added, so an existing row shows
		        	// the new RSSI on the next redraw.
		        	boolean devicefind = false;
		        		Iterator<BleDeviceItem> it = BleDeviceNearbyItemList.iterator();
		            	while(it.hasNext()){
		                	BleDeviceItem item = it.next();
		                	if(item.getBleDeviceAddress().equalsIgnoreCase(device_mac_address)){
		                		//添加进入列表框
		                		devicefind = true;
		                		
		                		item.setRssi(rssi);
		                		
		                		break;
		                	}
		                }
		            	
		            	// Checking the connected slot too keeps the connected device from being
		            	// added again as a nearby entry.
		            	it = BleDeviceConnectedItemList.iterator();
		            	while(it.hasNext()){
		                	BleDeviceItem item = it.next();
		                	if(item.getBleDeviceAddress().equalsIgnoreCase(device_mac_address)){
		                		item.setRssi(rssi);
		                		devicefind = true;
		                		break;
		                	}
		                }
		            	
		            	if(devicefind == false){
		            		// A new device is stored with its nickname (empty when it is not
		            		// bound), the fixed type "power watch" and the RSSI just reported.
		            		BleDeviceItem item = new BleDeviceItem(device_name, device_mac_address, deviceName, "", rssi, "power watch");
		                	BleDeviceNearbyItemList.add(item);

		                    //与起存在此设备, 排序
		                    Collections.sort(BleDeviceNearbyItemList, new ComparatorBleDeviceItem());
		                	nearbyListAdapter.notifyDataSetChanged();
		            	}
			  }
			
			} else if(action.equals("com.lanratra.ibraceletplus.sport8.bluetooth.le.ACTION_GATT_STACK_ERROR")) {
				Resources res = getResources();
		        String msg_str = res.getString(R.string.state_ble_stack_error);
		        
		        // A stack error only replaces the status text; the buttons and lists are left
		        // unchanged.
		        tvConnectState.setText(msg_str);
			} else if(action.equals("8SPORT.ACTION_NOTIFY_AUTH_DEVICE")) {
				// A missing error code is passed on as 200.
				int error_code = intent.getIntExtra("error_code", 200);
				onNotifyAuthDevice(error_code);
			} else if(action.equals("8SPORT.ACTION_NOTIFY_UPDATED_BINDED_DEVICE")) {
				onNotifyUpdatedBindedDevice();
			}
		}
	};
}

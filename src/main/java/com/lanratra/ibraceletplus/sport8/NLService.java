/*
 * Listens to system notifications so that it can keep the paired band's Bluetooth service running
 * and pass the sender and text of each notification to the rest of the app. Creation, posting and
 * removal all start BluetoothLeService with cmd "connect_test" when a device address is stored and
 * P_EXIT_APP is not true. For posted notifications it skips non-clearable ones from the default
 * SMS app. It then takes a title and message from the ticker text or from the notification extras,
 * splitting at the first half-width or full-width colon, and broadcasts them as
 * 8SPORT.ACTION_NOTIFY_NLS restricted to this app's package. Every callback uses the static
 * iBraceletplusHelper opened in onCreate.
 */
package com.lanratra.ibraceletplus.sport8;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class NLService extends NotificationListenerService
{

	private String TAG = this.getClass().getSimpleName();
	/**
	 * Holds the most recent notification whose extras were read; each posted event that reaches an
	 * extras branch overwrites it.
	 */
	public static StatusBarNotification mPostedNotification;
    /**
     * Static and set only in onCreate; the later callbacks depend on onCreate having run.
     */
    static public IBraceletplusSQLiteHelper iBraceletplusHelper;



    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("mytest", "8sport NLService onCreate");

        try {
            iBraceletplusHelper = new IBraceletplusSQLiteHelper(NLService.this, "ibraceletplus.db", null, 2);
            // A missing key falls back to "false". Any stored value other than "true" (case
            // ignored) also parses as false, so the reconnect goes ahead.
            boolean exitApp = Boolean.parseBoolean(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "P_EXIT_APP", String.valueOf(false)));
            BleDeviceItem bleDeviceItem = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
            if (bleDeviceItem.getBleDeviceAddress() != null && !exitApp) {
                Intent g_i = new Intent(NLService.this,
                        BluetoothLeService.class);
                Bundle g_b = new Bundle();
                g_b.putString("cmd", "connect_test");// 连接设备
                g_i.putExtras(g_b);
                g_i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(g_i);
            }
        } catch (Exception e) {

        }
    }

    @Override
	public void onDestroy(){
		// Only delegates; the static iBraceletplusHelper keeps its reference after destruction.
		super.onDestroy();		
	}

    @SuppressLint("NewApi")
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.i("nl", "isClearable =" + sbn.isClearable() + sbn.getId());
        String packageName = sbn.getPackageName();
        // Only non-clearable notifications are checked against the SMS app; clearable ones always
        // go on to be relayed.
        if (!sbn.isClearable()) {
            String defaultSmsPackage = null;
            // At API 18 and below a fixed package name is used; on later versions the system
            // default SMS app is asked, which can leave null.
            if (android.os.Build.VERSION.SDK_INT <= 18) {
                defaultSmsPackage = "com.android.mms.service";
            } else {
                try {
                    defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);
                } catch (Exception e) {
                }
            }

            // Returns early when the default SMS package is non-empty and the sender equals it,
            // equals "com.android.mms.service", or starts with it. For example, a default of
            // "com.a.sms" also drops "com.a.sms.helper".
            if ((defaultSmsPackage != null && defaultSmsPackage.length() > 0)
                    && (packageName.equals(defaultSmsPackage) || packageName.equalsIgnoreCase("com.android.mms.service") || packageName
                    .startsWith(defaultSmsPackage)))
                return;
        }
        try
        {
            // Repeats the onCreate reconnect on every posted notification, so a dropped band
            // connection is retried as notifications arrive.
            boolean exitApp = Boolean.parseBoolean(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "P_EXIT_APP", String.valueOf(false)));
            BleDeviceItem bleDeviceItem = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
            if (bleDeviceItem.getBleDeviceAddress() != null && !exitApp) {
                Intent g_i = new Intent(NLService.this,
                        BluetoothLeService.class);
                Bundle g_b = new Bundle();
                g_b.putString("cmd", "connect_test");// 连接设备
                g_i.putExtras(g_b);
                g_i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(g_i);
            }

            // Used only for logging.
            String infoString = "ID :" + sbn.getId() + "\t"
                    + sbn.getNotification().tickerText + "\t" + sbn.getPackageName();
            Log.i(TAG, "**********  onNotificationPosted");
            Log.i(TAG, infoString);
            if (sbn.getNotification().tickerText != null)
            {
                Intent intent = new Intent();
                intent.setAction("8SPORT.ACTION_NOTIFY_NLS");
                intent.setPackage(getPackageName());
                intent.putExtra("notification_event", "onNotificationPosted :" + sbn.getPackageName());
                String notifyMessage = sbn.getNotification().tickerText.toString();
                Log.w(TAG, "tickerText : " + notifyMessage);
                String notificationTitle = "";
                String notificationMessage = notifyMessage;

                // "发送者:内容" 格式，半角或全角冒号
                int find = notifyMessage.indexOf(":");
                // For example "Sender: hi there" gives title "Sender" and message "hi there";
                // without a colon the title stays "" and the message is the whole ticker text.
                if( find!=-1 ){
                    notificationTitle = notifyMessage.substring(0, find).trim();
                    notificationMessage = notifyMessage.substring(find+1, notifyMessage.length()).trim();
                }
                else
                {
                    // The full-width colon is tried only when no half-width colon is found, so
                    // "A：B" gives title "A" and message "B".
                    find = notifyMessage.indexOf("：");
                    if( find!=-1 ){
                        notificationTitle = notifyMessage.substring(0, find).trim();
                        notificationMessage = notifyMessage.substring(find+1, notifyMessage.length()).trim();
                    }
                }

                Log.w(TAG, "userName : " + notificationTitle);
                Log.w(TAG, "content : " + notificationMessage);

                // Falls back to the notification extras for that package constant or when either
                // part from the ticker is empty. For example, a ticker reading "New message" has
                // no colon, so the title is "", and the extras are used.
                if( sbn.getPackageName().equals(CommonAttributes.NOTIFICATION_PACKAGE_LINE) || notificationTitle.length() <= 0 || notificationMessage.length() <= 0 )
                {
                    // 从通知的 extras 中取标题和正文
                    mPostedNotification = sbn;
                    Bundle extras = mPostedNotification.getNotification().extras;

                    String notificationTitle1 = extras.getString(Notification.EXTRA_TITLE);
                    CharSequence notificationText1 = extras.getCharSequence(Notification.EXTRA_TEXT);
                    Log.i("SevenNLS", "notificationTitle:" + notificationTitle1);
                    Log.i("SevenNLS", "notificationText:" + notificationText1);

                    // The extras title is trusted over the text split. For example, title "Sam"
                    // with text "Sam: ok" gives "Sam" and "ok", but text "Group: Sam: ok" splits
                    // to "Group", which differs, so the whole text becomes the message under
                    // "Sam".
                    if (notificationTitle1 != null && notificationTitle1.length() > 0) {
                        if (notificationText1 != null && notificationText1.length() > 0) {

                            notifyMessage = notificationText1.toString();


                            find = notifyMessage.indexOf(":");
                            if( find!=-1 ) {

                                notificationTitle = notifyMessage.substring(0, find).trim();
                                notificationMessage = notifyMessage.substring(find + 1, notifyMessage.length())
                                        .trim();
                                if (!notificationTitle1.equals(notificationTitle)) {
                                    notificationTitle = notificationTitle1;
                                    notificationMessage = notifyMessage;
                                }
                            } else {
                                find = notifyMessage.indexOf("：");
                                if( find!=-1 ) {
                                    notificationTitle = notifyMessage.substring(0, find).trim();
                                    notificationMessage = notifyMessage.substring(find + 1, notifyMessage.length())
                                            .trim();
                                    if (!notificationTitle1.equals(notificationTitle)) {
                                        notificationTitle = notificationTitle1;
                                        notificationMessage = notifyMessage;
                                    }
                                }
                                else {
                                    notificationTitle = notificationTitle1;
                                    notificationMessage = notifyMessage;
                                }
                            }
                        } else {
                            // With no text in the extras, only the title is replaced;
                            // notificationMessage keeps the value taken from the ticker split.
                            notificationTitle = notificationTitle1;
                        }
                    }

                    // If the extras have no title, the ticker-derived pair is still sent whenever
                    // one of its parts is non-empty.
                    if( notificationTitle.length() > 0 || notificationMessage.length() > 0 )
                    {
                        intent.putExtra("notification_user", notificationTitle);
                        intent.putExtra("notification_text", notificationMessage);
                        intent.putExtra("notification_package", sbn.getPackageName());
                        sendBroadcast(intent);
                        Log.w(TAG, "sendBroadcast : ACTION_NOTIFY_NLS");
                        Log.i("mytest", notificationTitle + "---" + notificationMessage + "---" + sbn.getPackageName());
                    }

                }
                else{
                    // Reached when the ticker gave both a title and a message and the package is
                    // not the special-cased one, so no extras are read.
                    intent.putExtra("notification_user", notificationTitle);
                    intent.putExtra("notification_text", notificationMessage);
                    intent.putExtra("notification_package", sbn.getPackageName());
                    sendBroadcast(intent);
                    Log.w(TAG, "sendBroadcast : ACTION_NOTIFY_NLS");

                }

            }
            else
            {
                // No ticker text, so the title and text come only from the notification extras.
                mPostedNotification = sbn;
                Bundle extras = mPostedNotification.getNotification().extras;

                CharSequence notificationTitleSeq = extras.getCharSequence(Notification.EXTRA_TITLE);
                // Reading the title as a CharSequence and converting it also covers titles stored
                // as styled text.
                String notificationTitle = notificationTitleSeq != null ? notificationTitleSeq.toString() : null;
                String notificationMessage = "";
                CharSequence notificationText = extras.getCharSequence(Notification.EXTRA_TEXT);
                // The sub-text is only logged and never sent.
                CharSequence notificationSubText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
                // These start empty and are filled only inside the title check below, so a
                // notification without a title sends nothing, even when it has text.
                String wechatTitle = "";
                String wechatMessage = "";
                Log.i("SevenNLS", "notificationTitle:" + notificationTitle);
                Log.i("SevenNLS", "notificationText:"+notificationText);
                Log.i("SevenNLS", "notificationSubText:"+notificationSubText);


                if (notificationTitle != null && notificationTitle.length() > 0) {
                    if (notificationText != null && notificationText.length() > 0){

                        notificationMessage = notificationText.toString();

                        int find = notificationMessage.indexOf(":");
                        if( find!=-1 ) {

                            wechatTitle = notificationMessage.substring(0, find).trim();
                            wechatMessage = notificationMessage.substring(find + 1, notificationMessage.length())
                                    .trim();
                            // If the text before the colon differs from the notification title,
                            // the whole text is kept as the message under the real title.
                            if (!notificationTitle.equals(wechatTitle)){
                                wechatTitle = notificationTitle;
                                wechatMessage = notificationMessage;
                            }
                        }
                        else {
                            find = notificationMessage.indexOf("：");
                            if (find != -1) {
                                wechatTitle = notificationMessage.substring(0, find).trim();
                                wechatMessage = notificationMessage.substring(find + 1, notificationMessage.length())
                                        .trim();
                                if (!notificationTitle.equals(wechatTitle)) {
                                    wechatTitle = notificationTitle;
                                    wechatMessage = notificationMessage;
                                }
                            } else {
                                wechatTitle = notificationTitle;
                                wechatMessage = notificationMessage;
                            }
                        }
                    }
                    else
                    {
                        wechatTitle = notificationTitle;
                    }
                }


                Log.i("mytest","ELSE " + wechatTitle + "---" + wechatMessage + "---" + sbn.getPackageName());


                Intent intent = new Intent();
                intent.setAction("8SPORT.ACTION_NOTIFY_NLS");
                intent.setPackage(getPackageName());



                // Sends only when at least one part is non-empty; the package name goes with it so
                // receivers can tell the sources apart.
                if( wechatTitle.length() > 0 || wechatMessage.length() > 0 )
                {
                    intent.putExtra("notification_user", wechatTitle);
                    intent.putExtra("notification_text", wechatMessage);
                    intent.putExtra("notification_package", sbn.getPackageName());
                    sendBroadcast(intent);
                    Log.w(TAG, "sendBroadcast : ACTION_NOTIFY_NLS");
                }

            }
        }
        catch (Exception e)
        {
            // Every failure in this callback is logged and dropped, so one bad notification does
            // not stop later ones from being processed.
            Log.i("mytest", "e:"+e.toString());
        }


    }

    /**
     * The RankingMap overload runs the same guarded reconnect as the other callbacks, then
     * delegates to super.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {

        try
        {
            boolean exitApp = Boolean.parseBoolean(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "P_EXIT_APP", String.valueOf(false)));
            BleDeviceItem bleDeviceItem = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
            if (bleDeviceItem.getBleDeviceAddress() != null && !exitApp) {
                Intent g_i = new Intent(NLService.this,
                        BluetoothLeService.class);
                Bundle g_b = new Bundle();
                g_b.putString("cmd", "connect_test");// 连接设备
                g_i.putExtras(g_b);
                g_i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(g_i);
            }
        }
        catch (Exception e)
        {
        }
        super.onNotificationRemoved(sbn, rankingMap);
    }

    /**
     * Left empty; removal handling, including the reconnect, lives in the RankingMap overload
     * above.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
}

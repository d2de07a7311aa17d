/*
 * Listens for incoming SMS, phone-state, boot-completed and a reminder action, and turns them into
 * app-internal broadcasts or commands to BluetoothLeService. SMS and call events are rebroadcast
 * to this package with "number", "dispname" and "content" extras. The display name comes from a
 * contacts lookup that falls back to the number. Phone-state broadcasts register a
 * PhoneStateListener that reads the Context saved in callContext, so that field is set before
 * listen is called.
 */
package com.lanratra.ibraceletplus.sport8.utils;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanratra.ibraceletplus.sport8.BluetoothLeService;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;

public class ReceiverHelper extends BroadcastReceiver
{
    private static final String TAG = BluetoothLeService.class
            .getSimpleName();
    
    private static final String strSmsReceived = "android.provider.Telephony.SMS_RECEIVED";
    private static final String strPhoneState = "android.intent.action.PHONE_STATE";
    private static final String strBootCompleted = "android.intent.action.BOOT_COMPLETED";
    
    public static IBraceletplusSQLiteHelper iBraceletplusHelper = null;
    private static final String TAG_CONTENT = "ble ";
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Dispatches on the action string; an action that matches none of the four branches does
        // nothing.
        if (intent.getAction().equals(strSmsReceived))
        {
            Log.w(TAG, "ble receive sms");
            String strSmsBody = "";
            SmsMessage[] messages = null;
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                // Each entry of "pdus" is a raw PDU byte array, and one SmsMessage is built per
                // entry. A message delivered in several parts therefore yields one broadcast per
                // part.
                Object[] pdus = (Object[]) bundle.get("pdus");
                messages = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++)
                {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                for (SmsMessage curMessage : messages)
                {
                    strSmsBody = curMessage.getDisplayMessageBody();
                    
                    Intent sendIntent = new Intent("8SPORT.NEWSMS_BROADCAST");
                    // setPackage limits delivery to receivers inside this app.
                    sendIntent.setPackage(context.getPackageName());
                    String notify_id = curMessage.getDisplayOriginatingAddress();
                    Log.i(TAG,
                            TAG_CONTENT + String.format("receive sms from[%1$s] content:[%2$s]", notify_id,strSmsBody));
                    // When no contact matches, this returns the sender address itself, so
                    // "dispname" then equals "number".
                    String strContactName = getContactNameFromPhoneBook(context, notify_id);
                    Log.i(TAG, String.format("receive new sms contact: %1$s", strContactName));
                    sendIntent.putExtra("number", notify_id);
                    sendIntent.putExtra("dispname", strContactName);
                    sendIntent.putExtra("content", strSmsBody);
                    context.sendBroadcast(sendIntent);
                }
            }
        }
        else if (intent.getAction().equals(strPhoneState))
        {
            // Saved for the listener, which has no Context of its own and runs later, on each
            // call-state change.
            callContext = context;
            TelephonyManager telephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        else if (intent.getAction().equals(strBootCompleted))
        {
            Log.e(TAG, "receive boot completed intent.");
        }
        else if (intent.getAction().equals("8SPORT.ACTION_REMINDER_CMD"))
        {
            Log.e(TAG, "receive boot completed intent.");
            // Sends two separate service intents in this order: first notifyReminder, then
            // checkReminder.
            notifyReminder(context);
            checkReminder(context);
        }
    }
    
    /**
     * Starts BluetoothLeService with only the "checkReminder" command extra; the service decides
     * what that means.
     */
    private void checkReminder(Context context)
    {
        Intent intent = new Intent(context, BluetoothLeService.class);
        Bundle b = new Bundle();
        b.putString("cmd", "checkReminder");
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }
    
    private void notifyReminder(Context context)
    {
        Intent intent = new Intent(context, BluetoothLeService.class);
        Bundle b = new Bundle();
        b.putString("cmd", "notifyReminder");
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }
    
    /**
     * Reacts to every call-state change. Only a RINGING state with a null or empty number is
     * dropped; idle and off-hook states are always broadcast.
     */
    PhoneStateListener listener = new PhoneStateListener()
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            super.onCallStateChanged(state, incomingNumber);
            
            switch (state)
            {
                // This switch checks only RINGING; every other state falls through to the
                // broadcast below.
                case TelephonyManager.CALL_STATE_RINGING:
                    if (incomingNumber == null || incomingNumber.length() == 0)
                    {
                        return;
                    }
            }
            
            Intent intent = new Intent("8SPORT.NEWCALL_BROADCAST");
            intent.setPackage(callContext.getPackageName());
            // "state" carries the raw TelephonyManager constant, so receivers can tell ringing,
            // off-hook and idle apart.
            intent.putExtra("state", state);
            // An empty number comes back unchanged as an empty name. A null number makes the
            // lookup fail inside its try and return null.
            String strContactName = getContactNameFromPhoneBook(
                    callContext, incomingNumber);
            
            Log.i(TAG, String.format("receive new call : %1$s", strContactName));
            if (strContactName == null || strContactName.length() == 0)
            {
            }
            intent.putExtra("number", incomingNumber);
            intent.putExtra("dispname", strContactName);
            // Call events carry no text, but "content" is still set so receivers get the same
            // extras as for SMS.
            intent.putExtra("content", "");
            
            callContext.sendBroadcast(intent);
        }
    };
    
    private Context callContext;
    
    /**
     * Looks up phoneNum through PhoneLookup's filter URI and returns the display name of the first
     * matching row. It returns phoneNum itself when it is empty, when no row matches, or when any
     * exception occurs, for example a SecurityException without contacts permission.
     */
    public String getContactNameFromPhoneBook(Context cx, String phoneNum)
    {
        try
        {
            if (phoneNum.length() == 0)
                return phoneNum;
            ContentResolver cr = cx.getContentResolver();
            String[] projection = new String[]
            { ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup.NUMBER };
            
            // Uri.encode escapes characters such as '+' and spaces, so the number stays one path
            // segment.
            Cursor pCur = cr.query(Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNum)),
                    projection, null, null, null);
            // moveToFirst is false for an empty cursor, which sends a number with no contact to
            // the fallback branch.
            if (pCur != null && pCur.moveToFirst())
            {
                String contactName = pCur.getString(pCur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                try
                {
                    // Errors while closing are swallowed so the name already read is still
                    // returned.
                    pCur.close();
                }
                catch (Exception e)
                {}
                pCur = null;
                return contactName;
            }
            else
            {
                return phoneNum;
            }
        }
        catch (Exception e)
        {
            return phoneNum;
        }
    }
}

/*
 * Shows a help document in a WebView under a title passed in the starting intent. When the intent
 * carries a nonzero raw_id, readRawFile reads the bundled raw resource and the view shows it as
 * text. Otherwise the firmware string stored for the saved band, found through getdeviceVersion,
 * picks a remote page, and a fallback page loads when the page title reports an error. init must
 * run after setContentView, since it looks up the back and title views.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.BleDeviceItem;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class HtmlContentActivity extends BleFragmentActivity {
	private String TAG = "User manual activity";
	WebView wvContent; 
	private String title_name;
	@SuppressLint({ "DefaultLocale", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bStopService=false;
		// The starting intent must carry extras, and title_name is read before init so that the
		// title view receives it.
		title_name = getIntent().getExtras().getString("title_name");
		setContentView(R.layout.activity_html_content);
		init();
		wvContent = (WebView)findViewById(R.id.wvContent);
		WebSettings webSettings = wvContent.getSettings();//先得到设置的属性
		webSettings.setJavaScriptEnabled(true);//设置可见的js脚本
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setBuiltInZoomControls(true);//Determine whether the WebView should use its built-in zoom mechanisms
        webSettings.setSupportZoom(true);//Determine whether the WebView should support zooming using its on-screen zoom controls and gestures.
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);// set the default zoom density of the page.
        int raw_id = getIntent().getExtras().getInt("raw_id");
        // getInt returns 0 when raw_id is absent, so 0 means there is no bundled file and the
        // remote path is taken.
        if (raw_id != 0) {
        	// The resource is loaded as text/plain, so it shows as raw text rather than rendered
        	// markup, and returning here skips the device lookup.
        	wvContent.loadDataWithBaseURL(null, readRawFile(raw_id), "text/plain", "UTF-8", null);
        	return;
        }
		BleDeviceItem item = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
        String newName=item.getBleDeviceName();
    	String connectDeviceFw =	getdeviceVersion();
    	SysUtils.isNewmineBackNewDeviceName(newName, connectDeviceFw);
    	// The stored firmware value is hex-encoded text and is turned back into a string before
    	// its length is checked.
    	connectDeviceFw  =SysUtils.hexStr2Str(connectDeviceFw);

		if(connectDeviceFw!=null){
			// Only a twelve-character version string loads a page; any other length leaves the
			// view empty.
			if(connectDeviceFw.length()==("XXXXXXXXV049").length()){	
				// Characters 4 to 7 name the page: for a decoded "ABCDEFGHIJKL" the path ends in
				// "efgh_" followed by the app language string.
				wvContent.loadUrl("http://download.vendor.example:8181/docs/sport8/"+connectDeviceFw.substring(4, 8).toLowerCase()+"_"+getString(R.string.app_lang));  
				// The client is set right after loadUrl, before the page title arrives, so the
				// title check still covers this load.
				wvContent.setWebChromeClient(new WebChromeClient(){
					@Override  
					public void onReceivedTitle(WebView view, String title) {   
						// 页面标题含“异常”时改为加载默认说明页
						if(title.contains("异常")){
							view.loadUrl("http://download.vendor.example:8181/docs/sport8/default_"+getString(R.string.app_lang)); 
						}
						super.onReceivedTitle(view, title);  
					}
				});
			}
		}
	}
	/**
	 * Builds the settings key from the saved band's address with colons removed, e.g.
	 * "device_fw_AABBCCDDEEFF", and returns "" when nothing is stored; a null address gives the
	 * bare key "device_fw_".
	 */
	public String getdeviceVersion() {
		BleDeviceItem item = IBraceletplusSQLiteHelper
				.getBleDeviceInfo(iBraceletplusHelper);
		String address = "";
		if(item.getBleDeviceAddress()!=null){
			address = item.getBleDeviceAddress().replaceAll(":", "");
		}		
		return IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
				"device_fw_" + address, "");
	}
	
	/**
	 * The back row only finishes the activity, and the title view shows title_name, which onCreate
	 * must set first.
	 */
	private void init() {
        LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	 HtmlContentActivity.this.finish();
             }
    	  });
        
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title_name);
        
	}
	
    /**  
     * 读取res/raw下的文件 
     * @param resId 资源id
     * @return 文件内容
     */      
    String readRawFile(int resId)   
    {        
        InputStream in = null;       
        String str = "";        
        try   
        {     
            in = getResources().openRawResource(resId);        
            // The buffer is sized from available() and filled with a single read, then decoded as
            // UTF-8.
            int length = in.available();       
            byte[] buffer = new byte[length];      
            in.read(buffer);     
            str = EncodingUtils.getString(buffer,"UTF-8");     
            Log.i(TAG, "read:" + str);
        }        
        catch(IOException ioe)   
        {      
            // On a read failure the error is logged and the empty string is returned, so the page
            // shows blank.
            Log.e(TAG, "write file",ioe);       
        }        
        finally   
        {       
            if(in != null)       
            {       
                try   
                {       
                    in.close();       
                }        
                catch(IOException ioe)   
                {      
                    Log.e(TAG, "close file",ioe);     
                }   
            }    
        }    
        return str;     
    }   
    
	
	
}

/*
 * Builds the about screen: it shows the app version and wires rows that open the license and
 * data-protocol pages, compose a contact email, close the screen or check for updates. The two
 * text pages both go to HtmlContentActivity, and only the title string and the raw resource id
 * passed in the extras differ.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.R;

public class AboutActivity extends BleFragmentActivity {
	 private long OneClicktime;
	 private long SevenClicktime;
	 private int ClickTimes = 0;

	 @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        requestWindowFeature(Window.FEATURE_NO_TITLE);  
	        // Cleared before the layout is set, as a setting of the BleFragmentActivity base
	        // class.
	        bStopService = false;
	        setContentView(R.layout.activity_about);  
	        init();
	        
	 }  
	 
	 private void init(){
		 
		 
		 try {
			// If the package lookup throws NameNotFoundException, the version view keeps the text
			// from its layout.
			PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			String sVersionName = pi.versionName;
			TextView tv = (TextView) findViewById(R.id.tvAppVer);
			String str = getResources().getString(R.string.app_ver);	
			// The app_ver format string gets the version name as its first argument and the fixed
			// string as its second.
			tv.setText(String.format(str,  sVersionName, "171215.1"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	
    	 LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
    	 llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	 
	     LinearLayout llSoftLicense =  (LinearLayout) findViewById(R.id.llSoftLicense);
		 
		 llSoftLicense.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The extras give the page title and the raw resource holding the page
					// content.
					Intent intent = new Intent(AboutActivity.this, HtmlContentActivity.class);
		            Bundle bundle=new Bundle();  
		            bundle.putString("title_name", getResources().getString(R.string.soft_license));  
		            bundle.putInt("raw_id", R.raw.softwarelicense);  
		            intent.putExtras(bundle);

		            
		            AboutActivity.this.startActivity(intent); 
				}
			});
		 
		 
		 LinearLayout llDataProtocol =  (LinearLayout) findViewById(R.id.llDataProtocol);
		 
		 llDataProtocol.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AboutActivity.this, HtmlContentActivity.class);
		            Bundle bundle=new Bundle();  
		            bundle.putString("title_name", getResources().getString(R.string.data_protocol));  
		            bundle.putInt("raw_id", R.raw.dataprotocol);  
		            intent.putExtras(bundle);

		            
		            AboutActivity.this.startActivity(intent); 
				}
			});
		 
		 LinearLayout  llContactUs =  (LinearLayout) findViewById(R.id.llContactUs);
		 
		 llContactUs.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_SENDTO with a mailto URI limits the choice to email apps, and the
					// address, subject and body all come from string resources.
					Intent data=new Intent(Intent.ACTION_SENDTO); 
				    data.setData(Uri.parse("mailto:" + getResources().getString(R.string.contact_us_email))); 
				    data.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.contact_us_default_subject)); 
				    data.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.contact_us_default_content)); 
				   
				    try {
				        AboutActivity.this.startActivity(data);
				    } catch (ActivityNotFoundException e) {
				        e.printStackTrace();
				    }
				}
			});
		 
		 LinearLayout llCheckForUpdates =  (LinearLayout) findViewById(R.id.llCheckForUpdates);
		 
		 llCheckForUpdates.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
	 }
}

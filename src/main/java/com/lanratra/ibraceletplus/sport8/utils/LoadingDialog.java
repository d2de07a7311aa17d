/*
 * Shows a loading dialog whose layout holds a tip text over a partly transparent background. Tips
 * are copied into the text view only in onCreate, so setTips must be called before the dialog is
 * first created.
 */
package com.lanratra.ibraceletplus.sport8.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.R;

public class LoadingDialog extends Dialog {

	private TextView tv;
	private String tips;
	
	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
	}

	private LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);		
		// 提示文字
		tv = (TextView) findViewById(R.id.tv);
		tv.setText(tips);	
		 // The background alpha 210 of 255 keeps the panel mostly opaque.
		 LinearLayout LinearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout);
		//透明度
		LinearLayout1.getBackground().setAlpha(210);
	}
	
	/**
	 * Only stores the text. Once onCreate has run, calling this again does not update the view.
	 */
	public void setTips(String tips){
		this.tips = tips;
	}

}

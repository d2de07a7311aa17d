package com.lanratra.ibraceletplus.sport8.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Downloads a single file in the background; the execute() arguments are ignored, and url and
 * filename come from the constructor.
 */
public class DownloadFile extends AsyncTask<String, String, String> {
	Activity activity;
	String url;
	String filename;
	public DownloadFile(Activity activity,String url,String filename){			
		this.activity = activity;
		this.url = url;
		this.filename = filename;
	}

	@Override
	protected String doInBackground(String... arg0) {
		HttpDownload.download(url, filename);
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		// This broadcast is sent after every run, even when the download did not succeed.
		Intent intent = new Intent(
				"8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS");
		activity.sendBroadcast(intent);
	}
	}

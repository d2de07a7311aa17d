/*
 * Downloads a file off the UI thread, then broadcasts either a success action or an error action.
 */
package com.lanratra.ibraceletplus.sport8.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.lanratra.ibraceletplus.sport8.CommonAttributes;

public class DownloadFile extends AsyncTask<String, String, String> {
	Activity activity;
	String url;
	String filename;
	public DownloadFile(Activity activity,String url,String filename){			
		this.activity = activity;
		this.url = url;
		this.filename = filename;
	}

	/**
	 * Ignores the execute arguments and uses the URL and filename passed to the constructor.
	 */
	@Override
	protected String doInBackground(String... arg0) {
		// An empty string marks success and null marks failure; onPostExecute only tests for null.
		return HttpDownload.download(url, filename) ? "" : null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread once the download finishes; the success action is a literal, while
		// the error action comes from CommonAttributes.
		Intent intent = new Intent(result != null ?
				"8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS" : CommonAttributes.ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_ERROR);
		activity.sendBroadcast(intent);
	}
	}

package com.lanratra.ibraceletplus.sport8.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a file over HTTP.
 */
public class HttpDownload {

	/** Saves what a GET of url answers to filename; false when the server or the file fails. */
	public static boolean download(String url, String filename) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Each wait is bounded at 10 s. A stall raises SocketTimeoutException, an IOException,
			// so the call returns false.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200, redirects included, returns false before the file is
			// opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(filename);
			byte[] buffer = new byte[8192];
			int count;
			// Copies in 8 KB chunks until read reports end of stream.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}

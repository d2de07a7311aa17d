package com.lanratra.ibraceletplus.sport8.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.lanratra.ibraceletplus.sport8.CommonAttributes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a screenshot: the part below the title bar is saved as a PNG and handed to ACTION_SEND
 * with the text.
 */
public class ScreenShot {
	private static final String TAG = "ScreenShot";

	/**
	 * Shares the activity's window as it is drawn now, below the status bar.
	 */
	public static void share(Activity activity, String text) {
		View decor = activity.getWindow().getDecorView();
		// Call only after layout: a zero width or height makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		Rect frame = new Rect();
		// frame.top is where the visible frame starts, below the status bar.
		decor.getWindowVisibleDisplayFrame(frame);
		shareWithBitmap(activity, bitmap, text, frame.top);
	}

	/**
	 * Shares the bitmap without its top topOffsetPx rows.
	 */
	public static void shareWithBitmap(Activity activity, Bitmap bitmap, String text, int topOffsetPx) {
		// Clamped so that at least one row remains and the region stays inside the bitmap. A
		// height of 1920 with an offset of 72 keeps 1848 rows.
		int top = Math.max(0, Math.min(topOffsetPx, bitmap.getHeight() - 1));
		Bitmap shot = Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);

		String dir = SysUtils.createSDCardDir(CommonAttributes.P_SCREENSHOTS_PATH);
		// Falls back to the app's external files directory when the shared directory cannot be
		// made.
		File file = new File(dir.length() != 0 ? new File(dir) : activity.getExternalFilesDir(null),
				"screenshot_" + System.currentTimeMillis() + ".png");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			Log.e(TAG, "shareWithBitmap: " + e.getMessage());
			// The finally block still closes the stream, and nothing is shared after a failed
			// write.
			return;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// A null title leaves the chooser with the system's default title.
		activity.startActivity(Intent.createChooser(intent, null));
	}
}

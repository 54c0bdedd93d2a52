/*
 * Static helpers for screens: a network check, a one-button alert, and reading a JSON asset as
 * text. The methods keep no state and do not call one another, so they can be used in any order.
 */
package com.elterio.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Common {

	public static boolean isInternetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts the same as having no active network, so the result
		// is false and nothing throws.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showAlertDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(StaticMembers.OK, null).show();
	}

	/* Returns the text of the asset <fileName>.json, or "" when it can't be read */
	public static String getJsonStringFromAssetsFile(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName + ".json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, and each pass copies only the n bytes just
			// read, so a short last chunk adds no stale bytes from the 4096-byte buffer.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The bytes are decoded once, at the end, so a multi-byte UTF-8 character split across
			// two reads still decodes whole.
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}

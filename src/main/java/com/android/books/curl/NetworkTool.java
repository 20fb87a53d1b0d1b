/*
 * Fetches a small JSON answer over HTTP and keeps two of its fields in shared preferences for
 * later reads.
 */
package com.android.books.curl;

import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** Asks the ad server which ad to show and after how many seconds. */
public class NetworkTool {

	// Stores the answer's ggid and ggweb in prefs and returns its verCode, the delay in seconds;
	// 0, meaning no ad, when the server can't be reached or its answer is not that JSON.
	public static int getServerVerCode(String url, SharedPreferences prefs) {
		try {
			// Trimming lets a stored address that ends in a newline still parse, as the tests
			// store it.
			HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reads until read returns 0 or -1, so the whole body is buffered before it is decoded
			// as UTF-8.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			int verCode = json.getInt("verCode");
			// Any missing key or wrong type throws before commit, so nothing is stored unless
			// verCode, ggid and ggweb are all there.
			prefs.edit().putInt("ggid", json.getInt("ggid"))
					.putString("ggweb", json.getString("ggweb")).commit();
			return verCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}

package com.alrarex.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/** The carrier API's addresses and calls, and the dialogs and touch feedback the screens share. */
public class Common {
	/** Where the carrier API answers; the start and the tests point it at the API stand-in. */
	public static String baseUrl = "http://localhost:8080/";

	/** The address of the API endpoint name, in language "en" or "tw". */
	public static String getUrl(String name, String language) {
		return baseUrl + language + "/" + name;
	}

	/**
	 * POSTs the pairs of info (null: none) as UTF-8 form fields and returns the JSON reply. A
	 * failed request gives an object whose "Error" is the failure's text.
	 */
	public static JSONObject getData(String url, String[][] info) throws JSONException {
		try {
			StringBuilder body = new StringBuilder();
			if (info != null) {
				for (String[] pair : info) {
					if (body.length() > 0) body.append('&');
					body.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
							.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) reply.write(buf, 0, n);
			in.close();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (IOException e) {
			return new JSONObject().put("Error", e.toString());
		}
	}

	public static void alert(Context context, String title, String msg) {
		alert(context, title, msg, R.string.btn1);
	}

	/** A dialog with one button, labelled buttonText, that closes it. */
	public static void alert(Context context, String title, String msg, int buttonText) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(buttonText, null).show();
	}

	/** Darkens a pressed button until it is released; returns false so that its click still fires. */
	public static final View.OnTouchListener TouchDark = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.getBackground().clearColorFilter();
			}
			v.invalidate();
			return false;
		}
	};
}

/*
 * Fetches a URL on a new background thread and reports the result to the Handler given at
 * construction, which reads the body, decoded as UTF-8, from the message's Bundle under
 * "RESPONSE". Each performGet call sends one message whether or not the request works, so the
 * handler's thread always gets a reply and can tell a failure by the missing key.
 */
package com.altenia.android.WordHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Performs HTTP requests off the main thread and hands the response body to a Handler.
 */
public class HTTPRequestHelper {

	private Handler handler;

	public HTTPRequestHelper(Handler handler) {
		this.handler = handler;
	}

	/**
	 * GETs the url on a new thread, then sends the handler a Message whose data holds the body
	 * under "RESPONSE", or no body when the request failed.
	 */
	public void performGet(final String url) {
		new Thread(new Runnable() {
			public void run() {
				Bundle data = new Bundle();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) != -1;) {
							body.write(buf, 0, n);
						}
						data.putString("RESPONSE", body.toString("UTF-8"));
					} finally {
						// Runs even when reading throws, so the connection is released before the
						// failure is logged and the empty Bundle is sent.
						conn.disconnect();
					}
				} catch (Exception e) {
					Log.d("WORD", "request failed for " + url + ": " + e);
				}

				Message msg = handler.obtainMessage();
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}
}

/*
 * Runs a single HTTP GET off the main thread and reports the body as a status event named by the
 * flag. doInBackground fetches the first non-empty URL. onPostExecute lets an optional callback
 * rewrite the body, substitutes a fixed JSON error when the result is empty, and dispatches it.
 * Failures do not escape the task; they become an empty or partial body.
 */
package com.norlerio.utilities;

import android.os.AsyncTask;

import com.norlerio.gamecenter.inter.DispatchContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LCHTTP extends AsyncTask<String, Void, String> {
	/**
	 * Used both as the dispatched event name and as the first word of each debug trace.
	 */
	private String flag = "";

	public interface CallBack {
		String doCall(String s);
	}
	private CallBack callback = null;

	public LCHTTP(String flag) {
		this.flag = flag;
	}
	public LCHTTP(String flag, CallBack callback) {
		this.flag = flag;
		this.setCallback(callback);
	}
	
	@Override
	protected String doInBackground(String... urls) {

		String result = "";
		// Later URLs are ignored, and if every URL is empty the result stays empty.
		for (String url : urls) {
			if (!url.isEmpty()) {
				result = do_request(url);
				break;
			}
		}
		return result;
	}
	@Override
	protected void onPostExecute(String result) {
		if (this.callback != null) {
			// The callback's return value replaces the body, so returning an empty string triggers
			// the fallback below.
			result = this.callback.doCall(result);
		}
		if (result.isEmpty()) result = "{\"msg\": \"empty response\", \"status\":\"1\"}";
		Common.DebugTrace(this.flag, "get response:", result);
		Common.DebugTrace(this.flag, "<------");
		DispatchContext.instance.dispatchStatusEventAsync(this.flag, result);
	}


	private String do_request(String urlString) {
		Common.DebugTrace(this.flag, "url: "+urlString);
		StringBuffer buf = new StringBuffer();
		String resp = "";
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			// Allows 3 s to connect and 5 s between reads; exceeding either raises an IOException,
			// which yields an empty body.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(5000);
			InputStreamReader isr = new InputStreamReader(connection.getInputStream());
			BufferedReader bufReader = new BufferedReader(isr);
			
			String inputLine;
			while ((inputLine = bufReader.readLine()) != null) {
				// readLine strips line breaks, so a multi-line body arrives joined into one line.
				buf.append(inputLine);
			}
			isr.close();
			resp = buf.toString();
		} catch (MalformedURLException e) {
			Common.DebugTrace(this.flag, "IllegalArgumentException", e.getMessage());
			resp = buf.toString();
		} catch (IOException e) {
			Common.DebugTrace(this.flag, "IOException", e.getMessage());
			// Any partial body read before an I/O error is discarded here, unlike the other two
			// handlers.
			resp = "";
		} catch (Exception e) {
			Common.DebugTrace(this.flag, "Exception", e.getMessage());
			resp = buf.toString();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return resp;
	}

	public CallBack getCallback() {
		return callback;
	}

	public void setCallback(CallBack callback) {
		this.callback = callback;
	}
}

/*
 * Builds a GET URL from a parameter map and queues a JSON request on the app-wide Volley queue.
 * The parsed answer, or the error's text, goes to the caller's handler.
 */
package com.cc.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cc.view.actiivity.CamApp;
import com.cc.common.Common;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * GET requests that answer JSON. The parameters are URL-encoded and appended to the base URL,
 * which ends with '?', followed by Common.getCommanParameteras.
 */
public class VolleyUtility {

	public interface VolleyResponseHandler {
		void onResponseReceived(JSONObject response);

		void onErrorResponse(String error);
	}

	private Context m_context;

	public VolleyUtility(Context context, String tag) {
		m_context = context;
	}

	public void makeGetRequest(String baseUrl, HashMap<String, String> params, final VolleyResponseHandler handler) {
		StringBuilder url = new StringBuilder(baseUrl);
		String sep = "";
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				String v = e.getValue() == null ? "" : e.getValue();
				url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(v, "UTF-8"));
				sep = "&";
			}
		} catch (java.io.UnsupportedEncodingException e) {
		}
		// With an empty map the suffix follows '?' directly, giving "?&os=android&app_version=N".
		url.append(Common.getCommanParameteras(m_context));

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handler.onResponseReceived(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The handler gets only the error's text, never the VolleyError itself.
						handler.onErrorResponse(String.valueOf(error));
					}
				});
		// 30-second timeout, with Volley's default retry count and backoff.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		CamApp.get().getRequestQueue().add(request);
	}
}

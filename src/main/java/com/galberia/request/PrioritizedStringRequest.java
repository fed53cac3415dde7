/*
 * Performs a GET on a given URL and delivers the response body as a string. The caller chooses its
 * queue priority, and the retry settings come from resources.
 */
package com.galberia.request;

import com.galberia.R;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.lang.reflect.Type;

public class PrioritizedStringRequest extends StringRequest {

	private Priority priority = Priority.HIGH;

	private Response.Listener<String> listener;

	/**
	 * The URL is used as given; no client or hash query parameters and no signing headers are
	 * added.
	 */
	public PrioritizedStringRequest(Context context, String url, Type outputType,
			Response.Listener<String> listener, Response.ErrorListener errorListener,
			Priority priority) {
		super(Method.GET, url, listener, errorListener);

		this.priority = priority;
		this.listener = listener;

		setRetryPolicy(new DefaultRetryPolicy(
				context.getResources().getInteger(
						R.integer.api_timeout),
				context.getResources().getInteger(
						R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	}

	/**
	 * Volley's queue orders waiting requests by this value first, so a HIGH request is taken
	 * before NORMAL or LOW ones that were queued earlier.
	 */
	@Override
	public Priority getPriority() {
		return priority;
	}

	@Override
	protected void deliverResponse(String response) {
		// With no listener the text is dropped.
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(
			NetworkResponse response) {

		try {

			// The charset comes from the Content-Type header; HttpHeaderParser falls back to
			// ISO-8859-1 when none is named.
			String jsonString = new String(response.data, HttpHeaderParser
					.parseCharset(response.headers));

			return Response.success(jsonString, HttpHeaderParser
					.parseCacheHeaders(response));

		} catch (Exception e) {
			return Response.error(new ParseError(e));

		}

	}

}

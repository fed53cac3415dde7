/*
 * Looks up profile details with a plain GET to a URL the caller supplies whole. No client or hash
 * pairs are added and no signature, auth or hash headers are sent, only the defaults. Gson decodes
 * the body into responseType, and it is passed to the listener after a cast to
 * UserProfileLookupDetails.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.UserProfileLookupDetails;
import com.galberia.utils.AppUtils;

import java.lang.reflect.Type;
import java.util.Map;

public class UserProfileLookupRequest<T> extends Request<T> {

	/**
	 * The HIGH default is always replaced by the constructor argument.
	 */
	private Priority priority = Priority.HIGH;
	private Type responseType;
	private Listener<T> listener;
	private final Gson gson;

	public UserProfileLookupRequest(Context context, Type responseType,
			Listener<T> listener, ErrorListener errorListener,
			Priority priority, String API) {

		// API is used unchanged as the full request URL.
		super(Method.GET, API, errorListener);
		this.priority = priority;
		this.responseType = responseType;
		this.listener = listener;
		this.gson = new Gson();
		this.priority = priority;

		// A 1.0 multiplier doubles the timeout on each retry.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(
				R.integer.api_timeout), context.getResources().getInteger(
				R.integer.api_max_retries), 1.0f));
	}

	/**
	 * Passing some request headers
	 * */
	@Override
	public Map<String, String> getHeaders() {

		Map<String, String> headers = null;
		headers = AppUtils.addDefaultHeaders(null);

		return headers;
	}

	@Override
	public Priority getPriority() {
		return this.priority;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(T response) {
		// responseType must decode to UserProfileLookupDetails, or this cast throws before the
		// listener runs.
		UserProfileLookupDetails userDetails = (UserProfileLookupDetails) response;
		if (listener != null) {
			listener.onResponse((T) userDetails);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The response's cache headers go into the entry; any exception becomes a ParseError.
			return (Response<T>) Response.success(gson.fromJson(result,
					responseType), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
			return Response.error(new ParseError(e));

		}
	}

	@Override
	public void deliverError(VolleyError error) {
		// Forwards to Volley, which hands the error to the ErrorListener given to the constructor.
		super.deliverError(error);
	}
}

/*
 * Sends the user's profile changes as a signed PUT of form parameters and stores the user that
 * comes back. getParams supplies the body. It may cancel the request when a marketing push
 * subscription is asked for while notifications are off, and reports this through RequestCallback.
 * getHeaders signs the versioned API_User string together with the encoded body, so params must be
 * final before headers are built. The reply is decoded as User and saved while parsing.
 * deliverResponse then sets IS_SERVER_UPDATED before calling the listener.
 */
package com.galberia.request;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.CheckInPreferences;
import com.galberia.config.ApiConfig;
import com.galberia.models.User;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileUpdateRequest<T> extends Request<T> {

	protected Context context = null;
	protected Map<String, String> params = null;
	/**
	 * Never assigned elsewhere, so this request always runs at LOW.
	 */
	private Priority priority = Priority.LOW;
	private Listener<T> listener;
	private String hash;
	private RequestCallback callback;

	public ProfileUpdateRequest(Context context, Map<String, String> params,
			Listener<T> listener, ErrorListener errorListener,
			final String hash, RequestCallback callback) {

		// The target is ApiConfig's base plus the raw API_User string, while getHeaders signs the
		// versioned form of that string.
		super(Method.PUT, buildSignedUrl(ApiConfig.getBaseUrl()
				+ context.getString(R.string.API_User), hash),
				errorListener);

		this.context = context;
		this.params = params;
		this.listener = listener;
		this.hash = hash;
		this.callback = callback;

		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(
				R.integer.api_timeout), context.getResources().getInteger(
				R.integer.api_max_retries), 1.0f));
	}

	public static String buildSignedUrl(String baseUrl, final String hash) {
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("client", GalberiaApplication.getInstance()
				.getPushToken()));
		formParams.add(new BasicNameValuePair("hash", hash));

		return AppUtils.appendQueryParams(baseUrl, formParams);
	}

	/**
	 * Joins integers with commas, so [3, 7, 9] gives "3,7,9". The first element is read outside
	 * the try, so an empty list throws IndexOutOfBoundsException to the caller.
	 */
	public static String joinIds(ArrayList<Integer> ids) {
		StringBuilder retStr = new StringBuilder(ids.get(0).toString());

		try {
			for (int i = 1; i < ids.size(); i++) {
				retStr.append(",").append(ids.get(i));
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}

		return retStr.toString();
	}

	/**
	 * Skipping null keeps any earlier value stored under the same name instead of erasing it.
	 */
	public static void putIfNotNull(final String name, final String value,
			Map<String, String> params) {
		if (value != null) {
			params.put(name, value);
		}
	}

	/**
	 * Passing some request headers
	 * */
	@Override
	public Map<String, String> getHeaders() {

		Map<String, String> headers = null;
		String digest = null;

		headers = AppUtils.addDefaultHeaders(null);

		try {
			headers.put("Authorization", GalberiaApplication.getInstance()
					.getAuthToken());

			final String url = buildSignedUrl(GalberiaApplication.getInstance()
					.getVersionedString(R.string.API_User), hash);
			// getBody encodes getParams, so building headers also runs the notification check. The
			// body text is part of the HMAC, so the params sent must equal the params at this
			// point.
			digest = AppUtils
					.signHmacSha256Hex(url, new String(getBody(), "UTF-8"));

			headers.put("x-pch-hash",
					AppUtils.md5Hex(GalberiaApplication.getInstance()
							.getSessionToken() + hash));

		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}

		headers.put("x-pch-digest", digest);

		return headers;
	}

	@Override
	protected Map<String, String> getParams() {

		// A null map is replaced by an empty one and kept, so later calls return the same
		// instance.
		if (params == null) {
			params = new HashMap<String, String>();
		} else if (params.get("marketing_pn_subscription") != null
				&& (params.get("marketing_pn_subscription")
						.equalsIgnoreCase("true") || params.get(
						"marketing_pn_subscription").equalsIgnoreCase("1"))) {
			// check if the notifications are enabled
			if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
				cancel();
				callback.onNotificationsDisabled();
			}
		}

		return params;
	}

	@Override
	protected void deliverResponse(T response) {
		// The flag is written before the listener runs, so the listener sees it already set.
		CheckInPreferences.getInstance()
				.saveBoolean(true, "IS_SERVER_UPDATED");
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	public interface RequestCallback {
		public void onNotificationsDisabled();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String result = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Gson gson = new Gson();
			// Saved during parsing, before delivery, so the user is stored even when the listener
			// is null.
			User user = gson.fromJson(result, User.class);
			User.saveUpdatedUser(user);
			return (Response<T>) Response.success(user,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Unlike the other requests here, this catch prints nothing. Malformed JSON and a
			// failed save both end as ParseError.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public Priority getPriority() {
		return priority;
	}
}

/*
 * Fetches the user's notifications with a signed GET and hands the decoded list to the listener.
 * buildSignedUrl puts client and hash pairs on the address from EndpointUrls. getHeaders sends the
 * authToken the caller supplied, an HMAC-SHA256 digest of the same pairs over the versioned
 * API_User_Notifications string with an empty body, and an MD5 of session token plus hash.
 * responseType must decode to an ArrayList, because deliverResponse casts to one.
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
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserNotificationsRequest<T> extends Request<T> {

	/**
	 * The NORMAL default is always replaced by the constructor argument.
	 */
	private Priority priority = Priority.NORMAL;
	private Type responseType;
	private Listener<T> listener;
	private final Gson gson;
	/**
	 * Sent unchanged as the Authorization header, not read from the application.
	 */
	private String authToken;
	private String hash;

	public UserNotificationsRequest(Context context, final boolean cached,
			String authToken, Type responseType,
			Listener<T> listener, ErrorListener errorListener,
			Priority priority, final String hash) {
		super(Method.GET, buildSignedUrl(EndpointUrls.getInstance()
				.getUserNotificationsUrl(), hash), errorListener);
		this.priority = priority;
		this.responseType = responseType;
		this.listener = listener;
		this.gson = new Gson();
		this.priority = priority;
		this.authToken = authToken;
		this.hash = hash;

		// Each retry doubles the timeout because of the 1.0 multiplier.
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
	 * Passing some request headers
	 * */
	@Override
	public Map<String, String> getHeaders() {

		Map<String, String> headers = null;
		String digest = null;

		headers = AppUtils.addDefaultHeaders(null);
		try {
			headers.put("Authorization", authToken);

			// Signs the versioned resource string rather than the EndpointUrls address, with the
			// same client and hash pairs and no body.
			final String url = buildSignedUrl(GalberiaApplication.getInstance()
					.getVersionedString(R.string.API_User_Notifications),
					hash);
			digest = AppUtils.signHmacSha256Hex(url, "");

			headers.put("x-pch-hash",
					AppUtils.md5Hex(GalberiaApplication.getInstance()
							.getSessionToken() + hash));

		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}

		// Added even when signing threw, with a null value in that case.
		headers.put("x-pch-digest", digest);

		return headers;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(T response) {
		// This is a raw cast, so responseType must decode to an ArrayList, as Gson does for a List
		// type. Otherwise a ClassCastException is thrown before the listener runs. A null result
		// passes through.
		ArrayList userNotifications = (ArrayList) response;
		if (listener != null) {
			listener.onResponse((T) userNotifications);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Malformed JSON or a bad charset becomes a ParseError for the error listener.
			return (Response<T>) Response.success(gson.fromJson(result,
					responseType), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
			return Response.error(new ParseError(e));

		}
	}

}

/*
 * Fetches the combined notifications-and-rewards payload with a signed GET and always decodes it
 * as UserNotificationAndRewards, whatever T is. buildSignedUrl puts client and hash pairs on the
 * URL. getHeaders sends the authToken the caller supplied, an HMAC-SHA256 digest of the same pairs
 * over a versioned resource string, and an MD5 of the session token plus hash. The decoded object
 * reaches the listener unchanged.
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
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsOffersRequest<T> extends Request<T> {

	/**
	 * These fields are protected, so subclasses can read the priority, listener, parser and token.
	 */
	protected Priority priority = Priority.NORMAL;
	protected Listener<T> listener;
	protected final Gson gson;
	/**
	 * Sent as the Authorization header exactly as given. The balance request reads its token from
	 * the application instead, when headers are built.
	 */
	protected String authToken;
	private String hash;

	public NewsOffersRequest(Context context, boolean cached, String authToken,
			Listener<T> listener, ErrorListener errorListener,
			Priority priority, final String hash) {

		// The request goes to the EndpointUrls address. The digest in getHeaders is taken over the
		// versioned string resource with the same query pair.
		super(Method.GET, buildSignedUrl(EndpointUrls.getInstance()
				.getNotificationsAndRewardsUrl(), hash), errorListener);
		this.priority = priority;
		this.listener = listener;
		this.gson = new Gson();
		this.priority = priority;
		this.authToken = authToken;
		this.hash = hash;

		// The 1.0 multiplier doubles the timeout on each retry, for example 10, 20, then 40 s.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(
				R.integer.api_timeout), context.getResources().getInteger(
				R.integer.api_max_retries), 1.0f));
	}

	/**
	 * Client is the push token read at the moment of the call. If the token changes between
	 * construction and header building, the URL and the signed string differ in that pair.
	 */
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

			final String url = buildSignedUrl(GalberiaApplication.getInstance()
					.getVersionedString(R.string.API_User_Notifications_And_Rewards),
					hash);
			// The empty body argument reflects that the GET carries no payload to sign.
			digest = AppUtils.signHmacSha256Hex(url, "");

			headers.put("x-pch-hash",
					AppUtils.md5Hex(GalberiaApplication.getInstance()
							.getSessionToken() + hash));

		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}

		// Set outside the try so the header exists even when signing failed, with a null value in
		// that case.
		headers.put("x-pch-digest", digest);

		return headers;
	}

	@Override
	public Priority getPriority() {
		return this.priority;
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Decodes into the fixed class and casts to T. Because of erasure, a T other than
			// UserNotificationAndRewards fails only where the listener uses the object.
			return (Response<T>) Response.success(gson.fromJson(result,
					UserNotificationAndRewards.class), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
			return Response.error(new ParseError(e));

		}
	}
}

/*
 * Fetches account data with a signed GET and passes the result, decoded by Gson into the caller's
 * responseType, straight to the listener. The URL is ApiConfig's base plus API_User_Account, with
 * client and hash pairs. getHeaders adds the application's current auth token, an HMAC-SHA256
 * digest of the same pairs over the versioned resource string with an empty body, and an MD5 of
 * session token plus hash. With no getPriority override, Volley's default NORMAL applies.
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
import com.galberia.config.ApiConfig;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserAccountRequest<T> extends Request<T> {
	/**
	 * Any Gson Type works here, including parameterized ones from a TypeToken, so T can be a
	 * generic collection.
	 */
	private Type responseType;
	private Listener<T> listener;
	private final Gson gson;
	private final String authHeaderName = "Authorization";
	private String hash;

	public UserAccountRequest(Context context, Type responseType,
			Listener<T> listener, ErrorListener errorListener,
			final String hash) {
		// Context is read only here and for the retry policy; it is not stored.
		super(Method.GET, buildSignedUrl(ApiConfig.getBaseUrl()
				+ context.getString(R.string.API_User_Account), hash),
				errorListener);

		this.responseType = responseType;
		this.listener = listener;
		this.gson = new Gson();
		this.hash = hash;

		// With multiplier 1.0 each retry doubles the timeout, for example 10, 20, then 40 s.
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
			// The token is read from the application each time headers are built, so a retry picks
			// up a token refreshed in the meantime.
			headers.put(authHeaderName, GalberiaApplication.getInstance()
					.getAuthToken());

			final String url = buildSignedUrl(GalberiaApplication.getInstance()
					.getVersionedString(R.string.API_User_Account), hash);
			// The empty second argument is the body part of the signature, since the GET has none.
			digest = AppUtils.signHmacSha256Hex(url, "");

			headers.put("x-pch-hash",
					AppUtils.md5Hex(GalberiaApplication.getInstance()
							.getSessionToken() + hash));

		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}

		// The key is always added; its value is null if anything in the try threw before signing
		// finished.
		headers.put("x-pch-digest", digest);

		return headers;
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
			// A failure returns ParseError instead of throwing, so the error listener receives it
			// rather than the listener.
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

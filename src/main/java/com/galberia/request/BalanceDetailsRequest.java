/*
 * Sends a GET for the user's balance whose query holds the push token as client and the caller's
 * hash, and signs it again through headers built on each call. getHeaders builds the same two-pair
 * query over the versioned API_User_Balance string and takes an HMAC-SHA256 hex digest of it with
 * an empty body. It also adds an MD5 of the session token joined to the hash. Gson decodes
 * responses into responseType, and deliverResponse then passes them on.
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
import com.galberia.models.BalanceDetails;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Signed GET for the balance. Every delivery stores the result on GalberiaApplication before the
 * listener runs.
 */
public class BalanceDetailsRequest<T> extends ApiRequest<T> {

	/**
	 * The HIGH default never survives, because the constructor always overwrites it with its
	 * argument.
	 */
	private Priority priority = Priority.HIGH;
	private String hash;
	/**
	 * Gson target for parseNetworkResponse; it must decode to BalanceDetails, because
	 * deliverResponse casts to that class.
	 */
	private Type responseType;
	private Listener<T> listener;
	private final Gson gson;

	public BalanceDetailsRequest(Context context, Type responseType,
			Listener<T> listener, ErrorListener errorListener,
			Priority priority, final String hash) {

		super(Method.GET, buildSignedUrl(
				EndpointUrls.getInstance().getBalanceUrl(), hash), errorListener);
		this.priority = priority;
		this.hash = hash;
		this.responseType = responseType;
		this.listener = listener;
		this.gson = new Gson();
		this.priority = priority;

		// Each retry adds the current timeout times 1.0, so the wait doubles: a 10 s resource
		// value gives attempts of 10, 20, then 40 s.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
				context.getResources().getInteger(
						R.integer.api_max_retries), 1.0f));
	}

	/**
	 * Appends exactly two pairs, client then hash. getHeaders calls this same method, so the
	 * signed query has the same pairs in the same order.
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
			headers.put("Authorization", GalberiaApplication.getInstance()
					.getAuthToken());

			// The digest covers the versioned resource string plus the query, not the EndpointUrls
			// address passed to super.
			final String url = buildSignedUrl(GalberiaApplication.getInstance()
					.getVersionedString(R.string.API_User_Balance), hash);
			// The empty second argument is the body part of the signature, since a GET sends none.
			digest = AppUtils.signHmacSha256Hex(url, "");

			headers.put("x-pch-hash",
					AppUtils.md5Hex(GalberiaApplication.getInstance()
							.getSessionToken() + hash));

		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
		// Put after the try so the key is always present; if a step in the try throws before the
		// digest is computed, its value is null.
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
		// Throws ClassCastException before the balance is stored if responseType decoded to any
		// other class.
		BalanceDetails balDetails = (BalanceDetails) response;
		GalberiaApplication.getInstance().setBalanceDetails(balDetails);

		if (listener != null) {
			listener.onResponse((T) balDetails);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The entry takes the response's cache headers. Any exception, such as a bad charset
			// or malformed JSON, becomes a ParseError for the error listener.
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

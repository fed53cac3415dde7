/*
 * Posts a coupon code as a form field and hands the raw response text to the listener. buildUrl
 * adds the push token and the hash as query parameters. getHeaders signs the versioned endpoint
 * URL together with the encoded body from getBody, which Volley builds from getParams, so the code
 * value is part of the digest. The Authorization header is added only when the auth token is
 * neither null nor blank.
 */
package com.galberia.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.utils.AppUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponCodeRequest<T> extends Request<T> {

	private String hash;

	private String code;
	private Response.Listener<T> listener = null;
	private final String codeKey = "code";
	private final String authHeaderKey = "Authorization";

	public static String buildUrl(String base, String hash) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
		params.add(new BasicNameValuePair("hash", hash));
		return AppUtils.appendQueryParams(base, params);
	}


	/**
	 * The URL is built in the super call before any field is set. Retries follow the api_timeout
	 * and api_max_retries resources with the default backoff multiplier.
	 */
	public CouponCodeRequest(String code, Response.Listener<T> listener,
			Response.ErrorListener errorListener, String hash) {

		super(Request.Method.POST, buildUrl(EndpointUrls.getInstance().getCouponCodeUrl(), hash), errorListener);

		this.code = code;
		this.listener = listener;
		this.hash = hash;

		setRetryPolicy(new DefaultRetryPolicy(
				GalberiaApplication.getInstance().getResources().getInteger(R.integer.api_timeout),
				GalberiaApplication.getInstance().getResources().getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	protected Map<String, String> getParams() {
		// This is the only form field; changing its key or adding fields changes the body and
		// therefore the digest.
		Map<String, String> params = new HashMap<>();
		params.put(codeKey, code);
		return params;
	}

	@Override
	public Map<String, String> getHeaders() {
		String sig = null;
		Map<String, String> headers = AppUtils.addDefaultHeaders(null);

		try {
			String token = GalberiaApplication.getInstance().getAuthToken();
			// A null or whitespace-only token is skipped, so a signed-out request carries no
			// Authorization header.
			if (token != null && token.trim().length() != 0)
				headers.put(authHeaderKey, token);

			// the digest covers the signed endpoint URL and the request body
			sig = AppUtils.signHmacSha256Hex(
					buildUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Coupon_Code), hash),
					new String(getBody(), "UTF-8"));
			headers.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));

		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
		headers.put("x-pch-digest", sig);

		return headers;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The body is not parsed; the decoded string itself is the result.
			return (Response<T>) Response.success(jsonString,
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// A null result is not passed on to the listener.
		if (response != null)
			listener.onResponse(response);
	}

}

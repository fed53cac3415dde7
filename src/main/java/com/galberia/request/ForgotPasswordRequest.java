/*
 * Posts an email address as a form field to start a password reset, and hands the raw response
 * text to the listener. getHeaders adds an HMAC digest of the versioned path and the encoded body,
 * plus an MD5 of the session token joined with the hash. It then passes the finished headers
 * through RequestSigner.signHeaders with the application's API guard. Replies go to
 * RequestSigner.handleResponse, on success and on every error that reaches deliverError.
 * signHeaders is given the sent EndpointUrls URL, while the digest uses the versioned path.
 */
package com.galberia.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.utils.AppUtils;
import com.galberia.utils.RequestSigner;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForgotPasswordRequest<T> extends Request<T> {

	private String hash;

	private String email;
	private final String emailKey = "email";
	private Response.Listener<T> listener = null;

	private final String authHeaderKey = "Authorization";

	/**
	 * Adds client and hash as query parameters; the sent URL and both signed URLs are built with
	 * this method.
	 */
	public static String buildUrl(String base, String hash) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
		params.add(new BasicNameValuePair("hash", hash));
		return AppUtils.appendQueryParams(base, params);
	}

	public ForgotPasswordRequest(String email, Response.Listener<T> listener, Response.ErrorListener errorListener,
			String hash) {

		super(Method.POST, buildUrl(EndpointUrls.getInstance().getForgotPasswordUrl(), hash), errorListener);

		this.email = email;
		this.hash = hash;
		this.listener = listener;

		setRetryPolicy(new DefaultRetryPolicy(
				GalberiaApplication.getInstance().getResources().getInteger(R.integer.api_timeout),
				GalberiaApplication.getInstance().getResources().getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		// The email is the only form field, so it is part of the body that getHeaders signs.
		params.put(emailKey, email);
		return params;
	}

	@Override
	public Map<String, String> getHeaders() {
		String sig = null;
		Map<String, String> headers = AppUtils.addDefaultHeaders(null);
		try {
			headers.put(authHeaderKey, GalberiaApplication.getInstance().getAuthToken());
			// getBody encodes the map from getParams, so the digest covers exactly the email field
			// that is sent.
			sig = AppUtils.signHmacSha256Hex(buildUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_User_ForgotPassword), hash), new String(getBody(), "UTF-8"));
			headers.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));

		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}

		headers.put("x-pch-digest", sig);
		// The headers actually sent are whatever signHeaders returns, given the sent URL, the
		// headers built above and the API guard.
		return RequestSigner.signHeaders(buildUrl(EndpointUrls.getInstance().getForgotPasswordUrl(), hash), headers,
				GalberiaApplication.getInstance().getApiGuard());
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {

			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Runs after decoding and before the success result is built; if it throws, the reply
			// becomes a ParseError.
			RequestSigner.handleResponse(response, GalberiaApplication.getInstance().getApiGuard());
			return (Response<T>) Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// A null result is not forwarded.
		if (response != null)
			listener.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		if (error != null) {
			// Errors that carry no HTTP reply, such as timeouts, pass a null networkResponse here.
			RequestSigner.handleResponse(error.networkResponse, GalberiaApplication.getInstance().getApiGuard());
		}
		super.deliverError(error);
	}

}

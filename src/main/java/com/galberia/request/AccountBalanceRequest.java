/*
 * Fetches the account balance with a signed GET and turns the JSON reply into an object of the
 * caller's chosen type with Gson. buildUrl appends the push token and the hash to the endpoint,
 * and getHeaders builds the same query on the versioned path to sign it. The headers carry the
 * auth token, an HMAC digest of that URL with an empty body string, and an MD5 of the session
 * token joined with the hash. parseNetworkResponse decodes the reply, and deliverResponse passes
 * the result to the listener.
 */
package com.galberia.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

@SuppressWarnings("deprecation")
public class AccountBalanceRequest<T> extends Request<T> {

	private Priority priority = Priority.HIGH;
	private String hash;

	private final Gson gson;
	private Type responseType;
	private Response.Listener<T> listener;

	/**
	 * Appends two query parameters in this order, client from the push token and then hash; the
	 * same method builds both the sent URL and the signed URL, so the two queries match.
	 */
	public static String buildUrl(String base, String hash) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
		params.add(new BasicNameValuePair("hash", hash));
		return AppUtils.appendQueryParams(base, params);
	}

	/**
	 * The priority passed here replaces the HIGH default. Timeout and retry count come from the
	 * api_timeout and api_max_retries resources, with Volley's default backoff multiplier.
	 */
	public AccountBalanceRequest(Type responseType, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Priority priority, String hash) {
		super(Method.GET, buildUrl(EndpointUrls
				.getInstance().getFetchAccountBalanceUrl(), hash), errorListener);
		this.priority = priority;
		this.responseType = responseType;
		this.listener = listener;

		this.gson = new Gson();
		this.hash = hash;
		this.priority = priority;

		setRetryPolicy(new DefaultRetryPolicy(
				GalberiaApplication.getInstance().getResources()
						.getInteger(R.integer.api_timeout),
				GalberiaApplication.getInstance().getResources()
						.getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public Map<String, String> getHeaders() {

		String sig = null;
		Map<String, String> headers = AppUtils.addDefaultHeaders(null);
		try {
			headers.put("Authorization", GalberiaApplication.getInstance().getAuthToken());
			// With no request body, the digest covers the versioned endpoint URL plus an empty
			// string.
			sig = AppUtils.signHmacSha256Hex(buildUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Fetch_Account_Balance), hash), "");
			headers.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));

		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}

		// This runs outside the try block, so the header is set even when signing threw; sig is
		// then still null and that value is stored.
		headers.put("x-pch-digest", sig);

		return headers;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	@Override
	protected void deliverResponse(T response) {
		// With no listener the parsed result is dropped.
		if (listener != null)
			listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {

		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			// The text is decoded with the charset named in the response headers, then Gson maps
			// it to responseType; any failure, including malformed JSON, is returned as a
			// ParseError for the error listener.
			return (Response<T>) Response.success(gson.fromJson(jsonString, responseType),
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
			return Response.error(new ParseError(e));
		}

	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

}

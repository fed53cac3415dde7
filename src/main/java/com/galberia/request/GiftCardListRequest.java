/*
 * Fetches the user's gift cards with a GET and uses Gson to turn the JSON body into whatever Type
 * the caller supplies. The URL carries the client and hash query parameters. getHeaders signs the
 * versioned list path against an empty string, because the request has no body, and adds the hash
 * header derived from the session. The priority the caller passes sets where Volley places this
 * request in its queue.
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

public class GiftCardListRequest<T> extends Request<T> {

	/**
	 * The HIGH default is always replaced by the constructor's priority argument.
	 */
	private Request.Priority priority = Request.Priority.HIGH;
	private final Gson gson;
	private Response.Listener<T> listener;
	/**
	 * Handed to Gson so that generic results such as lists can be built; the result is returned as
	 * T without any check.
	 */
	private Type responseType;
	private final String authHeaderName = "Authorization";

    private String requestHash = null;

	public GiftCardListRequest(Type type, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Request.Priority priority, final String hash) {
		super(Request.Method.GET, signUrl(EndpointUrls.getInstance().getListGiftCardsOfUserUrl(), hash), errorListener);
		this.priority = priority;
		this.responseType = type;
		this.listener = listener;
		gson = new Gson();
		this.priority = priority;
		this.requestHash = hash;

		// Reads timeout and retry count from the application's resources, because no Context is
		// passed in; a multiplier of 1.0 doubles the timeout on each retry.
		setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getInstance().getResources()
				.getInteger(R.integer.api_timeout), GalberiaApplication
				.getInstance().getResources()
				.getInteger(R.integer.api_max_retries), 1.0f));
	}

    public static String signUrl(String url, String hash) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        parameters.add(new BasicNameValuePair("hash", hash));
        url = AppUtils.appendQueryParams(url, parameters);
        return url;
    }

	@Override
	public Map<String, String> getHeaders() {

        Map header = AppUtils.addDefaultHeaders(null);
		String digest = null;
		try {
			header.put(authHeaderName, GalberiaApplication.getInstance().getAuthToken());

			// The digest covers the versioned list path plus the client and hash query parameters.
			final String finalUrl = signUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_List_Gift_Cards_Of_User), this.requestHash);
			// A GET has no body, so an empty string is signed in its place.
			String signingString = "";

			digest = AppUtils.signHmacSha256Hex(finalUrl, signingString);

			// Same scheme as the other requests: MD5 hex of the session token followed by
			// requestHash.
			String hash = AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + this.requestHash);

			header.put("x-pch-hash", hash);

		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
		// Holds null if anything threw before the digest was computed.
		header.put("x-pch-digest", digest);
		return header;
	}

	@Override
	public Request.Priority getPriority() {
		// Volley's queue takes higher-priority requests first; this returns the value the
		// constructor received.
		return priority;
	}

	@Override
	protected void deliverResponse(T response) {
		// With a null listener, delivery does nothing.
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {

			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Malformed JSON or a failed Gson conversion is caught and returned as a ParseError.
			return Response.success(
					gson.<T>fromJson(jsonString, responseType),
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

/*
 * Deletes one gift card with an HTTP DELETE, putting the card's uuid in place of the :uuid
 * placeholder, and returns the raw response text. The uuid is put in both the sent endpoint URL
 * and the versioned path that getHeaders signs, and the body string signed is empty. getPriority
 * reports IMMEDIATE. The retry policy fixes its own retry count instead of reading it from
 * resources.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.utils.AppUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GiftCardDeleteRequest extends StringRequest {

	protected String authorization;
	protected Response.Listener<String> listener;
	protected Priority priority = Priority.IMMEDIATE;
	private String uuid;
	private String hash;
	private Priority defaultPriority = Priority.IMMEDIATE;

	/**
	 * replace swaps every :uuid occurrence; a null uuid throws here, before the request exists.
	 * The auth token read here is kept in authorization.
	 */
	public GiftCardDeleteRequest(Context context, String uuid, Response.Listener<String> listener, Response.ErrorListener errorListener, String hash) {
		super(Request.Method.DELETE, buildUrl(EndpointUrls.getInstance().getDeleteGiftCardUrl().replace(":uuid", uuid), hash), listener, errorListener);
		this.uuid=uuid;
		this.hash = hash;
		this.listener = listener;
		this.authorization = GalberiaApplication.getInstance().getAuthToken();
		// Three retries with backoff multiplier 2. For a resource timeout T, the attempts allow
		// about T, 3T, 9T and 27T, because each retry adds twice the current timeout.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
				3, 2f));
	}

	public static String buildUrl(String base, String hash) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
		params.add(new BasicNameValuePair("hash", hash));

		return AppUtils.appendQueryParams(base, params);

	}

	/**
	 * Always IMMEDIATE, taken from defaultPriority; nothing in this class changes it.
	 */
	@Override
	public Priority getPriority() {
		return defaultPriority;
	}



	@Override
	public Map<String, String> getHeaders() {
		String sig = null;
		Map<String, String> headers = AppUtils.addDefaultHeaders(null);
		try {

			// The uuid is put into the versioned path the same way as into the sent URL, and the
			// signed body string is empty.
			sig = AppUtils.signHmacSha256Hex(buildUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Delete_Gift_Card).replace(":uuid", uuid), hash), "");

			// The token is fetched again here rather than taken from the authorization field, so
			// the value current at send time is used.
			headers.put("Authorization", GalberiaApplication.getInstance().getAuthToken());
			headers.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}

		// Set outside the try block, so the header is present even when signing threw, holding
		// null in that case.
		headers.put("x-pch-digest", sig);
		return headers;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			return Response.success(jsonString, HttpHeaderParser
					.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		// A null text is not forwarded.
		if (response != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}
}

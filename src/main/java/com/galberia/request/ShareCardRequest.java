package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class ShareCardRequest.
 */
public class ShareCardRequest extends StringRequest {

	/** The success listener. */
	private Response.Listener<String> listener;

	/** The "hash" query value. */
	private String token;

	/** The email. */
	private String email;

	/** The passcode. */
	private String passcode;

	/** The uuid. */
	private String uuid;

	/** The email key. */
	private final String emailKey = "email";

	/** The passcode key. */
	private final String passcodeKey = "passcode";

	/** The auth header name. */
	private final String authHeaderName = "Authorization";

	/**
	 * Instantiates a new share card request.
	 * 
	 * @param context         The application context.
	 * @param uuid            - Card uuid.
	 * @param email           - Email to Share.
	 * @param code            - Passcode to Share.
	 * @param listener        - Share Success Callback.
	 * @param errorListener   - Error Callback.
	 * @param token - "hash" query value
	 */
	public ShareCardRequest(Context context, String uuid, String email,
			String code, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String token) {
		// The card uuid replaces ":uuid" in the share URL before the "client" and "hash" values
		// are added; a null uuid makes replace throw before the request exists.
		super(Method.POST, buildUrl(EndpointUrls.getInstance()
				.getShareCardUrl()
				.replace(":uuid", uuid), token), listener, errorListener);
		this.listener = null;
		this.uuid = uuid;
		this.email = email;
		this.passcode = code;
		this.listener = listener;
		this.token = token;

		// Timeout and retry count come from integer resources. With a backoff multiplier of 1,
		// Volley doubles the timeout on each retry, so 10000 ms becomes 20000 ms, then 40000 ms.
		DefaultRetryPolicy d = new DefaultRetryPolicy(context.getResources()
				.getInteger(R.integer.api_timeout),
				context.getResources().getInteger(R.integer.api_max_retries), 1f);
		setRetryPolicy(d);
	}

	/**
	 * Query order is "client" (the push token) and then "hash". getHeaders rebuilds this URL for
	 * the digest, so both places must build it the same way.
	 */
	public static String buildUrl(String baseUrl, String token) {

		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("client", GalberiaApplication
				.getInstance().getPushToken()));
		data.add(new BasicNameValuePair("hash", token));

		return AppUtils.appendQueryParams(baseUrl, data);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.android.volley.Request#getHeaders()
	 */
 @Override public Map<String  ,   String  > getHeaders ( )             {
		Map <String, String> headers = AppUtils.addDefaultHeaders(null);

		String signature = null;
		try {
			headers.put(authHeaderName, GalberiaApplication.getInstance().getAuthToken());

			// The digest signs the versioned endpoint URL, not the URL the request was sent to,
			// together with the form body from getParams decoded as UTF-8.
			signature = AppUtils.signHmacSha256Hex(
					buildUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Share_A_Card)
							.replace(":uuid", uuid), token),
					new String(this.getBody(), "UTF-8"));

			// MD5 hex of the session token followed directly by the hash value.
			headers.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + token));

		} catch (Exception e) {
                     // If any step throws, the headers after it are left out and x-pch-digest is
                     // still added, with a null value.
                     if(!GalberiaApplication.getInstance().isDebugMode())
                        {
			e.printStackTrace();
                     }
		}
		headers.put("x-pch-digest", signature);

		return headers;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.android.volley.Request#getParams()
	 */
	@Override
	protected Map<String, String> getParams() {
		HashMap<String	  ,String	  > params = new HashMap<String	  ,String	  >();
		// Both values go into the form body. A null email or passcode makes body encoding fail.
		params.put(emailKey, email);
		params.put(passcodeKey, passcode);
		return params;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.android.volley.Request#parseNetworkResponse(com.android.volley.
	 * NetworkResponse)
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from Content-Type, and Volley falls back to ISO-8859-1 when none
			// is given.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			return Response.success(json,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * Delivers the response to the listener.
	 *
	 * @param response
	 *            the response
	 */
	@Override
	protected void deliverResponse(String response) {
		if (response != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

}

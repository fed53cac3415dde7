/*
 * Registers a new account. It sends a POST with the caller's sign-up parameters as the form body
 * to the sign-up endpoint. getParams adds the "user[...]" flags, and getHeaders computes the HMAC
 * digest and hash header, then passes the headers to RequestSigner.signHeaders with the app's
 * ApiGuard. On success the user is saved, the migration flag and GCM token are handled, beacons
 * are tracked, and RequestSigner.handleResponse sees the response. Errors also pass through
 * handleResponse before reaching the error listener.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.background.PreferenceStore;
import com.galberia.models.User;
import com.galberia.utils.AppUtils;
import com.galberia.utils.RequestSigner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class SignUpRequest.
 *
 * @param <T> the generic type
 */
public class SignUpRequest<T> extends BaseRequest<T> {

	/** The gcm token param. */
	protected String gcmTokenParam = null;

	/** The card number param. */
	protected String cardNumberParam = null;

	/** The token. */
	private String token = null;

	/**
	 * Instantiates a new sign up request.
	 *
	 * @param context
	 *            the context
	 * @param signupParam
	 *            the signup param
	 * @param listener
	 *            the listener
	 * @param errorListener
	 *            the error listener
	 * @param token
	 *            the token
	 */
	public SignUpRequest(Context context, Map<String, String>  signupParam,
			Response.Listener<T> listener, Response.ErrorListener errorListener,
			String token) {
		// The request URL gets the "client" and "hash" query pairs at construction time.
		super(Method.POST,
				buildUrl(EndpointUrls.getInstance().getUserSignUpUrl(), token),
				errorListener);
		this.context = context;
		// The caller's map is kept as the form body; getParams adds to it later, and null is
		// allowed.
		this.headers = signupParam;
		if (signupParam != null) {
			// The GCM token comes from these parameters, unlike the Facebook flow, which reads the
			// stored GCM_TOKEN preference.
			gcmTokenParam = signupParam.get("user[gcm_token]");
			cardNumberParam = signupParam.get("user[card_number]");
		}
		successListener = listener;
		this.token = token;

		// The backoff multiplier of 1 doubles the timeout on each retry.
		DefaultRetryPolicy d = new DefaultRetryPolicy(context.getResources()
				.getInteger(R.integer.api_timeout),
				context.getResources().getInteger(R.integer.api_max_retries), 1.0f);
		setRetryPolicy(d);
	}

	/**
	 * Builds the url.
	 *
	 * @param baseUrl
	 *            the base url
	 * @param token
	 *            the token
	 * @return the string
	 */
	public static String buildUrl(String baseUrl, String token) {

		// Called three times per request: for the sent URL, for the HMAC-signed URL from the
		// versioned string, and for the URL given to RequestSigner.
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("client", GalberiaApplication
				.getInstance().getPushToken()));
		data.add(new BasicNameValuePair("hash", token));

		return AppUtils.appendQueryParams(baseUrl, data);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.android.volley.Request#getParams()
	 */
	@Override
	protected Map<String, String> getParams() {

		// Covers a null sign-up map, so the flag puts below always have a map to write into.
		if (headers == null) {
			headers = new HashMap<String  ,String	  >();
		}

		// Keys use the "user[...]" bracket form, matching the caller's keys such as
		// "user[gcm_token]".
		headers.put("user[exclude_root]", "1");
		if (GalberiaApplication.getInstance().getResources()
				.getBoolean(R.bool.doShowBadges)) {
			headers.put("user[gcm_token_readability]", "1");
		}
		return headers;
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
			// The body text comes from getBody, which serializes the map returned by getParams,
			// flags included.
			signature = AppUtils.signHmacSha256Hex(
					buildUrl(GalberiaApplication.getInstance()
							.getVersionedString(R.string.API_User_SignUp), token),
					new String(this.getBody(), "UTF-8"));

			headers.put(
					"x-pch-hash",
					AppUtils.md5Hex(GalberiaApplication.getInstance()
							.getSessionToken() + token));

		} catch (Exception e) {
                      // Signing failures are swallowed, and the headers are still passed on to
                      // RequestSigner below.
                      if(!GalberiaApplication.getInstance().isDebugMode()){
			e.printStackTrace();
                     }
		}
		// Holds null when signing threw.
		headers.put("x-pch-digest", signature);

		// The map returned by RequestSigner is what gets sent, signed against the endpoint URL
		// rather than the versioned-string URL used for the digest.
		return RequestSigner.signHeaders(
				buildUrl(EndpointUrls.getInstance().getUserSignUpUrl(), token),
				headers, GalberiaApplication.getInstance().getApiGuard());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.android.volley.Request#parseNetworkResponse(com.android.volley.
	 * NetworkResponse)
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Saved first, because both the GCM registration and the response returned below need
			// this User.
			User u = saveUser(json, User.LoginType.GALBERIA);
			// Only a non-blank card number marks migration as done; null or whitespace skips it.
			if (cardNumberParam != null && cardNumberParam.trim().length() != 0) {
				PreferenceStore.getInstance(context).put(
						"FLAG_MIGRATION_DONE",
						Integer.valueOf(1));
			}
			// gcmTokenParam is null when the caller sent no "user[gcm_token]" parameter.
			registerGcmToken(gcmTokenParam, u);
			trackBeaconsIfEnabled();
			// Runs after the user is saved, so an exception here returns a ParseError even though
			// the user is already stored.
			RequestSigner.handleResponse(response, GalberiaApplication.getInstance()
					.getApiGuard());

			// Unchecked cast: T must accept a User.
			return Response.success((T) u,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		// A null error is passed straight to the base class without RequestSigner handling.
		if (error != null) {
			// For errors with no HTTP reply, such as timeouts, networkResponse is null and is
			// passed on as is.
			RequestSigner.handleResponse(error.networkResponse, GalberiaApplication.getInstance()
					.getApiGuard());
		}
		// Called after RequestSigner, so it has already seen the failed response by the time the
		// error listener runs.
		super.deliverError(error);
	}
}

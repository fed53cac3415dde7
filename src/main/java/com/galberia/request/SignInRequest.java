/*
 * Signs the user in with a POST whose form fields come from the caller's map, plus fixed fields
 * that getParams adds. getHeaders computes a digest over the versioned sign-in path and the
 * encoded body, adds the hash header, and then passes the map through RequestSigner.signHeaders
 * with the application's ApiGuard. On success, the reply is saved as a User, the GCM token that
 * getParams remembered is registered, beacon tracking runs, and RequestSigner.handleResponse
 * inspects the response. Failed requests also reach handleResponse, through deliverError.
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
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.models.User;
import com.galberia.utils.AppUtils;
import com.galberia.utils.RequestSigner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignInRequest<T> extends BaseRequest<T> {

	/**
	 * Taken from the caller's map in getParams, so parseNetworkResponse can register it once
	 * sign-in succeeds; it stays null when no map was passed.
	 */
	protected String gcmToken = null;

	private String requestHash = null;

	public SignInRequest(Context context, Map<String, String> headers, Response.Listener<T> listener,
						 Response.ErrorListener errorListener, final String hash) {
		super(Request.Method.POST, signUrl(EndpointUrls.getInstance().getUserSignInUrl(), hash), errorListener);
		// context, headers and successListener are not declared in this class, so they are fields
		// inherited from BaseRequest.
		this.context = context;
		this.headers = headers;
		successListener = listener;
		this.requestHash = hash;
		setRetryPolicy(new DefaultRetryPolicy(context.getResources()
				.getInteger(R.integer.api_timeout), context
				.getResources()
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
	protected Map<String, String> getParams() {

		// The caller's map itself is modified, and the puts below always write the same values, so
		// repeated calls return the same map.
		if (headers == null) {
			headers = new HashMap<String, String>();
		} else {
			gcmToken = headers.get("user[gcm_token]");
		}

		headers.put("user[exclude_root]", "1");

		// The readability field is added only when the doShowBadges boolean resource is true.
		if (GalberiaApplication.getInstance().getResources()
				.getBoolean(R.bool.doShowBadges)) {
			headers.put("user[gcm_token_readability]", "1");
		}

		return headers;
	}

	@Override
	public Map<String, String> getHeaders() {
		Map header = AppUtils.addDefaultHeaders(null);
		String digest = null;
		try {
			final String finalUrl =
					signUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_User_SignIn), this.requestHash);

			// Decodes the form body as UTF-8, so the digest signs exactly the fields that
			// getParams supplied.
			digest = AppUtils.signHmacSha256Hex(finalUrl, new String(getBody(), "UTF-8"));

			String hash = AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + this.requestHash);

			header.put("x-pch-hash", hash);

		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
		// The digest is put even when signing threw, and then it holds null, before the map goes
		// through RequestSigner.signHeaders.
		header.put("x-pch-digest", digest);
		// The signed headers then pass through RequestSigner with the sign-in URL.
		return RequestSigner.signHeaders(signUrl(EndpointUrls.getInstance().getUserSignInUrl(), this.requestHash), header,
				GalberiaApplication.getInstance().getApiGuard());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Saves the parsed user with the GALBERIA login type before anything else runs, so
			// later steps can use the stored user.
			User user = saveUser(
					new String(response.data, HttpHeaderParser.parseCharset(response.headers)),
					User.LoginType.GALBERIA);
			// Uses the token captured by getParams when the body was built; it may be null.
			registerGcmToken(gcmToken, user);
			trackBeaconsIfEnabled();
			// If any step, including token registration or beacon tracking, throws, the whole
			// response becomes a ParseError.
			RequestSigner.handleResponse(response, GalberiaApplication.getInstance().getApiGuard());
			return Response.success((T) user, HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		if (error != null) {
			// networkResponse can be null for timeouts or connection failures, and it is passed on
			// unchanged.
			RequestSigner.handleResponse(error.networkResponse, GalberiaApplication.getInstance().getApiGuard());
		}
		super.deliverError(error);
	}

}

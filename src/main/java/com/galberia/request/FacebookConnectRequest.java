/*
 * Signs in by linking a Facebook account. It sends a POST with the caller's form parameters to the
 * connect-with-Facebook endpoint and, on success, saves the returned user. The constructor builds
 * the URL with "client" and "hash" query pairs, keeps the parameter map as the body and pulls
 * "fb_uid" and "card_number" out of it. getHeaders signs the body, which Volley serializes through
 * getParams. parseNetworkResponse then saves the user, sets the migration flag, registers the
 * stored GCM token and starts beacon tracking, in that order.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.background.PreferenceStore;
import com.galberia.models.User;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookConnectRequest<T> extends BaseRequest<T> {

	/**
	 * Taken from the "card_number" parameter; any non-blank value makes a successful response set
	 * FLAG_MIGRATION_DONE to 1.
	 */
	protected String cardNumber = null;

	/**
	 * Used as the "hash" query value in both the sent and the signed URL, and appended to the
	 * session token for the x-pch-hash header.
	 */
	private String hashToken = null;

	public FacebookConnectRequest(Context context,
			Map<String, String>  facebookConnectParams,
			Response.Listener<T> listener, Response.ErrorListener errorListener,
			String hashToken) {
		super(
				Method.POST,
				buildUrl(
						EndpointUrls.getInstance().getUserConnectFacebookUrl(),
						hashToken),
				errorListener);
		this.context = context;
		this.headers = facebookConnectParams;
		if (facebookConnectParams != null) {
			// The inherited authToken field holds the Facebook user id here, not a session token.
			authToken = facebookConnectParams.get("fb_uid");
			cardNumber = facebookConnectParams.get("card_number");
		}
		successListener = listener;
		this.hashToken = hashToken;

		// The timeout and retry count come from resources; with a backoff multiplier of 1, Volley
		// adds the current timeout again on each retry, so the timeout doubles.
		DefaultRetryPolicy d = new DefaultRetryPolicy(GalberiaApplication
				.getInstance().getResources()
				.getInteger(R.integer.api_timeout), GalberiaApplication.getInstance()
				.getResources().getInteger(R.integer.api_max_retries), 1f);
		setRetryPolicy(d);
	}

	/**
	 * Reads the push token on every call, so the URL that is sent and the URL that is signed each
	 * get their own "client" value.
	 */
	public static String buildUrl(String baseUrl, String token) {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("client", GalberiaApplication
				.getInstance().getPushToken()));
		data.add(new BasicNameValuePair("hash", token));
		return AppUtils.appendQueryParams(baseUrl, data);
	}

	@Override
	protected Map<String, String> getParams() {

		// A null map from the constructor is replaced here, so the flags below can still be added
		// and the body is never null.
		if (headers == null) {
			headers = new HashMap<String, String>();
		}

		// Writes into the caller's map itself; getBody may call this more than once, and repeated
		// puts of the same values are harmless.
		headers.put("exclude_root", "1");
		if (GalberiaApplication.getInstance().getResources()
				.getBoolean(R.bool.doShowBadges)) {
			headers.put("gcm_token_readability", "1");
		}
		return headers;
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = AppUtils.addDefaultHeaders(null);
		String signature = null;

		try {

			// The signed URL is built from the versioned API string, not from the endpoint URL
			// that is sent; the body text includes the flags that getParams adds.
			signature = AppUtils.signHmacSha256Hex(
					buildUrl(GalberiaApplication.getInstance()
							.getVersionedString(R.string.API_User_ConnectWithFacebook),
							hashToken), new String(this.getBody(), "UTF-8"));

			headers.put(
					"x-pch-hash",
					AppUtils.md5Hex(GalberiaApplication.getInstance()
							.getSessionToken() + hashToken));

		} catch (Exception e) {
                   
                     // Any failure while signing or hashing is swallowed, and the request still
                     // goes out with whatever headers were set.
                     if(!GalberiaApplication.getInstance().isDebugMode()){
			e.printStackTrace();
                     }
		}
		// If signing threw, the digest header is put with a null value.
		headers.put("x-pch-digest", signature);

		return headers;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			if (cardNumber != null && cardNumber.trim().length() != 0) {
				PreferenceStore.getInstance(context).put("FLAG_MIGRATION_DONE", Integer.valueOf(1));
			}
			// The user is saved before GCM registration because registerGcmToken needs the saved
			// User.
			User user = saveUser(json, User.LoginType.FB);
			registerGcmToken(PreferenceStore.getInstance(context).getString("GCM_TOKEN"), user);
			trackBeaconsIfEnabled();
			// Unchecked cast: callers must declare T as User or a supertype of it.
			return Response.success((T) user,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Failures in decoding, saving, migration or registration all reach the error listener
			// as a ParseError.
			return Response.error(new ParseError(e));
		}
	}

}

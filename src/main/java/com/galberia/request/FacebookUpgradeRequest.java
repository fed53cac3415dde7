/*
 * Upgrades the current account with Facebook credentials. It sends a PUT to the sign-up endpoint
 * carrying only the credential fields that are non-null. getHeaders adds the Authorization header
 * from the constructor's authToken, plus the HMAC digest of the signed URL and body and an MD5 of
 * the session token and hash. On success, the JSON is parsed with Gson into a User, which is saved
 * as FB_UPGRADED along with fbUid and accessToken. Delivery then sets IS_SERVER_UPDATED before the
 * base class hands the response on.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.CheckInPreferences;
import com.galberia.background.EndpointUrls;
import com.galberia.models.User;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookUpgradeRequest<T> extends BaseRequest<T> {

	/**
	 * These four values are optional; getParams sends only those that are not null.
	 */
	private String androidToken = null;
	private String secondaryEmail = null;
	private String accessToken = null;
	private String fbUid = null;
	/**
	 * Never reassigned, so this request always runs at LOW priority.
	 */
	private Priority priority = Priority.LOW;
	private String hash;

	public FacebookUpgradeRequest(Context context, String authToken,
			String androidToken, String secondaryEmail, String accessToken,
			String fbuid, Response.Listener<T> listener,
			Response.ErrorListener errorListener, String hash) {

		// Same endpoint as sign-up but PUT, with the "hash" query value from the hash argument.
		super(Method.PUT,
				buildUrl(EndpointUrls.getInstance().getUserSignUpUrl(), hash),
				errorListener);
		this.authToken = authToken;
		this.androidToken = androidToken;
		this.secondaryEmail = secondaryEmail;
		this.accessToken = accessToken;
		fbUid = fbuid;
		this.hash = hash;
		successListener = listener;
		DefaultRetryPolicy dr = new DefaultRetryPolicy(context.getResources()
				.getInteger(R.integer.api_timeout),
				context.getResources().getInteger(R.integer.api_max_retries), 1.0f);
		setRetryPolicy(dr);
	}

	public static String buildUrl(String baseUrl, String token) {

		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("client", GalberiaApplication
				.getInstance().getPushToken()));
		data.add(new BasicNameValuePair("hash", token));

		return AppUtils.appendQueryParams(baseUrl, data);
	}

	@Override
	protected Map<String, String> getParams() {

		// A new map on each call; if all four fields are null the body is empty but is still
		// signed.
		HashMap<String	     ,  String	     > params = new HashMap<String	     ,  String	     >();
		if (accessToken != null) {
			params.put("access_token", accessToken);
		}
		if (fbUid != null) {
			params.put("fb_uid", fbUid);
		}
		if (secondaryEmail != null) {
			params.put("secondary_email", secondaryEmail);
		}
		if (androidToken != null) {
			params.put("android_token", androidToken);
		}

		return params;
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
			// Put before signing, so the Authorization header is sent even when signing or hashing
			// throws.
			headers.put("Authorization", authToken);

			// Signs the URL built from the API_User_SignUp versioned string together with the
			// UTF-8 body from getParams.
			signature = AppUtils.signHmacSha256Hex(
					buildUrl(GalberiaApplication.getInstance()
							.getVersionedString(R.string.API_User_SignUp), hash),
					new String(this.getBody(), "UTF-8"));

			headers.put(
					"x-pch-hash",
					AppUtils.md5Hex(GalberiaApplication.getInstance()
							.getSessionToken() + hash));

		} catch (Exception e) {
                    
                     if(!GalberiaApplication.getInstance().isDebugMode()){
			e.printStackTrace();
                     }
		}
		headers.put("x-pch-digest", signature);

		return headers;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// For an empty body Gson returns null, which is then delivered as a successful null
			// response.
			User user = new Gson().fromJson(json, User.class);

			// The user is saved only when parsing produced one; the Facebook id and access token
			// are stored with it.
			if (user != null) {
				User.saveUser(user, User.LoginType.FB_UPGRADED, fbUid,
						accessToken);
			}
			return Response.success((T) user,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.android.volley.Request#deliverResponse(java.lang.Object)
	 */
	@Override
	protected void deliverResponse(T response) {
		// Written before the listener runs, so the listener already sees the flag as true.
		CheckInPreferences.getInstance().saveBoolean(true,
				"IS_SERVER_UPDATED");
		super.deliverResponse(response);

	}

	/**
	 * Volley reads this to order queued requests; the value is always the fixed LOW field.
	 */
	@Override
	public Priority getPriority() {
		return priority;
	}

}

/*
 * Creates a feedback entry with a POST whose fields all travel in the query string rather than in
 * a body, then parses the JSON reply with Gson into a Feedback. buildFeedbackUrl runs twice: once
 * for the URL given to Volley, and again in getHeaders for the signed URL on the versioned path.
 * Each run reads the pending rating from shared preferences at that moment. After a successful
 * reply, deliverResponse clears that stored rating before calling the listener. Both paths assign
 * the static preferences field, so it is shared by every instance.
 */
package com.galberia.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.constants.AppConstants;
import com.galberia.models.Feedback;
import com.galberia.utils.AppUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedbackCreateRequest<T> extends Request<T> {
	/**
	 * Static, so each URL build or delivery overwrites it for every instance of this class.
	 */
	private static SharedPreferences preferences;
	private String fbId;
	private String checkinOrRedemptionId;
	private String message;
	private String republishable;
	private String photoUrl;
	private String videoUrl;
	private String hash;
	private Priority priority = Priority.HIGH;
	private Response.Listener<Feedback> listener;
	private Type responseType;
	private final Gson gson;
	private Context context;

	private final String authHeaderKey = "Authorization";

	/**
	 * Parameters go in this order: client, hash, the check-in or redemption id under a key from
	 * resources, message, republishable, then the optional ones. photoUrl and videoUrl must not be
	 * null, because length() is called on them; an empty string leaves that parameter out. For
	 * example, photoUrl "" and videoUrl "v" add only video_url. fbId is added only when it is
	 * non-null and non-empty.
	 */
	private static String buildFeedbackUrl(String base, String checkinOrRedemptionId, String message,
			String republishable, String fbId, String photoUrl, String videoUrl, String hash) {
		Context con = GalberiaApplication.getInstance().getApplicationContext();
		preferences = con.getSharedPreferences(AppConstants.sharedPrefRatings, Context.MODE_PRIVATE);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair(
				con.getString(R.string.API_PARAM_CreateFeedback_checkinOrRedemptionId),
				checkinOrRedemptionId));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("republishable", republishable));
		if (photoUrl.length() > 0)
			params.add(new BasicNameValuePair("photo_url", photoUrl));
		if (videoUrl.length() > 0)
			params.add(new BasicNameValuePair("video_url", videoUrl));
		// A rating is appended only when one is saved; the preference returns null when none
		// exists.
		if (preferences.getString(AppConstants.sharedPrefRatingsValue, null) != null) {
			params.add(new BasicNameValuePair("rating",
					preferences.getString(AppConstants.sharedPrefRatingsValue, null)));
		}
		if (fbId != null && fbId.length() > 0)
			params.add(new BasicNameValuePair("fb_id", fbId));
		return AppUtils.appendQueryParams(base, params);
	}

	public FeedbackCreateRequest(Context context, String checkinOrRedemptionId, String message, String republishable,
			String fbId, Type responseType, Response.Listener<Feedback> listener, Response.ErrorListener errorListener,
			Priority priority, String photoUrl, String videoUrl, String hash) {

		// The URL is built before any field is assigned, which is why buildFeedbackUrl takes every
		// value as a parameter.
		super(Request.Method.POST,
				buildFeedbackUrl(EndpointUrls.getInstance().getFeedbackUrl(), checkinOrRedemptionId, message, republishable,
						fbId, photoUrl, videoUrl, hash),
				errorListener);

		this.checkinOrRedemptionId = checkinOrRedemptionId;
		this.message = message;
		this.republishable = republishable;
		this.fbId = fbId;
		this.photoUrl = photoUrl;
		this.videoUrl = videoUrl;
		this.hash = hash;
		this.priority = priority;
		this.listener = listener;
		this.context = context;
		this.gson = new Gson();
		this.responseType = responseType;

		// Timeout and retry count come from the given context's resources, with the default
		// backoff multiplier.
		setRetryPolicy(
				new DefaultRetryPolicy(
						context.getResources().getInteger(R.integer.api_timeout),
						context.getResources().getInteger(R.integer.api_max_retries),
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public Map<String, String> getHeaders() {

		String sig = null;
		Map<String, String> headers = AppUtils.addDefaultHeaders(null);
		String token = GalberiaApplication.getInstance().getAuthToken();

		try {
			if (token != null && token.trim().length() != 0) {
				headers.put(authHeaderKey, token);
			}

			// The same fields are rebuilt on the versioned endpoint path, with an empty body
			// string. Because the rating is read again here, a rating saved or cleared after
			// construction changes the signed query.
			sig = AppUtils.signHmacSha256Hex(buildFeedbackUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Feedback), checkinOrRedemptionId, message, republishable, fbId, photoUrl, videoUrl, hash), "");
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
	public Priority getPriority() {
		return priority;
	}

	@Override
	protected void deliverResponse(T response) {
		// the stored rating has been sent, so clear it
		preferences = context.getSharedPreferences(AppConstants.sharedPrefRatings, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Putting a null value removes the key, so the next buildFeedbackUrl adds no rating.
		editor.putString(AppConstants.sharedPrefRatingsValue, null);
		// apply writes to disk asynchronously, but reads through SharedPreferences see the cleared
		// value at once.
		editor.apply();

		// The cast to Feedback holds only when responseType maps the reply to a Feedback.
		if (listener != null)
			listener.onResponse((Feedback) response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			// Gson maps the decoded text to responseType; a charset or JSON error is returned as a
			// ParseError.
			return Response.success((T) gson.fromJson(jsonString, responseType),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
			return Response.error(new ParseError(e));
		}
	}
}

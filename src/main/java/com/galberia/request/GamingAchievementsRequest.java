/*
 * Posts a game achievement as up to four form fields (game, level, kind and score) and returns the
 * raw response text. It extends StringRequest but overrides both parsing and delivery, and keeps
 * its own reference to the listener. The Authorization value is supplied by the caller instead of
 * being read from the application. getHeaders signs the versioned path together with the encoded
 * body, so the digest depends on which fields are non-null.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.utils.AppUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamingAchievementsRequest<T> extends StringRequest {

	private String hash;
	private String game;
	private String level;
	private String kind;
	private String score;
	private String authorization;
	/**
	 * Package-private reference to the listener, used by deliverResponse.
	 */
	Response.Listener<String> listener;

	public static String buildUrl(String base, String hash) {

		List<NameValuePair> params = new java.util.ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
		params.add(new BasicNameValuePair("hash", hash));

		return AppUtils.appendQueryParams(base, params);

	}

	/**
	 * The context is used only to read the retry settings and is not kept.
	 */
	public GamingAchievementsRequest(Context context, String game, String level, String kind, String score,
			String authorization, Response.Listener<String> listener, Response.ErrorListener errorListener, String hash) {
		super(
				Request.Method.POST, buildUrl(EndpointUrls.getInstance().getGamingAchievementsUrl(), hash),
				listener, errorListener);

		this.game = game;
		this.level = level;
		this.kind = kind;
		this.score = score;
		this.listener = listener;
		this.authorization = authorization;
		this.hash = hash;

		setRetryPolicy(new DefaultRetryPolicy(
				context.getResources().getInteger(R.integer.api_timeout),
				context.getResources().getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}



	@Override
	public Map<String, String> getHeaders() {

		String sig = null;
		Map<String, String> headers = AppUtils.addDefaultHeaders(null);
		try {
			// Taken from the constructor argument and put as given, null included.
			headers.put("Authorization", authorization);

			// getBody encodes the map from getParams, so the digest covers exactly the fields that
			// are sent.
			sig = AppUtils.signHmacSha256Hex(buildUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Gaming_Achievements), hash), new String(getBody(), "UTF-8"));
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
	protected Map<String, String> getParams() {
		// Null fields are left out rather than sent empty; for example, with level null the body
		// holds only game, kind and score.
		Map<String, String> params = new HashMap<>();

		if (game != null)
			params.put("game", game);

		if (level != null)
			params.put("level", level);

		if (kind != null)
			params.put("kind", kind);

		if (score != null)
			params.put("score", score);

		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decoded with the charset named in the response headers; a decoding failure becomes a
			// ParseError.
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


}

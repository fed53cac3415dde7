/*
 * Fetches version notes with a signed GET whose query describes the device: client, hash, app
 * version code, os, maker and model, and preferred locale. getHeaders calls the same builder over
 * the versioned API_GetVersion string, so the signed query carries the same pairs. It then adds an
 * HMAC-SHA256 digest of that query with an empty body and an MD5 of session token plus hash. Gson
 * decodes the response into responseType, and deliverResponse casts it to Version_Notes for the
 * listener.
 */
package com.galberia.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.models.Version_Notes;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VersionNotesRequest<T> extends Request<T> {

	/**
	 * The NORMAL default is always replaced by the constructor argument.
	 */
	private Priority priority = Priority.NORMAL;
	/**
	 * Typed to Version_Notes rather than T, so each response is cast and responseType must decode
	 * to that class.
	 */
	private Listener<Version_Notes> listener;
	private final Gson gson;
	private Type responseType;
	private String hash;

	public VersionNotesRequest(Context context, Type responseType,
			Listener<Version_Notes> listener,
			ErrorListener errorListener, Priority priority,
			final String hash) {
		super(Method.GET, buildSignedUrl(EndpointUrls.getInstance()
				.getVersionUrl(), hash), errorListener);
		this.priority = priority;
		this.listener = listener;
		this.gson = new Gson();
		this.priority = priority;
		this.responseType = responseType;
		this.hash = hash;

		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(
				R.integer.api_timeout), context.getResources().getInteger(
				R.integer.api_max_retries), 1.0f));
	}

	/**
	 * Adds up to six pairs in this order: client, hash, version, os, model, preferred_locale.
	 */
	public static String buildSignedUrl(String baseUrl, final String hash) {
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("client", GalberiaApplication.getInstance()
				.getPushToken()));
		formParams.add(new BasicNameValuePair("hash", hash));

		String version = null;
		try {
			Context ctx = GalberiaApplication.getInstance()
					.getApplicationContext();
			// versionCode is an int; joining it to an empty string turns it into text, so 42 gives
			// "42".
			version = ""
					+ ctx.getPackageManager().getPackageInfo(
							ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
		// A failed package lookup leaves version null, and the pair is left out.
		if (version != null)
			formParams.add(new BasicNameValuePair("version", version));
		formParams.add(new BasicNameValuePair("os", "android"));
		// Manufacturer and model joined by one space.
		formParams.add(new BasicNameValuePair("model", android.os.Build.MANUFACTURER + " "
				+ android.os.Build.MODEL));
		try {
			if (GalberiaApplication.getInstance().getApplicationContext() != null) {
				Locale locale = GalberiaApplication.getInstance()
						.getApplicationContext().getResources()
						.getConfiguration().locale;
				String locale_string;
				// A locale with a country yields language-country, so en_US gives "en-US". One
				// without a country yields its toString, so French alone gives "fr".
				if (!AppUtils.isNullOrEmptyString(locale.getCountry())) {
					locale_string = locale.getLanguage() + "-"
							+ locale.getCountry();
					formParams.add(new BasicNameValuePair("preferred_locale", locale_string));
				} else {
					locale_string = "" + locale;
					formParams.add(new BasicNameValuePair("preferred_locale", locale_string));
				}

			}
		} catch (Exception e) {
			// Any failure here drops only preferred_locale; the pairs already added stay.
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}

		}

		return AppUtils.appendQueryParams(baseUrl, formParams);
	}

	/**
	 * Passing some request headers
	 * */
	@Override
	public Map<String, String> getHeaders() {

		Map<String, String> headers = null;
		String digest = null;

		headers = AppUtils.addDefaultHeaders(null);

		try {
			// Device values are read again here, so the signed query matches the URL only if the
			// version, model and locale are unchanged since construction.
			final String url = buildSignedUrl(GalberiaApplication.getInstance()
					.getVersionedString(R.string.API_GetVersion), hash);

			digest = AppUtils.signHmacSha256Hex(url, "");

			// This request adds no Authorization header; only the hash and digest headers join the
			// defaults.
			headers.put("x-pch-hash",
					AppUtils.md5Hex(GalberiaApplication.getInstance()
							.getSessionToken() + hash));

		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}

		// Added even when signing threw, with a null value in that case.
		headers.put("x-pch-digest", digest);

		return headers;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) {
			// Throws ClassCastException if responseType decoded to anything other than
			// Version_Notes.
			listener.onResponse((Version_Notes) response);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return (Response<T>) Response.success(gson.fromJson(result,
					responseType), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
			// Malformed JSON or a bad charset becomes a ParseError for the error listener.
			return Response.error(new ParseError(e));
		}
	}
}

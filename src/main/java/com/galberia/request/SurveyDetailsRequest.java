package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.models.SurveyDetails;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Class SurveyDetailsRequest.
 *
 * @param <T> the generic type
 */
public class SurveyDetailsRequest<T> extends Request<T> {

	/** The Constant surveyIdKey. */
	public static String surveyIdKey = "user_survey_id";

	/** The params. */
	protected Map<String, String> params = null;

	/** The priority. */
	private Priority priority = Priority.NORMAL;

	/** The listner. */
	private Response.Listener<T> listener;

	/** The survey id. */
	private final String surveyId;

	/** The hash value. */
	private String hashValue = null;

	/** The auth header. */
	private String authHeader = null;

	/**
	 * Instantiates a new survey details request.
	 *
	 * @param context       the context
	 * @param authToken     the auth token
	 * @param param         the param
	 * @param surveyId      the survey id
	 * @param listener      the listener
	 * @param errorListener the error listener
	 * @param priority      the priority
	 * @param hashValue     the hash value
	 */
	public SurveyDetailsRequest(Context context, String authToken,
			Map<String, String> param, String surveyId,
			Response.Listener<T> listener, Response.ErrorListener errorListener,
			Priority priority, String hashValue) {
		super(Method.GET,
				buildUrl(EndpointUrls.getInstance().getSurveysDetailsUrl(), surveyId,
						hashValue), errorListener);
		this.surveyId = surveyId;
		this.priority = priority;
		params = param;
		this.listener = listener;
		this.authHeader = authToken;
		this.hashValue = hashValue;
		DefaultRetryPolicy d = new DefaultRetryPolicy(context.getResources()
				.getInteger(R.integer.api_timeout),
				context.getResources().getInteger(R.integer.api_max_retries), 1f);
		setRetryPolicy(d);
	}

	/**
	 * Builds the url.
	 *
	 * @param baseUrl   the base url
	 * @param uuidToken the uuid token
	 * @param hash      the hash
	 * @return the string
	 */
	public static String buildUrl(String baseUrl, String uuidToken, String hash) {
		// Query order is user_survey_id, client, hash. getHeaders rebuilds the URL with the same
		// values for the digest.
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair(surveyIdKey, uuidToken));
		data.add(new BasicNameValuePair("client", GalberiaApplication
				.getInstance().getPushToken()));
		data.add(new BasicNameValuePair("hash", hash));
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
			headers.put("Authorization", authHeader);

			// A GET has no body, so the digest signs the versioned URL with an empty string as the
			// body.
			signature = AppUtils.signHmacSha256Hex(
					buildUrl(GalberiaApplication.getInstance()
							.getVersionedString(R.string.API_Surveys_Details),
							surveyId, hashValue), "");

			headers.put(
					"x-pch-hash",
					AppUtils.md5Hex(GalberiaApplication.getInstance()
							.getSessionToken() + hashValue));

		} catch (Exception e) {
                      if(!GalberiaApplication.getInstance().isDebugMode()){
			e.printStackTrace();
                     }
		}
		headers.put("x-pch-digest", signature);
		return headers;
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
			// The response is always parsed as SurveyDetails, whatever T is. A different T only
			// fails where the listener uses the result.
			Type type = new TypeToken<SurveyDetails>() {
			}.getType();
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			return Response.success(
					(T) new Gson().fromJson(json, type),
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
		// With no listener, the parsed result is dropped.
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.android.volley.Request#getPriority()
	 */
	@Override
	public Priority getPriority() {
		return priority;
	}

}

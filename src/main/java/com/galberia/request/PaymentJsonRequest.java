/*
 * POSTs a JSON object to the payment endpoint and parses the reply back into a JSONObject for the
 * listener. Authentication is Basic, built from the API key in the current card's payment
 * credential. Unlike the other requests, it adds no query parameters and no signing headers, and
 * its header map contains only Authorization.
 */
package com.galberia.request;

import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentJsonRequest extends JsonObjectRequest {

	private Response.Listener<JSONObject> listener = null;
	private Type responseType;
	private final Gson gson;
	private final String authHeaderName = "Authorization";

	public PaymentJsonRequest(JSONObject request, Type type,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(Request.Method.POST, EndpointUrls.getInstance()
				.getPaymentApiEndPoint(), request, listener, errorListener);

		this.listener = listener;
		gson = new Gson();
		responseType = type;

		setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getInstance().getResources()
				.getInteger(R.integer.api_timeout), GalberiaApplication
				.getInstance().getResources()
				.getInteger(R.integer.api_max_retries), 1.0f));
	}

	@Override
	public Map<String, String> getHeaders() {
		// Walks the current card to its payment credential, so a null at any step throws out of
		// getHeaders.
		String authToken = encodeBasicAuth(GalberiaApplication.getInstance()
				.getCurrentCard().getPaymentCredential().getApiKey());

		 // A fresh map, so none of the AppUtils default headers are sent with this request.
		 Map<String, String> params = new HashMap<String, String>();

		if (authToken != null && authToken.trim().length() != 0) {
			params.put(authHeaderName, authToken);
		}

		return params;
	}

	/**
	 * @usage - Encode the payment api key as a basic authentication value
	 * @param key
	 * @return
	 */
	public String encodeBasicAuth(String key) {
		// Encodes the key's bytes in the platform default charset, using the URL-safe alphabet
		// ('-' and '_' instead of '+' and '/') with padding kept and no line breaks. For example,
		// key "ab" becomes "Basic YWI=".
		return "Basic " + Base64.encodeToString(key.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));			
			// A body that is not a valid JSON object throws JSONException, which is returned as a
			// ParseError.
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// A null response is not passed on to the listener.
		if (response != null) {
			listener.onResponse(response);
		}
	}
}

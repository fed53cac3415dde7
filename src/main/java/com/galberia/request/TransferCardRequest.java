package com.galberia.request;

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
 * The Class TransferCardRequest.
 */
public class TransferCardRequest extends StringRequest {

	/** The listener. */
	private Response.Listener<String> listener;

	/** The token. */
	private String token;

	/** The email. */
	private String email;

	/** The passcode. */
	private String passcode;

	/** The transfer amount. */
	private String amount;

	/** The uuid. */
	private String uuid;

	/** The email key. */
	private final String emailKey = "email";

	/** The passcode key. */
	private final String passcodeKey = "passcode";

	/** The full transfer key. */
	private final String fullTransferKey = "full_transfer";

	/** The amount key. */
	private final String amountKey = "amount";

	/** The auth header name. */
	private final String authHeaderName = "Authorization";

	/** The full transfer. */
	private boolean fullTransfer;

	/**
	 * Instantiates a new transfer card request.
	 *
	 * @param uuid          the uuid
	 * @param email         the email
	 * @param amount        the amount
	 * @param code          the code
	 * @param isFullTransfer the full transfer
	 * @param listener      the listener
	 * @param errorListener the error listener
	 * @param token         the token
	 */
	public TransferCardRequest(String uuid, String email, String amount,
			String code, boolean isFullTransfer,
			Response.Listener<String> listener, Response.ErrorListener errorListener,
			String token) {
		// The card uuid replaces ":uuid" in the transfer URL. A null uuid makes replace throw
		// during construction.
		super(Method.POST, buildUrl(EndpointUrls.getInstance()
				.getTransferCardUrl()
				.replace(":uuid", uuid), token), listener, errorListener);
		this.listener = null;
		this.uuid = uuid;
		this.email = email;
		this.amount = amount;
		this.passcode = code;
		this.fullTransfer = isFullTransfer;
		this.listener = listener;
		this.token = token;

		// No Context is passed, so timeout and retry count are read through the application's
		// resources. A multiplier of 1 doubles the timeout on each retry.
		DefaultRetryPolicy d = new DefaultRetryPolicy(GalberiaApplication
				.getInstance().getResources().getInteger(R.integer.api_timeout),
				GalberiaApplication.getInstance().getResources()
						.getInteger(R.integer.api_max_retries), 1f);
		setRetryPolicy(d);
	}

	/**
	 * Builds the url.
	 *
	 * @param baseUrl the base url
	 * @param token   the token
	 * @return the string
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
			headers.put(authHeaderName, GalberiaApplication.getInstance()
					.getAuthToken());

			// The digest signs the versioned transfer URL, with the same uuid and hash, together
			// with the UTF-8 form body.
			signature = AppUtils.signHmacSha256Hex(buildUrl(GalberiaApplication
					.getInstance().getVersionedString(R.string.API_Transfer_A_Card)
					.replace(":uuid", uuid), token),
					new String(this.getBody(), "UTF-8"));

			// MD5 hex of the session token followed directly by the hash value.
			headers.put(
					"x-pch-hash",
					AppUtils.md5Hex(GalberiaApplication.getInstance()
							.getSessionToken() + token));

		} catch (Exception e) {
                      // If anything above throws, later headers are missing and x-pch-digest is
                      // added with a null value.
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
	 * @see com.android.volley.Request#getParams()
	 */
	@Override
	protected Map<String, String> getParams() {
		HashMap<String  	  ,	String  	  > params = new HashMap<String  	  ,	String  	  >();
		// The amount is sent exactly as the caller's string. A null email, amount or passcode
		// makes body encoding fail.
		params.put(emailKey, email);
		params.put(amountKey, amount);
		params.put(passcodeKey, passcode);
		// full_transfer is sent only when true, as "true". A partial transfer leaves the key out
		// rather than sending "false".
		if (fullTransfer)
			params.put(fullTransferKey, String.valueOf(fullTransfer));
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
	 * @param response the response
	 */
	@Override
	protected void deliverResponse(String response) {
		// A null string is not delivered. The listener is the one given to the constructor.
		if (response != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

}

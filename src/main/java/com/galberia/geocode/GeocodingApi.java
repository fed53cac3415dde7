/*
 * Builds geocoding lookup URLs from free-text addresses and queues the HTTP request on the app's
 * shared Volley queue, with the reply delivered to the caller's listeners.
 */
package com.galberia.geocode;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.request.PrioritizedStringRequest;

import java.lang.reflect.Type;

public class GeocodingApi {

	// The geocoding service's URLs are settings, as the API's base URL is.
	private static String latLngUrl = GalberiaApplication.getInstance().getString(R.string.GEOCODE_LATLNG_API);
	private static String addressUrl = GalberiaApplication.getInstance().getString(R.string.GEOCODE_ADDRESS_API);
	private static String sensorParam = "&sensor=false";
	private static String keyParam = "&key=";

	/**
	 * Normalises the address before appending it: trims it, collapses whitespace runs to one
	 * space, percent-encodes everything except spaces, then turns spaces into plus signs. For
	 * example "  12  Main St, " becomes "12+Main+St%2C". The key is appended unencoded after the
	 * fixed sensor parameter, and the address must be non-null.
	 */
	public static String buildUrl(String address, String geocodingApiKey){
		address = address.trim();
		address = address.replaceAll("\\s+", " ");
		address = Uri.encode(address, " ");
		address = address.replaceAll(" ", "+");
		address = addressUrl + address + sensorParam + keyParam + geocodingApiKey;
		return address;
	}

	/**
	 * All calls share one request queue. The request is returned so the caller can cancel
	 * it.
	 */
	public static PrioritizedStringRequest geocodeAddress(Context context, String address,
														  Response.Listener<String> listener, Response.ErrorListener errorListener, String geocodingApiKey){
		String geocodeAddressApiUrl = buildUrl(address, geocodingApiKey);

		RequestQueue queue = VolleyQueue.getPlainQueue(context);
		Type listType = new TypeToken<String>(){}.getType();
		// The request is queued at high priority.
		PrioritizedStringRequest request = new PrioritizedStringRequest(context, geocodeAddressApiUrl, listType, listener, errorListener,
				Request.Priority.HIGH);
		queue.add(request);
		return request;
	}

}

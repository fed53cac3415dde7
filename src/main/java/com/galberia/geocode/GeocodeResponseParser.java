/*
 * Turns a geocoding JSON reply into a GeocodeResponse: each entry of "results" becomes a
 * GeocodeResult with its address components, formatted address and location, and the top-level
 * "status" is copied across. Missing keys are skipped rather than treated as errors, so those
 * fields keep their defaults.
 */
package com.galberia.geocode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galberia.application.GalberiaApplication;

public class GeocodeResponseParser {
	/**
	 * Never returns null. A null reply or unparsable JSON yields a response whose results and
	 * status are null, and a JSON error inside the results array leaves both unset too, because
	 * the list is attached and status is read only after the loop finishes.
	 */
	public static GeocodeResponse parse(String response) {
		JSONObject resobj;
		GeocodeResponse geocodeResponse = new GeocodeResponse();
		if (response != null) {
			try {
				resobj = new JSONObject(response);
				if(resobj.has("results")){
					ArrayList<GeocodeResult> resultsArray = new ArrayList<GeocodeResult>();
					JSONArray resultsJson = resobj.getJSONArray("results");
					for(int iterate = 0; iterate < resultsJson.length(); iterate++){
						GeocodeResult geocodeResult = new GeocodeResult();
						JSONObject jsonObj =  resultsJson.getJSONObject(iterate);
						ArrayList<AddressComponent> addressComponents = new ArrayList<AddressComponent>();
						// A component lacking either name is still added, with that name left
						// null; a result without the key gets an empty list.
						if(jsonObj.has("address_components")){
							JSONArray componentsJson = jsonObj.getJSONArray("address_components");
							for(int index = 0; index < componentsJson.length();index++){
								AddressComponent addressComponent = new AddressComponent();
								if(componentsJson.getJSONObject(index).has("long_name"))
									addressComponent.setLongName(componentsJson.getJSONObject(index).getString("long_name"));
								if(componentsJson.getJSONObject(index).has("short_name"))
									addressComponent.setShortName(componentsJson.getJSONObject(index).getString("short_name"));
								addressComponents.add(addressComponent);
							}
						}
						geocodeResult.setAddressComponents(addressComponents);
						if(jsonObj.has("formatted_address")){
							geocodeResult.setFormattedAddress(jsonObj.getString("formatted_address"));

						}
						if(jsonObj.has("geometry")){
							JSONObject geometryJsonObj = jsonObj.getJSONObject("geometry");
							if(geometryJsonObj.has("location")){
								JSONObject locationJsonObj = geometryJsonObj.getJSONObject("location");
								if(locationJsonObj.has("lat")){
									// Coordinates are read as strings and parsed; a result without
									// geometry.location keeps lat and lng at 0.0.
									geocodeResult.setLat(Double.parseDouble(locationJsonObj.getString("lat")));
								}

								if(locationJsonObj.has("lng")){
									geocodeResult.setLng(Double.parseDouble(locationJsonObj.getString("lng")));
								}
							}
						}
						resultsArray.add(geocodeResult);
					}
					geocodeResponse.setResults(resultsArray);

				}
				if(resobj.has("status")){
					geocodeResponse.setStatus(resobj.getString("status"));
				}
			} catch (JSONException e) {
				if(!GalberiaApplication.getInstance().isDebugMode())
					e.printStackTrace();
			}
		}

		return geocodeResponse;
	}
}

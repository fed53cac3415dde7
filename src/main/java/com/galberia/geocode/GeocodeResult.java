/*
 * Holds one geocoding match: the formatted address (empty by default), its address components, and
 * coordinates that default to 0.0 when the reply gives no location, so a missing location reads as
 * 0,0.
 */
package com.galberia.geocode;

import java.util.ArrayList;

public class GeocodeResult{
	private String formattedAddress = "";
	private ArrayList<AddressComponent> addressComponents;
	private double lat = 0.0;
	private double lng = 0.0;
	
	public void setFormattedAddress(String formattedAddress){
		this.formattedAddress = formattedAddress;
	}
	
	public void setAddressComponents(ArrayList<AddressComponent> addressComponents){
		this.addressComponents = addressComponents;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}

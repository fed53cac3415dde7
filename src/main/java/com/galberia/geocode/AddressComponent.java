/*
 * Holds one address part's long and short names, filled by the response parser.
 */
package com.galberia.geocode;

public class AddressComponent{
	private String longName;
	private String shortName;
	
	public void setLongName(String longName){
		this.longName = longName;
	}
	
	public void setShortName(String shortName){
		this.shortName = shortName;
	}
}

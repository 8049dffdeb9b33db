/*
 * Holds a location search result plus data later attached to it (details, display data, forecasts,
 * observation, moon phase, request time), and treats two locations as equal by their l path.
 */
package com.cylano.solar.holders;

import java.io.Serializable;

import org.json.JSONObject;

public class Location implements Serializable {
 
    private static final long serialVersionUID = -3867914150543731107L;
    
    public String name;

    public String type;

    public String c;

    public String zmw;

    public String tz;

    public String tzs;

    public String l;
    
    public boolean isMyLocation = false;

    public LocationDetails locationDetails;

    public DisplayLocation displayLocation;
    
    public SimpleForecast simpleForecast;
    
    public AllHoursInDayForecast allHoursInDayForecast;
    
    public CurrentObservation currentObservation;
    
    public MoonPhase moonPhase;
    
    public long request_time;
    
    private int realPosition;

    /**
     * Only the search fields are read here; the attached objects stay null until assigned.
     */
    public Location(JSONObject result) {
        this.name = result.optString("name");
        this.type = result.optString("type");
        this.c = result.optString("c");
        this.zmw = result.optString("zmw");
        this.tz = result.optString("tz");
        this.tzs = result.optString("tzs");
        this.l = result.optString("l");
    }
    
    public Location(){
    	
    }
	
	public void setRealPosition(int realPosition) {
		this.realPosition = realPosition;
	}
	
	public int getRealPosition() {
		return realPosition;
	}
	
	@Override
	public boolean equals(Object o){
		Location o1 = (Location) o;
		// True when the l strings match, or when this object's locationDetails.l, trimmed, equals
		// the other's trimmed l.
		if ((this.l != null && this.l.equals(o1.l)) || (this.locationDetails != null && this.locationDetails.l != null && this.locationDetails.l.trim().equals(o1.l.trim()))){
			return true;
		}else{
			return false;
		}
	}
    
}

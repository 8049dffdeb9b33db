/*
 * Builds a lookup of weather forecasts keyed first by "day_hour" and then by minute, from an
 * optional current observation and a JSON array of hourly forecasts. The constructor fills the
 * outer map with the observation's hour first and then each forecast row, so insertion order runs
 * from now through the forecast hours. Each inner TreeMap starts with a single entry at minute 0,
 * made by buildMinMap. getHourlyForecast splits a "day_hour@minute" key, the form getChildKey
 * builds, and returns the exact minute, the nearest stored minute found by binarySearch, or the
 * first entry.
 */
package com.cylano.solar.holders;

import java.io.Serializable;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllHoursInDayForecast implements Serializable {

    private static final long serialVersionUID = -7559575240593138116L;
    
    /**
     * Outer key is day of month and hour, e.g. "5_14"; inner key is the minute within that hour. A
     * repeated outer key replaces the value but keeps its first position in the LinkedHashMap
     * order.
     */
    private LinkedHashMap<String, TreeMap<Integer, HourlyForecast>> hourlyMap = new LinkedHashMap<String, TreeMap<Integer, HourlyForecast>>();
    
    /**
     * Inner map for the current observation's hour; stays null when no observation is given.
     */
    private TreeMap<Integer, HourlyForecast> lastMinMap;
    
    /**
     * A separate HourlyForecast built from the current observation, not the object stored in the
     * map; null when no observation is passed.
     */
    public HourlyForecast firstone;

    public AllHoursInDayForecast(JSONArray hourly_forecast, CurrentObservation currentObservation) {

        if (currentObservation != null) {
            // Current device time read in the observation's time zone, so the key names the local
            // day and hour there; an unrecognised zone ID makes TimeZone fall back to GMT.
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone(currentObservation.local_tz_long));

            lastMinMap = buildMinMap(new HourlyForecast(currentObservation));

            hourlyMap.put(getParrentKey(cal), lastMinMap);

            this.firstone = new HourlyForecast(currentObservation);

        }

        // Null array elements are skipped, and a row whose FCTTIME key equals the current hour's
        // key replaces the observation entry.
        for (int i = 0; i < hourly_forecast.length(); i++) {
            JSONObject hourly_forecast_i = hourly_forecast.optJSONObject(i);
            if (hourly_forecast_i != null) {
                TreeMap<Integer, HourlyForecast> minsMap = buildMinMap(new HourlyForecast(hourly_forecast_i));

                FCTTIME fcttime = new FCTTIME(hourly_forecast_i.optJSONObject("FCTTIME"));
                hourlyMap.put(fcttime.key, minsMap);
            }
        }
    }
    
    
    // key format: "day_hour@minute"
    public HourlyForecast getHourlyForecast(String key){
    	// Expects exactly one "@": without it values[1] throws, and a non-numeric minute throws
    	// NumberFormatException.
    	String [] values = key.split("@");
    	String parentkey = values[0];
    	int minkey = Integer.parseInt(values[1]);
    	
    	HourlyForecast hourlyForecast;
    	
    	TreeMap<Integer, HourlyForecast> minMap = hourlyMap.get(parentkey);
    	
    	if (minMap != null){
			// A single-entry map needs no search; its one value is returned whatever minute is
			// asked for.
			if (minMap.size()==1){
				hourlyForecast =  (HourlyForecast) minMap.values().toArray()[0];
			}else{
				if (minMap.containsKey(minkey)){
		    		hourlyForecast = minMap.get(minkey);
		    	}else {
		    		// Example: stored minutes 0, 20 and 40 with 25 requested give 20.
		    		int closeValue = binarySearch(minMap.keySet().toArray(new Integer[minMap.size()]), 0, minMap.size() - 1, minkey);
		    		if (minMap.containsKey(closeValue)){
		    			hourlyForecast = minMap.get(closeValue);
		    		}else{
		    			hourlyForecast =  (HourlyForecast) minMap.values().toArray()[0];
		    		}
		    	}
			}
    		
    	}else{
    		// An unknown day_hour yields an empty HourlyForecast whose temperatureMap is null.
    		hourlyForecast = new HourlyForecast();
    	}
    	
    	return hourlyForecast;
    }
    
    // returns the element of the sorted array closest to key
    private int binarySearch(Integer [] lst, int l, int r, int key){

        // Narrows l..r recursively until one or two elements remain; with two, the closer one wins
        // and a tie goes to the lower. Example: {0,20,40} with key 25 gives m=1, and 25>20 sets
        // l=1; then |25-20|=5 beats |25-40|=15, so 20 is returned. Requires l<=r and an ascending
        // array.
        if (l == r) return lst[l];

        int m = Math.round((r + l) / 2);

        if( r - l == 1){
            int k = Math.min(Math.abs(key-lst[l]), Math.abs(key-lst[r]));
            if(k == Math.abs(key-lst[l])) return lst[l];
            else return lst[r];
        };

        // With r-l at least 2, m lies strictly inside the range, so each step shrinks it until r-l
        // reaches 1.
        if ( key > lst[m] ) l = m;
        else r = m;

        return binarySearch(lst, l, r, key);

    }

    
    private void checkAndAddIntermediaryValues(TreeMap<Integer, HourlyForecast> currentMap){
    	try{
	    	HourlyForecast lastHourly = (HourlyForecast) lastMinMap.values().toArray()[0];
	    	HourlyForecast currentHourly = (HourlyForecast) currentMap.values().toArray()[0];
	    	
	    	String [] lastTempArray = lastHourly.temperatureMap.values().toArray(new String[lastHourly.temperatureMap.size()]);
	    	String [] currentTempArray = currentHourly.temperatureMap.values().toArray(new String[currentHourly.temperatureMap.size()]);
	    	
	    	int i;
	    	
	    	for (i = 0; i < currentTempArray.length; i++) {
	    		int last = Integer.parseInt(lastTempArray[i]);
	        	int current = Integer.parseInt(currentTempArray[i]);
	        	
	        	if (Math.abs(last - current) > 1){
	        		int diff = Math.abs(last - current);
	        		int addOffset = 59/diff;
	        		
	        		for (int k = 1; k < diff; k++){
	        			int minValue = addOffset * k;
	        			HourlyForecast forec = lastHourly.getClone();
	    				lastMinMap.put(minValue, forec);
	        		}
	        		
	        	}
			}
	    	
	    	for (i = 0; i < currentTempArray.length; i++) {
	    		int last = Integer.parseInt(lastTempArray[i]);
	        	int current = Integer.parseInt(currentTempArray[i]);
	        	
	        	if (Math.abs(last - current) > 1){
	        		int diff = Math.abs(last - current);
	        		float addOffset = (float)diff/lastMinMap.size();
	        		boolean positive = true;
	        		
	        		if (current > last){
	        			positive = true;
	        		}else{
	        			positive = false;
	        		}
	        		
	        		Integer [] minsArray = lastMinMap.keySet().toArray(new Integer[lastMinMap.size()]);
	        		
	        		for (int k = 1; k < minsArray.length; k++){
	        			HourlyForecast hf = lastMinMap.get(minsArray[k]);
	        			float offset;
	        			if (positive){
	        				offset = addOffset * k;
	        			}else{
	        				offset = -(addOffset * k);
	        			}
	    				hf.temperatureMap.put(HourlyForecast.keyArray[i], String.valueOf(Math.round(last+offset)));
	        		}
	        		
	        	}
			}
    	
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	lastMinMap = currentMap;
    	
    }
    
    
    private TreeMap<Integer, HourlyForecast> buildMinMap(HourlyForecast firstHourly){
    	// Each inner map starts with one entry at minute 0.
    	TreeMap<Integer, HourlyForecast> minMap = new TreeMap<Integer, HourlyForecast>();
    	minMap.put(0, firstHourly);
    	return minMap;
    }
    
    
    private String getParrentKey(Calendar cal){
    	// No zero padding, e.g. day 5, hour 9 gives "5_9"; this must match FCTTIME's key format
    	// for lookups to find forecast rows.
    	return new StringBuilder().append(cal.get(Calendar.DAY_OF_MONTH)).append("_").append(cal.get(Calendar.HOUR_OF_DAY)).toString();
    }
    
    
    public static String getChildKey(Calendar cal){
		// Appends "@minute" to the parent format, e.g. "5_9@7", the form getHourlyForecast parses.
		return new StringBuilder().append(cal.get(Calendar.DAY_OF_MONTH)).append("_").append(cal.get(Calendar.HOUR_OF_DAY)).append("@").append(cal.get(Calendar.MINUTE)).toString();
    }
    
    public static String getChildKey(int day, int  hour, int  minute){
		// Builds the same key from explicit values, with no range checks.
		return new StringBuilder().append(day).append("_").append(hour).append("@").append(minute).toString();
	}

}

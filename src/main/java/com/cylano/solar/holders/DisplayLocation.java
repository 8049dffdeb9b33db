/*
 * Copies the city, state name and country strings from a display location JSON object; optString
 * keeps absent keys from throwing.
 */
package com.cylano.solar.holders;

import java.io.Serializable;

import org.json.JSONObject;

public class DisplayLocation implements Serializable {
    
    private static final long serialVersionUID = -2003220311540108564L;
    
    public String city;

    public String state_name;

    public String country;

    public DisplayLocation(JSONObject display_location) {
        this.city = display_location.optString("city");
        this.state_name = display_location.optString("state_name");
        this.country = display_location.optString("country");
    }
}

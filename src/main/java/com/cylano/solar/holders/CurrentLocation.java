/*
 * A Location whose path l is built from device coordinates, with -1 marking an unset value.
 */
package com.cylano.solar.holders;

public class CurrentLocation extends Location{
	
	private static final long serialVersionUID = 562015531727828636L;
	
	public double lat = -1;
	public double lon = -1;
	
	public void buildParamL(){		
		// Example: lat 40.5, lon -3.2 gives l = "q/40.5,-3.2"; if either is -1, l is left
		// unchanged.
		if (lat!=-1 && lon!=-1){
			this.l = "q/" + lat + "," + lon;
		}
	}	

}

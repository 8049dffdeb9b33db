/*
 * Builds URLs with ServiceURL, fetches them through Request and passes the text to ServiceParser,
 * which fills Location objects in place or returns parsed values. Each call gets its Request from
 * getRequest, which aborts this instance's previous Request before making a new one, so a new call
 * on the same instance stops a request still in flight. getTime stands apart: it uses its own
 * client and returns the reply's Timestamp as milliseconds in a string, or null on a network
 * error.
 */
package com.cylano.solar.service;

import android.util.Log;

import com.cylano.solar.holders.CurrentLocation;
import com.cylano.solar.holders.Location;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServiceManager {

	private ServiceParser serviceParser = new ServiceParser();
	private Request request;
	
	public ArrayList<Location> getSearchLocations(String keyword) throws Exception{
		
		String url = ServiceURL.buildSearchLocationsURL(keyword);
		String response = getRequest().GET(url);
		
		return serviceParser.parseSearchLocationsResponse(response);
	}
	
	public void getForecast(Location location)  throws Exception{
		
		// Uses the same URL as getZmwParam, so the two differ only in how the reply is parsed.
		String url = ServiceURL.buildForecastURL(location.l);
		String response = getRequest().GET(url);
		// request_time is stamped after the reply arrives and before parsing, so it is set even if
		// parsing throws.
		location.request_time = Calendar.getInstance().getTimeInMillis();
		serviceParser.parseForecastResponse(location, response);
	}

	public void getZmwParam(CurrentLocation currentLocation)  throws Exception{
		
		String url = ServiceURL.buildForecastURL(currentLocation.l);
		String response = getRequest().GET(url);
		serviceParser.parseZmw(currentLocation, response);

	}

	public String getShareImageUrl(String zmw) throws Exception {
		
		String url = ServiceURL.buildGetShareImageURL(zmw);
		return getRequest().GET(url);
	}
	
	public int getAppVersion() throws Exception {
		
		// Newlines are removed before parsing. A null reply or non-numeric text throws here to the
		// caller.
		return Integer.parseInt(getRequest().GET("http://solar.example/version-android").replace("\n", ""));
	}
	
	public static String getTime(){
		
		HttpClient httpclient = new DefaultHttpClient();
		try
		{
		    HttpResponse response = httpclient.execute(
		    new HttpGet(ServiceURL.onServiceHost("http://developer.yahooapis.com/TimeService/V1/getTime?appid=YOUR_APP_ID")));
		    StatusLine statusLine = response.getStatusLine();
		    if(statusLine.getStatusCode() == 200){
		        ByteArrayOutputStream out = new ByteArrayOutputStream();
		        response.getEntity().writeTo(out);
		        out.close();
		        String responseString = out.toString();
		        Log.d("Response", responseString);
		        
		        // start and end bracket the element's text. For example, a reply containing
		        // <Timestamp>5</Timestamp> gives "5", read as seconds and turned into 5000
		        // milliseconds.
		        int start = responseString.indexOf("<Timestamp>");
				int end = responseString.indexOf("</Timestamp>");
		        
		        Log.d("Response",
		        		responseString.substring(start + "<Timestamp>".length(), end));
		        
		        
		        String timestamp = 
		        		responseString.substring(start + "<Timestamp>".length(), end);
		        
		        Date d = new Date(Long.parseLong(timestamp)*1000);
		        Log.d("Response", d.toString());
		        return "" + d.getTime(); 
		    } else{
		        //Closes the connection.
		        response.getEntity().getContent().close();
		        // A non-200 status closes the body stream first. The IOException thrown here is
		        // caught below, so the method returns null.
		        throw new IOException(statusLine.getReasonPhrase());
		    }
		} catch (ClientProtocolException e) {
			Log.d("Response", e.getMessage());
		} catch (IOException e) {
			Log.d("Response", e.getMessage());
		}
		
		return null;
	}
	
	private Request getRequest(){
		
		try {
			
			// Aborting the previous request before replacing it leaves the instance tracking only
			// the newest one. Any exception from the abort is ignored.
			if(request != null){
				request.cancel();
				request = null;
			}
		} catch (Exception e) {
		}
		
		request = new Request();
		
		return request;
	}
}

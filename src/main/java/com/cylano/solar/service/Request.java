/*
 * Wraps a single HTTP GET with the Apache client: GET returns the response body as text, or null
 * when the request or the reading fails, and cancel aborts the last request started.
 */
package com.cylano.solar.service;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Request {

	private HttpGet httpGet;
	private HttpClient httpClient = new DefaultHttpClient();
	
	public String GET(String url) throws Exception{
		
		httpGet = new HttpGet(url);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		
		String response = null;
		
		try {
			response = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
		}
        
        return response;
	}
	
	public void cancel(){
		
		// The abort is skipped if no GET has run yet or if the request was already aborted.
		if(httpGet != null && !httpGet.isAborted()){
			
			httpGet.abort();
		}
	}
}

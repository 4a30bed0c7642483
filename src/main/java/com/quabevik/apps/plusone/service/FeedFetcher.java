/*
 * Builds the feed request URL from a base address, an owner id and an optional continuation token,
 * and downloads the response body as a string over HTTPS. fetchPage stores the page id as the
 * token before building the URL, so a null id asks for the first page, and the token stays on the
 * instance afterwards. Non-200 responses surface as IOException.
 */
package com.quabevik.apps.plusone.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpStatus;

public class FeedFetcher {
	/**
	 * The plusone.feed.url system property overrides the base; it ends in '?' so parameters are
	 * appended directly.
	 */
	public static final String URL = System.getProperty("plusone.feed.url", "https://plus.google.com/_/plusone/get?");
	
	private String ct = null;
	private String oid = null;	

	public FeedFetcher(String oid) {
		this.oid = oid;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
	
	public String generateUrl() {
		if (oid == null) {
			throw new NullPointerException("oid should not be null");
		}
		
		// Example: oid "42" and ct "abc" give the base followed by oid=42&ct=abc; with ct null
		// only oid=42 is added.
		StringBuilder urlBuilder = new StringBuilder(FeedFetcher.URL);
		urlBuilder.append("oid=");
		urlBuilder.append(oid);
		
		if (ct != null) {
			urlBuilder.append("&ct=");
			urlBuilder.append(ct);
		}
		
		return urlBuilder.toString();
	}
	
	public String fetchPage(String pageId) throws IOException, URISyntaxException {
		setCt(pageId);
		return loadData(generateUrl());
	}
	
    protected String loadData(String requestedUrl) throws IOException, URISyntaxException {
        HttpsURLConnection httpsUrlConnection = null;
        InputStream input = null;
        try {
	        URL url = new URL(requestedUrl); 
	        // Because of this cast the URL must use https; a connection for another scheme would
	        // throw ClassCastException.
	        httpsUrlConnection = (HttpsURLConnection) url.openConnection();
	        httpsUrlConnection.setDoInput(true);
	        httpsUrlConnection.setUseCaches(false);

	        int responseCode = httpsUrlConnection.getResponseCode();

	        if (responseCode != HttpStatus.SC_OK) {
	        	throw new IOException("Wrong response code: " + responseCode);
	        }
	        
	        input = httpsUrlConnection.getInputStream();
	        byte[] buffer = new byte[32768];
	        int count;
	        ByteArrayOutputStream result = new ByteArrayOutputStream();
	        
	        while ((count = input.read(buffer)) > 0) {
	        	result.write(buffer, 0, count);
	        }
	        // The bytes are decoded with the platform default charset.
	        return new String(result.toByteArray());
        } catch (IOException e) {
        	throw e;
        } finally {
        	if (input != null) {
        		try {
        			input.close();
        		} catch (IOException e) {
        			
        		}
        	}
        	if (httpsUrlConnection != null) {
        		httpsUrlConnection.disconnect();
        	}
        }
}
}

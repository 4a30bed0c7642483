/*
 * Turns one raw feed response into a PlusOnePage: it strips a fixed prefix, patches empty slots so
 * org.json accepts the text, locates the request block, and reads the next page id and the link
 * entries from it by position.
 */
package com.quabevik.apps.plusone.service.parser;

import com.quabevik.apps.plusone.domain.PlusOneLink;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedParser {
		
	public PlusOnePage parser(String data) throws JSONException {
		PlusOnePage page = new PlusOnePage();
		
		// Skip the response prefix and fill empty array slots so the data is valid JSON
		String cleanData = data.substring(5).replaceAll(",,", ",null,").replaceAll(",,", ",null,");
		JSONArray fullData = new JSONArray(cleanData);
		JSONArray reqData;
		try {
			// Tries three layouts in turn: [0][1], then [0][0][1], then [1].
			reqData = fullData.getJSONArray(0).getJSONArray(1);
		} catch (JSONException e) {
			try {
				reqData = fullData.getJSONArray(0).getJSONArray(0).getJSONArray(1);
			} catch (JSONException nestedError) {
				reqData = fullData.getJSONArray(1);
			}
		}
		
		if (reqData.length() > 1) {
			// When absent the id stays null, which ends paging.
			page.setNextPageId(reqData.getString(1));
		}
		
		List<PlusOneLink> links = new ArrayList<PlusOneLink>();
		page.setLinks(links);
		
		if (reqData.length() > 0) {
			JSONArray feedJson = reqData.getJSONArray(0);
			int length = feedJson.length();
			for (int i = 0; i < length; i++) {
				JSONArray linkJson = feedJson.getJSONArray(i);
				PlusOneLink link = parserLink(linkJson);
				links.add(link);
			}
		}
		return page;
	}
	
	protected PlusOneLink parserLink(JSONArray linkJson) throws JSONException {
		PlusOneLink link = new PlusOneLink();
		
		link.setDescription(linkJson.getString(4));
		JSONArray linkData = linkJson.getJSONArray(7);
		link.setUrl(linkData.getString(0));
		link.setTitle(linkData.getString(1));
		link.setSite(linkData.getString(3));
		link.setIconUrl(linkData.getString(4));
		
		return link;
	}
	
}

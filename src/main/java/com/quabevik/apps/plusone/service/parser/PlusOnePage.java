/*
 * Holds one parsed feed page: its links in feed order and the token for the next page, null when
 * there is none.
 */
package com.quabevik.apps.plusone.service.parser;

import com.quabevik.apps.plusone.domain.PlusOneLink;

import java.util.List;

public class PlusOnePage {
	private String nextPageId;
	private List<PlusOneLink> links;

	public String getNextPageId() {
		return nextPageId;
	}

	public void setNextPageId(String nextPageId) {
		this.nextPageId = nextPageId;
	}

	public List<PlusOneLink> getLinks() {
		return links;
	}

	public void setLinks(List<PlusOneLink> links) {
		this.links = links;
	}	
	
}

/*
 * Mirrors the paged feed into the link table: startSync fetches a page, parses it, upserts its
 * links by URL and follows the next page id until the parser returns none. Every link written in
 * one run gets the same timestamp, so the final cleanup can delete rows the feed no longer lists.
 * Checked failures are stored rather than thrown, and callers read them through getError after
 * startSync returns.
 */
package com.quabevik.apps.plusone.logic;

import com.quabevik.apps.plusone.domain.PlusOneLink;
import com.quabevik.apps.plusone.service.FeedFetcher;
import com.quabevik.apps.plusone.service.parser.FeedParser;
import com.quabevik.apps.plusone.service.parser.PlusOnePage;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;

import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class PlusOneLinksSynchronizer {
	private Dao<PlusOneLink, Integer> daoPlusOneLink;
	
	private FeedFetcher feedFetcher;
	private FeedParser parser;
	
	/**
	 * Running order of links across all pages; startSync does not reset it, so a second call on
	 * the same instance keeps counting from where the last one stopped.
	 */
	private int position = 0;

	private Exception error;
	
	public PlusOneLinksSynchronizer(Dao<PlusOneLink, Integer> daoPlusOneLink, FeedFetcher feedFetcher) {
		this.daoPlusOneLink = daoPlusOneLink;
		this.feedFetcher = feedFetcher;
		parser = new FeedParser();
	}
	
	public void startSync() {
			String pageId = null;
			try {
				long timeStamp = System.currentTimeMillis();
				do {					
	        		String data = feedFetcher.fetchPage(pageId);
					PlusOnePage page = parser.parser(data);
					handlePlusOnePage(page, timeStamp);
					pageId = page.getNextPageId();
				} while (pageId != null);
				// Only reached after every page succeeded; any failure jumps to the catches, so
				// the old rows are kept.
				makeCleanUp(timeStamp);
			} catch (IOException e) {
				error = e;
			} catch (URISyntaxException e) {
				error = e;
			} catch (JSONException e) {
				error = e;
			} catch (SQLException e) {
				error = e;
			}
	}
	
	private void handlePlusOnePage(PlusOnePage page, long timestamp) throws SQLException {
		for (PlusOneLink link : page.getLinks()) {
			link.setLastUpdated(timestamp);
			link.setPosition(position++);
			List<PlusOneLink> linkToUpdate = daoPlusOneLink.queryForEq("url", link.getUrl());			
			if (linkToUpdate.size() == 0) {
				daoPlusOneLink.create(link);
			} else {
				// The first match's id is copied so update overwrites that row instead of adding a
				// duplicate URL.
				link.setId(linkToUpdate.get(0).getId());
				daoPlusOneLink.update(link);
			}
		}
	}
	
	// Removes links that were not seen during this sync
	private void makeCleanUp(long timeStamp) throws SQLException {
		DeleteBuilder<PlusOneLink, Integer> deleteBuilder = daoPlusOneLink.deleteBuilder();
		deleteBuilder.where().not().eq("lastUpdated", timeStamp);
		
		PreparedDelete<PlusOneLink> preparedDelete = deleteBuilder.prepare();
		daoPlusOneLink.delete(preparedDelete);
	}
	
    public Exception getError() {
		return error;
	}

}

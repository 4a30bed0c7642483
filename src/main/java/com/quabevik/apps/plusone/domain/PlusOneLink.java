/*
 * Maps one stored link to a table row through ORMLite, each annotated field becoming a column; the
 * tests build rows with the setters, and the grid adapter reads the title, site and description
 * back.
 */
package com.quabevik.apps.plusone.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One +1'd link as stored locally; the columns url, position and lastUpdated are queried by name.
 */
@DatabaseTable
public class PlusOneLink {
	/**
	 * The database assigns this on insert; a new object carries 0 until ORMLite's create writes
	 * the generated key back into it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String url;
	@DatabaseField
	private String title;
	@DatabaseField
	private String description;
	@DatabaseField
	private String site;
	@DatabaseField
	private String iconUrl;
	@DatabaseField
	private int position;
	@DatabaseField
	private long lastUpdated;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	/**
	 * iconUrl, position and lastUpdated have setters only, so their values reach the table but are
	 * not read back through this class.
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
}

/*
 * Opens plus_one.db through ORMLite, creates the PlusOneLink table when Android first creates the
 * file, and hands out one cached DAO for that table.
 */
package com.quabevik.apps.plusone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quabevik.apps.plusone.domain.PlusOneLink;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "plus_one.db";
	private static final int DATABASE_VERSION = 1;

	private Dao<PlusOneLink, Integer> linkDao;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, PlusOneLink.class);
		} catch (SQLException e) {
			// onCreate cannot throw the checked SQLException, so a failed table creation surfaces
			// unchecked and opening the database fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	/**
	 * Synchronized so that concurrent first calls build the DAO only once and every caller shares
	 * it.
	 */
	public synchronized Dao<PlusOneLink, Integer> getLinkDao() throws SQLException {
		if (linkDao == null) {
			linkDao = getDao(PlusOneLink.class);
		}
		return linkDao;
	}
}

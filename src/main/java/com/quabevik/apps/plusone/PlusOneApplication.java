/*
 * Sets up crash reporting and creates the one DatabaseHelper that activities reach through
 * getDatabaseHelper. It also stores the selected ID in the private "plus_one" preferences under
 * the key "plus_id".
 */
package com.quabevik.apps.plusone;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.quabevik.apps.plusone.db.DatabaseHelper;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formUri="http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY", formKey = "")
public class PlusOneApplication extends Application {
	
	private DatabaseHelper dbHelper;
	
	@Override
	public void onCreate() {
		// ACRA is initialized first so that a crash during the rest of startup can still be
		// reported.
		ACRA.init(this);
		super.onCreate();
		dbHelper = new DatabaseHelper(getApplicationContext());
	}
	
	public DatabaseHelper getDatabaseHelper() {
		return dbHelper;
	}
	
	public String getPlusOneId() {
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("plus_one", Context.MODE_PRIVATE);
		// Returns null when no ID was ever saved, and callers treat null as no ID.
		return preferences.getString("plus_id", null);
	}
	
	public void setPlusOneId(String plusOneId) {
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("plus_one", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("plus_id", plusOneId);
		// commit writes synchronously, so the next getPlusOneId call sees the new value.
		editor.commit();
	}
	
}

/*
 * Android service that runs link syncs in the background on request. Each start intent with the
 * update-link type queues a task on a serial executor backed by one worker thread, so syncs run
 * one at a time in arrival order. The task brackets the sync with started and finished broadcasts
 * and passes any error to the main-thread handler, which shows a toast chosen by exception type.
 */
package com.quabevik.apps.plusone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.quabevik.apps.plusone.PlusOneApplication;
import com.quabevik.apps.plusone.db.DatabaseHelper;
import com.quabevik.apps.plusone.logic.PlusOneLinksSynchronizer;
import com.quabevik.apps.plusone.utils.SerialExecutor;

import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class PlusOneSyncService extends Service {
	public final static String UPDATE_TYPE = "update_type";
	public final static int UPDATE_PLUS_ONE_LINKS = 1;
	
	public final static String SYNC_STARTED = "com.quabevik.apps.plusone.sync_started";
	public final static String SYNC_FINISHED = "com.quabevik.apps.plusone.sync_finished";
	
	private ExecutorService pool;
	private SerialExecutor executor;
	private DatabaseHelper dbHelper;

	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		pool = Executors.newFixedThreadPool(1);
		executor = new SerialExecutor(pool);
		
		dbHelper = ((PlusOneApplication)getApplication()).getDatabaseHelper();
		
		// Created in onCreate, which runs on the main thread, so runnables posted from the worker
		// run there and can show toasts.
		handler = new Handler();
	}
	
	@Override
	public void onDestroy() {
		// Stops new work; tasks already handed to the pool still run.
		pool.shutdown();
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return handleCommand(intent, startId);
	}

	protected int handleCommand(Intent intent, int startId) {
		// A missing extra yields -1 and is only logged; any other unknown value is ignored without
		// a log.
		int requestType = intent.getIntExtra(UPDATE_TYPE, -1); 
		if (requestType == -1) {
			Log.v("PlusOneSyncService", "Wrong parameter " + requestType);
		} else if (requestType == UPDATE_PLUS_ONE_LINKS) {
			Log.v("PlusOneSyncService", "Sync request received");
			executor.execute(new Runnable() {

				@Override
				public void run() {
					Intent startBroadcast = new Intent();
					startBroadcast.setAction(SYNC_STARTED);
					sendBroadcast(startBroadcast);
					
					FeedFetcher feedFetcher = new FeedFetcher(((PlusOneApplication)getApplication()).getPlusOneId());
					
					Exception error = null;
					try {
						PlusOneLinksSynchronizer sync = new PlusOneLinksSynchronizer(dbHelper.getLinkDao(), feedFetcher);
						sync.startSync();
						error = sync.getError();					
					} catch (SQLException e) {
						// Only getLinkDao can throw this here; failures inside the sync come back
						// through getError instead.
						error = e;
					}
					
					if (error != null) {
						showError(error);
					}
										
					// Sent whether or not the sync failed, so listeners can pair it with
					// SYNC_STARTED.
					Intent finishedBroadcast = new Intent();
					finishedBroadcast.setAction(SYNC_FINISHED);
					sendBroadcast(finishedBroadcast);
				}
			});
		}
		// The system will not recreate the service after killing it unless new start intents are
		// pending.
		return START_NOT_STICKY;
	}	

	private void showError(final Exception error) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				String message = getResources().getString(R.string.error_general);
				if ((error instanceof IOException) || (error instanceof URISyntaxException)) {
					message = getResources().getString(R.string.error_io);
				} else if (error instanceof JSONException) {
					message = getResources().getString(R.string.error_parser);
				} else if (error instanceof SQLException) {
					message = getResources().getString(R.string.error_storage);
				}
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

}

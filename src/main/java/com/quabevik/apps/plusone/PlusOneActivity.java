/*
 * Shows the stored links in a grid ordered by their position column, and opens a tapped link's URL
 * with a view intent. On creation it either asks PlusOneIdSelectorActivity for an ID when none is
 * stored, or starts PlusOneSyncService at once. onActivityResult saves the returned ID and starts
 * the same sync. While the activity is resumed, two broadcast receivers follow the service: the
 * start broadcast turns the indeterminate progress indicator on, and the finish broadcast
 * re-queries the database and swaps in a new adapter. A headless MenuFragment adds refresh and
 * change-ID items that call back into the activity.
 */
package com.quabevik.apps.plusone;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ULUBaBls.lmTOqNNM1587.Airpush;
import com.actionbarsherlock.R;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quabevik.apps.plusone.domain.PlusOneLink;
import com.quabevik.apps.plusone.service.PlusOneSyncService;
import com.quabevik.apps.plusone.ui.BaseActivity;
import com.quabevik.apps.plusone.ui.LinkInfoAdapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class PlusOneActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Request code shared by the first-run ID request in onCreate and the menu's change-ID
	 * request, so onActivityResult handles both the same way.
	 */
	public final static int GOOGLE_ID_REQUEST = 3;
	
	private Dao<PlusOneLink, Integer> linksDao;
	
	/**
	 * Backs the adapter and is read by onItemClick, so a grid position indexes straight into this
	 * list; updateData replaces it together with the adapter to keep the two in step.
	 */
	private List<PlusOneLink> links;
	
	private PlusOneApplication application;
	
	private GridView linksGrid;
	private LinkInfoAdapter linksAdapter;
	
	/**
	 * Headless fragment whose only job is to add options menu items.
	 */
	private Fragment menu;
	
	/**
	 * Registered in onResume and unregistered in onPause, so sync broadcasts that arrive while the
	 * activity is paused are not seen.
	 */
	private BroadcastReceiver refreshStartedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
				setSupportProgressBarIndeterminateVisibility(true);
		}
	};
	
	private BroadcastReceiver refreshFinishedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads before hiding the spinner, so the grid already shows the synced rows when
			// the indicator stops.
			updateData();
			setSupportProgressBarIndeterminateVisibility(false);
		}
	};
	
	private Airpush airpush;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.act_plus_one);
        application = (PlusOneApplication) getApplication();
        String plusId = application.getPlusOneId();
        // getPlusOneId returns null when nothing has been saved, so the user is sent to pick an
        // ID, and the result comes back in onActivityResult.
        if(plusId==null) {
        	Intent requestId = new Intent(this, PlusOneIdSelectorActivity.class);
        	startActivityForResult(requestId, GOOGLE_ID_REQUEST);
        } else {
        	startUpdate();
        }
        linksGrid = (GridView) findViewById(R.id.linksGrid);
        try {
			linksDao = application.getDatabaseHelper().getLinkDao();
			// Loads the cached rows sorted ascending by position, so the grid shows what is
			// already stored while a sync runs.
			QueryBuilder<PlusOneLink, Integer> builder =  linksDao.queryBuilder();
			builder.orderBy("position", true);
			links = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        linksAdapter = new LinkInfoAdapter(this, R.layout.adt_link_info, links);
        linksGrid.setAdapter(linksAdapter);
        linksGrid.setOnItemClickListener(this);
        
    	FragmentManager fm = getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	// After recreation, for example on rotation, the fragment manager restores the tagged
    	// fragment. Looking it up first avoids adding a second menu fragment and duplicating the
    	// menu items.
    	menu = fm.findFragmentByTag("menu");
    	if(menu==null) {
    		menu = new MenuFragment();
    		ft.add(menu, "menu");
    	} 
    	ft.commit();
    	
    	airpush = new Airpush(getApplicationContext());
   	 	airpush.startPushNotification(false);
   	 	// The smart wall starts only once an ID is stored, which is not yet the case on first run
   	 	// while the ID picker is pending.
   	 	if(!TextUtils.isEmpty(application.getPlusOneId())){
   	    	airpush.startSmartWallAd();
   	    }
   	 	
    	findViewById(R.id.getAdFreeBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If no installed app can handle the market URI, startActivity throws
				// ActivityNotFoundException and a short toast is shown instead.
				try {
				    Intent browserIntent = 
				        new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_link_full_version)));
				    startActivity(browserIntent);
				} catch (ActivityNotFoundException activityNotFound) {
				     Toast.makeText(getApplicationContext(), R.string.market_not_found, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
        
    }
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled picker keeps any previous ID and warns only when no ID exists at all, so a
		// user who already had one can back out without a message.
		if(requestCode==GOOGLE_ID_REQUEST) {
			if(resultCode==RESULT_OK) {
				// The extra key must match the one PlusOneIdSelectorActivity.packAndSendResult
				// writes.
				application.setPlusOneId(data.getExtras().getString("com.quabevik.apps.plusone.id"));
				startUpdate();
			} else {
				if(application.getPlusOneId()==null) {
					Toast.makeText(this, R.string.error_no_id_selected, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
    
    

	@Override
	protected void onResume() {
		// Each registration here is paired with an unregister call in onPause; unregistering a
		// receiver that is not registered throws, so the two methods must stay balanced.
		IntentFilter refresh_started_filter = new IntentFilter();
		refresh_started_filter.addAction(PlusOneSyncService.SYNC_STARTED);
		registerReceiver(refreshStartedReceiver, refresh_started_filter);
		IntentFilter refresh_finished_filter = new IntentFilter();
		refresh_finished_filter.addAction(PlusOneSyncService.SYNC_FINISHED);
		registerReceiver(refreshFinishedReceiver, refresh_finished_filter);
		super.onResume();
	}


	@Override
	protected void onPause() {
		setProgressBarIndeterminateVisibility(false);
		unregisterReceiver(refreshStartedReceiver);
		unregisterReceiver(refreshFinishedReceiver);
		super.onPause();
	}


	/**
	 * Asks PlusOneSyncService to update the links; progress and completion come back only through
	 * the SYNC_STARTED and SYNC_FINISHED broadcasts handled above.
	 */
	private void startUpdate() {
		Intent refreshService = new Intent(this, PlusOneSyncService.class);
		refreshService.putExtra(PlusOneSyncService.UPDATE_TYPE, PlusOneSyncService.UPDATE_PLUS_ONE_LINKS);
		startService(refreshService);
	}
	
	/**
	 * Repeats the onCreate query and builds a fresh adapter rather than changing the old one, so
	 * links and the adapter's data stay the same list.
	 */
	private void updateData() {
        try {
			QueryBuilder<PlusOneLink, Integer> builder =  linksDao.queryBuilder();
			builder.orderBy("position", true);
			links = builder.query();
			linksAdapter = new LinkInfoAdapter(this, R.layout.adt_link_info, links);
	        linksGrid.setAdapter(linksAdapter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		// The position maps directly into links because the adapter was built from that same list.
		PlusOneLink link = links.get(position);
    	Intent viewIntent = new Intent(Intent.ACTION_VIEW,
    			Uri.parse(link.getUrl()));
		startActivity(viewIntent);
	}

	
	/**
	 * Public and static so the fragment manager can create it again after a configuration change.
	 */
	public static class MenuFragment extends SherlockFragment {
    	
    	private MenuItem refresh;
    	private MenuItem preferences;
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		// Without this call the options menu callbacks below are never invoked for the
    		// fragment.
    		setHasOptionsMenu(true);
    	}
    	
    	@Override
    	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    		refresh = menu.add(R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh_updated);
            refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            preferences = menu.add(R.string.menu_change_id).setIcon(R.drawable.ic_menu_settings_updated);
            preferences.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	}
    	
    	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
    		boolean result;
    		// Items are added without ids, so they are matched by reference against those created
    		// in onCreateOptionsMenu.
    		if(item == refresh) {
    			String plusId = ((PlusOneApplication) getActivity().getApplication()).getPlusOneId();
    			if(plusId==null) {
					Toast.makeText(getActivity(), R.string.error_no_id_selected, Toast.LENGTH_LONG).show();
				} else {
					((PlusOneActivity)getActivity()).startUpdate();
				}
    			result = true;
    		} else if(item == preferences) {
    			Intent requestId = new Intent(getActivity(), PlusOneIdSelectorActivity.class);
            	Bundle extras = new Bundle();
            	// Pre-fills the picker with the current ID; when the ID is null, the field starts
            	// empty.
            	extras.putString("com.quabevik.apps.plusone.id", ((PlusOneApplication) getActivity().getApplication()).getPlusOneId());
            	requestId.putExtras(extras);
            	// Started from the activity rather than the fragment, so the result reaches
            	// PlusOneActivity.onActivityResult with the request code unchanged.
            	getActivity().startActivityForResult(requestId, GOOGLE_ID_REQUEST);
    			result = true;
    		}
    		else {
    			result = super.onOptionsItemSelected(item);
    		}
			return result;
    	}
    	
    }    

}

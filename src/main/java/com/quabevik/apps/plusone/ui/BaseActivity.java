/*
 * Ties an analytics session to each subclass's visible lifetime: a FlurryAgent session opens in
 * onStart and closes in onStop, after the superclass call.
 */
package com.quabevik.apps.plusone.ui;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;

public class BaseActivity extends SherlockFragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}

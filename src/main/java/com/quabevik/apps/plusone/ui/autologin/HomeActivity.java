/*
 * Shows the user's public Google+ activities in a list, but only when the launching intent carries
 * a "token" extra; otherwise it asks AuthUtils to refresh the auth token. Only the extra's
 * presence is checked, and its value is not read here. With the extra, the layout is set and an
 * AsyncTask fetches the profile and the public activity feed off the main thread. Back on the main
 * thread, it hands the items to an ActivityArrayAdapter.
 */
package com.quabevik.apps.plusone.ui.autologin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.quabevik.apps.plusone.ui.autologin.auth.AuthUtils;
import com.google.api.services.plus.Plus;
import com.google.api.services.plus.model.Person;

import java.io.IOException;
import java.util.List;

public class HomeActivity extends Activity {

  public static final String TAG = HomeActivity.class.getName();

  private ListView mListView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // A null intent and an intent without the extra both go to the token refresh.
    if (intent != null && intent.hasExtra("token")) {
      setContentView(R.layout.activity_list);
      mListView = (ListView) findViewById(R.id.activityList);
      AsyncTask<String, Void, List<com.google.api.services.plus.model.Activity>> task =
          new AsyncTask<String, Void, List<com.google.api.services.plus.model.Activity>>() {

            @Override
            protected List<com.google.api.services.plus.model.Activity> doInBackground(
                String... arg) {
              // Stays null if either request throws IOException, so a failure reaches
              // onPostExecute as null.
              List<com.google.api.services.plus.model.Activity> items = null;

              String userId = "me";
              try {
                Plus plus = new PlusWrap(HomeActivity.this).get();
                Person me = plus.people().get(userId).execute();
                Log.e(TAG, me.getId());

                com.google.api.services.plus.model.ActivityFeed feed =
                    plus.activities().list(userId, "public").execute();

                items = feed.getItems();

              } catch (IOException e) {
                Log.e(TAG, "Unable to list recommended people for user: " + arg[0], e);
              }
              return items;
            }

            @Override
            protected void onPostExecute(List<com.google.api.services.plus.model.Activity> result) {
              // On a null result no adapter is set, so the list stays empty.
              if (result != null) {
                mListView.setAdapter(
                    new ActivityArrayAdapter(HomeActivity.this.getApplicationContext(), result));
              }
            }
          };
      // This argument appears only in the failure log, and the requests use the fixed userId.
      task.execute("me");
    } else {
      AuthUtils.refreshAuthToken(this);
    }
  }
}

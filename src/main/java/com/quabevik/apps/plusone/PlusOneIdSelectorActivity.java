/*
 * Lets the user choose the ID either by typing a numeric one or by fetching it from the Google+
 * API for the signed-in account, then hands it back to the caller as an activity result. Both
 * paths end in packAndSendResult, which stores the ID under the extra key the caller reads and
 * finishes with RESULT_OK. Leaving the screen any other way, such as with Back, gives the caller a
 * canceled result.
 */
package com.quabevik.apps.plusone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.R;
import com.quabevik.apps.plusone.ui.BaseActivity;
import com.quabevik.apps.plusone.ui.autologin.PlusWrap;
import com.quabevik.apps.plusone.ui.autologin.auth.AuthUtils;
import com.google.api.services.plus.Plus;
import com.google.api.services.plus.model.Person;

import java.io.IOException;

public class PlusOneIdSelectorActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText googlePlusIdEdit;
	private Button continueBtn;
	private Button autoLoginBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_plus_one_id_selector);
		googlePlusIdEdit = (EditText) findViewById(R.id.googlePlusIdEdit);
		// The menu passes the existing ID to pre-fill the field; the first-run request passes no
		// extras.
		Bundle extras = getIntent().getExtras();
		if(extras!=null) {
			String plusOneId = extras.getString("com.quabevik.apps.plusone.id");
			googlePlusIdEdit.setText(plusOneId);
		}
		continueBtn = (Button) findViewById(R.id.continueBtn);
		continueBtn.setOnClickListener(this);
		autoLoginBtn = (Button) findViewById(R.id.autoLoginBtn);
		autoLoginBtn.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		if(v==continueBtn) {
			if(validateId()) {
				packAndSendResult(googlePlusIdEdit.getText().toString());
			} else {
				googlePlusIdEdit.setError(getResources().getString(R.string.error_invalid_id));
			}
		} else if(v==autoLoginBtn) {
			Log.i("PlusOneIdSelector", "Requesting right");
			// Refreshes the auth token first, then runs the profile request off the main thread in
			// an AsyncTask.
			AuthUtils.refreshAuthToken(this);
     	    AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

     	          @Override
     	          protected String doInBackground(String... params) {
     	        	 String id = null;
     	        	 try {
     	        		 Log.i("PlusOneIdSelector", "sending request");
						Plus plus = new PlusWrap(PlusOneIdSelectorActivity.this).get();
						// "me" resolves to the authenticated user's own profile.
						Person me = plus.people().get("me").execute();
						id = me.getId();
					} catch (IOException e) {
						Log.i("PlusOneIdSelector", e.toString());
					}
     	          return id;
     	          }

     	          @Override
     	          protected void onPostExecute(String id) {
     	                if (id != null) {
     	                	packAndSendResult(id);
     	                }
     	          }
     	    };
     	   task.execute("me");
		}
	}

	private boolean validateId() {
		boolean valid = true;
		// Empty or whitespace-only input is invalid, and the loop below also rejects any non-digit
		// character, so "123" passes while "12a" and " 123" fail.
		if(googlePlusIdEdit.getText()==null || googlePlusIdEdit.getText().toString().trim().length()==0) {
			valid = false;
		}
		String plusId = googlePlusIdEdit.getText().toString();
		for(int i = 0, n = plusId.length(); i < n; i++) {
			if(plusId.charAt(i)<'0' || plusId.charAt(i)>'9') {
				valid = false;
				break;
			}
		}
		return valid;
	}
	
	private void packAndSendResult(String plusId) {
		Intent result = new Intent();
		Bundle b = new Bundle();
		// The key must match the one PlusOneActivity.onActivityResult reads.
		b.putString("com.quabevik.apps.plusone.id", plusId);
		result.putExtras(b);
		setResult(RESULT_OK, result);
		finish();
	}
}

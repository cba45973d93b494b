/*
 * A launch screen that loads saved preferences, forwards to the welcome screen on first run and to
 * the dashboard otherwise, and then finishes itself so it does not stay behind the next screen.
 */
package com.Belsaren.reddionic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class Start extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RedditSettings rs = new RedditSettings();
		rs.loadRedditPreferences(getApplicationContext());
		if(rs.first){
			startActivity(new Intent(this,Welcome.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		else{
			startActivity(new Intent(this,Dashboard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		finish();
	};

}

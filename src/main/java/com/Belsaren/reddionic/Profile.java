/*
 * Fetches the named user's account data off the main thread through RedditAPI.getAbout and fills
 * the profile layout's text views with it.
 */
package com.Belsaren.reddionic;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The account of the "username" extra: name, karma, age, gold and mod.
 */
public class Profile extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(RedditAPI.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		new AboutLoader().execute(getIntent().getStringExtra("username"));
	}

	class AboutLoader extends AsyncTask<String, Void, AboutData> {
		@Override
		protected AboutData doInBackground(String... username) {
			// This runs on a background thread; the views are set only in onPostExecute, back on
			// the main thread.
			return RedditAPI.getAbout(username[0]);
		}

		@Override
		protected void onPostExecute(AboutData about) {
			// getAbout returns null on any failure, and the fields then keep whatever the layout
			// gives them.
			if (about == null) {
				return;
			}
			((TextView) findViewById(R.id.name)).setText(about.getName());
			((TextView) findViewById(R.id.link_karma)).setText(about.getLink_karma() + " link karma");
			((TextView) findViewById(R.id.comment_karma)).setText(about.getComment_karma() + " comment karma");
			((TextView) findViewById(R.id.age)).setText("redditor for "
					+ Utils.getTimeAgo2(Double.parseDouble(about.getCreated_utc())));
			((TextView) findViewById(R.id.gold)).setText("Gold: " + (about.getIs_gold() ? "yes" : "no"));
			((TextView) findViewById(R.id.mod)).setText("Mod: " + (about.getIs_mod() ? "yes" : "no"));
		}
	}
}

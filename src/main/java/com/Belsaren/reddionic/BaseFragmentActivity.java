/*
 * Base for the app's Sherlock fragment activities: subclasses supply refresh and setupMore, and a
 * shared counter keeps the action-bar progress spinner showing while any load is running.
 */
package com.Belsaren.reddionic;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public abstract class BaseFragmentActivity extends SherlockFragmentActivity {

	View theActionBar;


	PopupWindow pw;
	
	private final RedditSettings mSettings = new RedditSettings();

	Activity act = this;

	Context context;

	/**
	 * Static, so it is shared by every instance of every subclass; each startLoading needs one
	 * matching stopLoading, or the spinner stays visible.
	 */
	static int thread_count = 0;


	public void setupActionBar(){
		theActionBar = findViewById(R.id.actionbar);
		setupMore();
	}
	
	public abstract void refresh();
	public void startLoading(final MenuItem item) {
		thread_count++;
		setSupportProgressBarIndeterminateVisibility(true);
	}

	public void stopLoading(MenuItem item) {
		thread_count--;
		if (thread_count == 0) {
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	public abstract void setupMore();

}

/*
 * Builds the home screen's pager from the subreddit names that DatabaseHelper holds. It also adds
 * action-bar items for refreshing the page in view and for opening the messages, search, subreddit
 * and preference screens. Browse_New owns the pages; this activity keeps only the pager, which it
 * hands back for a refresh.
 */
package com.Belsaren.reddionic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The home screen: one page of threads per saved subreddit, in the saved order.
 */
public class Dashboard extends BaseFragmentActivity {
	ViewPager mPager;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Refresh").setIcon(R.drawable.refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("Messages").setIcon(R.drawable.message_icon)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("Search").setIcon(R.drawable.search)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("Subreddits").setIcon(R.drawable.r)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("Preferences");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are told apart by title, as added in onCreateOptionsMenu.
		if (item.getTitle().equals("Refresh")) {
			refresh();
		} else if (item.getTitle().equals("Messages")) {
			startActivity(new Intent(this, MessageView.class));
		} else if (item.getTitle().equals("Search")) {
			startActivity(new Intent(this, SearchInit.class));
		} else if (item.getTitle().equals("Subreddits")) {
			startActivity(new Intent(this, SubredditInit.class).putExtra("old", "old"));
		} else if (item.getTitle().equals("Preferences")) {
			startActivity(new Intent(this, Preference.class));
		} else {
			// Any other item, such as one the action bar adds itself, is left to the caller by
			// returning false.
			return false;
		}
		return true;
	}

	public void onCreate(Bundle savedInstanceState) {
		setTheme(RedditAPI.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse);
		getSupportActionBar().setIcon(R.drawable.logo);
		// An empty title leaves only the logo in the bar.
		getSupportActionBar().setTitle("");
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bg));
		// The pager must have the id pager, because each ThreadListFragment finds its Page by
		// looking up that id in the activity.
		mPager = (ViewPager) findViewById(R.id.pager);
		Browse_New.setup(this, new DatabaseHelper(getApplicationContext()).getSubReddit(), mPager);
	}

	/** Loads the page shown again from its first threads. */
	@Override
	public void refresh() {
		// Only the page in view is emptied; the other pages keep their rows.
		Browse_New.refresh(mPager);
	}

	@Override
	public void setupMore() {

	}
}

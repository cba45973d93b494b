package com.Belsaren.reddionic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * The threads of one subreddit, the "sr" extra (as Redirector gives it, e.g. "android/").
 */
public class SingleBrowse extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(RedditAPI.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse);
		ArrayList<String> sr = new ArrayList<String>();
		sr.add(getIntent().getStringExtra("sr"));
		Browse_New.setup(this, sr, (ViewPager) findViewById(R.id.pager));
	}
}

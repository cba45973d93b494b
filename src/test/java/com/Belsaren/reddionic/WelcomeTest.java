package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	@Test
	public void pagesSkipAndLogin() throws Exception {
		StandIns.start();
		Welcome.currentPage = 0;
		Activity w = StandIns.run(Welcome.class, new Intent());
		click(w, "Start");
		w.onBackPressed();
		click(w, "Start");
		click(w, "Skip");
		assertEquals(SubredditInit.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());

		// A wrong password, sent with Done, still goes on to SubredditInit, logged out: reddit's defaults.
		click(w, "Log in");
		((TextView) w.findViewById(R.id.text1)).setText("alice ");
		TextView password = (TextView) w.findViewById(R.id.text2);
		password.setText("alice");
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		StandIns.settle();
		assertEquals(6, shown(StandIns.follow(w)).size());
		RedditSettings rs = new RedditSettings();
		rs.loadRedditPreferences(w);
		assertNull(rs.username);
		Calendar c = Calendar.getInstance();
		assertEquals((c.get(Calendar.MONTH) + 1) + " " + c.get(Calendar.DATE) + " " + c.get(Calendar.YEAR), rs.firstRunDate);

		// Reopened on the login page; the right password lists the user's subscriptions.
		w = StandIns.run(Welcome.class, new Intent());
		((TextView) w.findViewById(R.id.text1)).setText("alice ");
		((TextView) w.findViewById(R.id.text2)).setText("wonderland");
		click(w, "Log in");
		StandIns.settle();
		assertEquals(Arrays.asList("android", "pics", "programming"), shown(StandIns.follow(w)));
		rs.loadRedditPreferences(w);
		assertEquals("alice", rs.username);

		// Turned while logging in: the screen shown then goes on to SubredditInit.
		ActivityController<Welcome> turned = Robolectric.buildActivity(Welcome.class).setup();
		((TextView) turned.get().findViewById(R.id.text1)).setText("bob");
		((TextView) turned.get().findViewById(R.id.text2)).setText("builder");
		click(turned.get(), "Log in");
		turned.recreate();
		StandIns.settle();
		assertEquals(Arrays.asList("funny"), shown(StandIns.follow(turned.get())));
		assertTrue(turned.get().isFinishing());
		Welcome.currentPage = 0;
	}

	/** The picker rows of SubredditInit a. */
	static List<String> shown(Activity a) {
		return SubredditInitTest.rows((ListView) a.findViewById(R.id.list_));
	}

	/** Clicks the visible view showing text. */
	static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no view " + text);
	}
}

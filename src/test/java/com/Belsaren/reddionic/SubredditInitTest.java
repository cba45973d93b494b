/*
 * Walks through SubredditInit's two stages: a checklist for picking subreddits, then a list that
 * is reordered by dragging. The flow ends in Dashboard, with the order saved through
 * DatabaseHelper and the settings' first flag cleared. In the picker, the bottom bar shows
 * whenever a box is checked and hides when none is. rows reads names from either list depending on
 * its id, box finds a row's checkbox, and drag sends down, move and up touch events from a row's
 * handle. Reopening with "old" lists the saved subreddits first.
 */
package com.Belsaren.reddionic;

import static com.Belsaren.reddionic.WelcomeTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubredditInitTest {
	@Test
	public void pickReorderSaveAndReopen() throws Exception {
		StandIns.start();
		// "old" with nothing saved: reddit's defaults, none checked.
		Activity a = StandIns.run(SubredditInit.class, new Intent().putExtra("old", "1"));
		ListView picker = (ListView) a.findViewById(R.id.list_);
		View bar = a.findViewById(R.id.bottombar);
		assertEquals(Arrays.asList("pics", "funny", "AskReddit", "worldnews", "android", "todayilearned"), rows(picker));
		CheckBox funny = box(picker, 1);
		funny.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		funny.performClick();
		assertEquals(View.GONE, bar.getVisibility());

		click(a, "Add");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name)).setText("news");
		ShadowDialog.getLatestDialog().findViewById(R.id.add).performClick();
		StandIns.settle();
		// A subreddit added through the dialog goes to the top of the picker, already checked,
		// which shows the bar.
		assertEquals("news", rows(picker).get(0));
		assertTrue(box(picker, 0).isChecked());
		assertEquals(View.VISIBLE, bar.getVisibility());

		RoboMenu menu = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Menu item 1 checks every row, seven counting news. Selecting it a second time unchecks
		// them all and hides the bar.
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(1));
		StandIns.settle();
		assertEquals("Select All", menu.getItem(1).getTitle());
		assertTrue(box(picker, 6).isChecked());
		assertEquals(7, SubredditInit.checked.size());
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(1));
		assertEquals(View.GONE, bar.getVisibility());
		// Row 2 is checked first so that All and None are each tested as a change from a mixed
		// state.
		box(picker, 2).performClick();
		click(a, "All");
		StandIns.settle();
		assertTrue(box(picker, 3).isChecked());
		click(a, "None");
		StandIns.settle();
		assertFalse(box(picker, 3).isChecked());
		// Checking rows 0, 1, 2 and 5 picks news, pics, funny and android, and the order list
		// keeps them in picker order.
		for (int i : new int[] { 0, 1, 2, 5 }) {
			box(picker, i).performClick();
		}

		click(a, "Next");
		// Back from the order stage returns to the picker without leaving the activity.
		a.onBackPressed();
		assertEquals(View.VISIBLE, picker.getVisibility());
		click(a, "Next");
		StandIns.settle();
		ListView order = (ListView) a.findViewById(R.id.list);
		assertEquals(Arrays.asList("news", "pics", "funny", "android"), rows(order));
		// Dragging row 0 by its handle, released near the left edge over row 2's middle, moves
		// news to index 2.
		drag(order, 0, order.getChildAt(0).getLeft() + 5, order.getChildAt(2));
		assertEquals(Arrays.asList("pics", "funny", "news", "android"), rows(order));
		// Releasing at the list's right edge removes the dragged row instead of moving it, so
		// funny is dropped.
		drag(order, 1, order.getWidth() - 1, order.getChildAt(1));
		assertEquals(Arrays.asList("pics", "news", "android"), rows(order));

		click(a, "Next");
		StandIns.settle();
		// follow launches the activity that the final Next started.
		assertEquals(Dashboard.class, StandIns.follow(a).getClass());
		assertEquals(Arrays.asList("pics", "news", "android"), new DatabaseHelper(a).getSubReddit());
		RedditSettings rs = new RedditSettings();
		rs.loadRedditPreferences(RuntimeEnvironment.getApplication());
		assertFalse(rs.first);

		// Reopened with "old": the saved ones first, checked, then reddit's others.
		a = StandIns.run(SubredditInit.class, new Intent().putExtra("old", "1"));
		picker = (ListView) a.findViewById(R.id.list_);
		// The saved subreddits come first in their saved order, then reddit's other defaults in
		// their original order.
		assertEquals(Arrays.asList("pics", "news", "android", "funny", "AskReddit", "worldnews", "todayilearned"),
				rows(picker));
		assertTrue(box(picker, 2).isChecked());
		assertFalse(box(picker, 3).isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottombar).getVisibility());
	}

	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			// The order list (R.id.list) keeps names in a text view, and the picker keeps them as
			// the checkbox labels.
			out.add(((TextView) (lv.getId() == R.id.list ? v.findViewById(R.id.text) : box(lv, i))).getText().toString());
		}
		return out;
	}

	static CheckBox box(ListView lv, int i) {
		return (CheckBox) lv.getChildAt(i).findViewById(R.id.cb);
	}

	/** Presses row from's handle, moves to (x, the middle of target) and lets go. */
	static void drag(ListView lv, int from, int x, View target) throws Exception {
		View row = lv.getChildAt(from);
		View handle = row.findViewById(R.id.ImageView01);
		// The release point's y is the middle of the target row, so the drop lands on that row.
		int y = target.getTop() + target.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// The press starts at the centre of the handle, in list coordinates: row left + handle
		// left + half the handle's width. All three events share one timestamp.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
				row.getLeft() + handle.getLeft() + handle.getWidth() / 2, row.getTop() + row.getHeight() / 2, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		StandIns.settle();
	}
}

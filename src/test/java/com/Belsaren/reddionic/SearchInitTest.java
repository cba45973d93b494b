/*
 * Tests SearchInit's search list: the clear button on the term field, the footer that switches
 * between advanced fields and a summary of the search choices, recycled field rows, and the More
 * popup. A second test uses the Spinning subclass to watch the progress spinner while two
 * activities start and stop loading. This shows that BaseFragmentActivity.thread_count is shared
 * between them.
 */
package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchInitTest {
	ListView list;

	View row(int i) {
		// Running the main looper's queued work first makes the children reflect the last change
		// before one is read.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i);
	}

	int background(View v) {
		// Returns the drawable resource the background was created from, so button state can be
		// compared by resource id.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void clearFooterModesAndMoreMenu() throws Exception {
		StandIns.start();
		SearchInit act = (SearchInit) StandIns.run(SearchInit.class, new Intent());
		list = (ListView) act.findViewById(R.id.list);
		EditText search = (EditText) row(0).findViewById(R.id.text);
		View x = row(0).findViewById(R.id.x);
		search.setText("cats");
		assertEquals(View.VISIBLE, x.getVisibility());
		x.performClick();
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, x.getVisibility());
		search.setText("cats");

		View footer = row(1);
		footer.performClick();
		((EditText) row(1).findViewById(R.id.text)).setText("pics");
		// After the footer opens the advanced fields, the list shows 6 rows.
		assertEquals(6, list.getChildCount());
		// Pressing button1 once leaves it in the pressed drawable, while button2 pressed twice
		// toggles back to the plain border.
		View st = row(4).findViewById(R.id.button1), nsfw = row(4).findViewById(R.id.button2);
		st.performClick();
		nsfw.performClick();
		nsfw.performClick();
		assertEquals(R.drawable.light_gray_border3_pressed, background(st));
		assertEquals(R.drawable.light_gray_border3, background(nsfw));

		// A second footer click replaces the fields with a summary: the footer reads ADVANCED
		// SEARCH, and the rows offer the term alone or the term within the subreddit.
		footer.performClick();
		assertEquals("ADVANCED SEARCH", ((TextView) footer.findViewById(R.id.text)).getText());
		assertEquals("search \"cats\"", ((TextView) row(1).findViewById(R.id.text)).getText());
		assertEquals("search \"cats\" in /r/pics",
				((TextView) row(2).findViewById(R.id.text)).getText());

		// back to the fields; the subreddit field recycled for the user row shows and fills the
		// user alone
		footer.performClick();
		// Passing row(1), the subreddit field, as convertView makes position 2, the user row,
		// reuse that view. The field must come back empty, and typing in it must fill mUser while
		// leaving mSR unchanged.
		EditText field = (EditText) list.getAdapter().getView(2, row(1), list).findViewById(R.id.text);
		assertEquals("", field.getText().toString());
		field.setText("bob");
		assertEquals("cats pics bob", act.term + " " + act.mSR + " " + act.mUser);

		act.findViewById(R.id.more).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) pw.getContentView();
		assertEquals("Search Post Sidebar", ((TextView) items.getChildAt(0)).getText() + " "
				+ ((TextView) items.getChildAt(1)).getText() + " "
				+ ((TextView) items.getChildAt(2)).getText());
		// Item 1 is Post: it shows Coming Soon and dismisses the popup.
		items.getChildAt(1).performClick();
		assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
		assertFalse(pw.isShowing());
	}

	/** Records what the spinner is told, to see the count both activities share. */
	public static class Spinning extends SearchInit {
		/**
		 * Holds the last visibility passed to the spinner.
		 */
		boolean shown;

		@Override
		public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
			shown = visible;
		}
	}

	@Test
	public void spinnerHidesWhenEveryActivityStopped() {
		// thread_count is static and shared by activities and tests, so it is zeroed first.
		BaseFragmentActivity.thread_count = 0;
		Spinning a = Robolectric.buildActivity(Spinning.class).setup().get();
		Spinning b = Robolectric.buildActivity(Spinning.class).setup().get();
		a.startLoading(null);
		b.startLoading(null);
		// The count goes 0, 1, 2, then 1: the spinner stays shown while b is loading, and it hides
		// only when b stops and the count reaches 0.
		a.stopLoading(null);
		assertTrue(a.shown);
		b.stopLoading(null);
		assertFalse(b.shown);
	}
}

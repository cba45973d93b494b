/*
 * Tests MessageView's Inbox and Sent tabs against the messages held by StandIns.reddit, and
 * provides helpers that other tests reuse. message finds a stored message by kind and id so tests
 * can check what the server recorded; row maps an adapter position to the child view on screen;
 * menu fills a RoboMenu through onCreatePanelMenu and selects items by title. The single test runs
 * one long sequence: opening rows, toggling read state, replies, context links, paging and
 * refresh, then the Sent tab and the menu items that only show a toast.
 */
package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageViewTest {
	/** The stand-in's message called name (kind_id). */
	static JSONObject message(String name) throws Exception {
		// Scans in stored order and returns the first message whose kind + "_" + id equals name,
		// for example "t4_m31". It returns null when nothing matches, so a caller's getBoolean
		// then throws.
		JSONArray all = StandIns.reddit.data().getJSONArray("messages");
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			if ((m.getString("kind") + "_" + m.getString("id")).equals(name)) {
				return m;
			}
		}
		return null;
	}

	/** The row at position, its view among those shown. */
	static View row(ListView list, int position) {
		// A ListView keeps children only for visible rows, so the position is offset by the first
		// visible one. For example, position 24 with row 20 first on screen is child 4; a position
		// off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void click(View row, int id) {
		row.findViewById(id).performClick();
	}

	/** Chooses the ABS options menu's item called title. */
	static void menu(Activity a, String title) throws Exception {
		// onCreatePanelMenu fills the RoboMenu as the action bar would. Every item whose title
		// matches is selected, not just the first; if none matches, nothing is selected but settle
		// still runs.
		RoboMenu menu = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
			}
		}
		StandIns.settle();
	}

	@Test
	public void inboxAndSentWithPagingMarksContextRepliesAndMenu() throws Exception {
		StandIns.start();
		RedditAPI.loginUser("alice", "wonderland", new RedditSettings(), RuntimeEnvironment.getApplication());
		MessageView mv = (MessageView) StandIns.run(MessageView.class, new Intent());
		// mTabsAdapter is static, so item 0's ListFragment is the Inbox tab of the activity just
		// launched.
		ListView inbox = ((ListFragment) MessageView.mTabsAdapter.getItem(0)).getListView();
		// 25 rows is the first page; scrolling to the end later loads the rest.
		assertEquals(25, inbox.getCount());
		assertEquals("My garden at dawn", ((TextView) row(inbox, 0).findViewById(R.id.title)).getText().toString());
		View keys = row(inbox, 1);
		assertEquals("Keys", ((TextView) keys.findViewById(R.id.title)).getText().toString());
		assertEquals("bob", ((TextView) keys.findViewById(R.id.author)).getText().toString());

		// a row opens and closes
		assertEquals(View.GONE, keys.findViewById(R.id.body).getVisibility());
		// A click on the row layout shows the body, and a second click hides it again.
		click(keys, R.id.RelativeLayout01);
		assertEquals(View.VISIBLE, keys.findViewById(R.id.body).getVisibility());
		assertEquals("About the keys: can we talk it over this week?", ((TextView) keys.findViewById(R.id.body)).getText().toString());
		click(keys, R.id.RelativeLayout01);
		assertEquals(View.GONE, keys.findViewById(R.id.body).getVisibility());

		// mark as read, then as unread
		click(keys, R.id.RelativeLayout01);
		click(keys, R.id.button1);
		StandIns.settle();
		assertFalse(message("t4_m31").getBoolean("new"));
		click(keys, R.id.button1);
		StandIns.settle();
		assertTrue(message("t4_m31").getBoolean("new"));

		// a reply: Back closes it; sent from its own box while another row's is open; an empty one fails
		click(keys, R.id.button3);
		assertEquals(View.VISIBLE, keys.findViewById(R.id.reply).getVisibility());
		// With a reply box open, Back closes that box and leaves the activity running.
		mv.onBackPressed();
		assertEquals(View.GONE, keys.findViewById(R.id.reply).getVisibility());
		assertFalse(mv.isFinishing());
		click(keys, R.id.button3);
		((TextView) keys.findViewById(R.id.replyText)).setText("Under the mat.");
		// Opening another row's reply box before sending shows that the send takes the text from
		// the keys row's own box.
		click(row(inbox, 2), R.id.button3);
		click(keys, R.id.replyButton);
		StandIns.settle();
		assertEquals("Successful", ShadowToast.getTextOfLatestToast());
		JSONArray all = StandIns.reddit.data().getJSONArray("messages");
		JSONObject sent = all.getJSONObject(all.length() - 1);
		// The stored reply goes from alice to bob with the subject "re: " plus the original
		// subject "Keys".
		assertEquals("alice bob re: Keys Under the mat.", sent.getString("author") + " " + sent.getString("dest") + " "
				+ sent.getString("subject") + " " + sent.getString("body"));
		// The box is sent again with no text, and the app shows Failed for the empty reply.
		click(keys, R.id.button3);
		click(keys, R.id.replyButton);
		StandIns.settle();
		assertEquals("Failed", ShadowToast.getTextOfLatestToast());

		// context of a post reply
		click(row(inbox, 0), R.id.RelativeLayout01);
		click(row(inbox, 0), R.id.button2);
		Intent context = shadowOf(mv).getNextStartedActivity();
		assertEquals(CommentsView.class.getName(), context.getComponent().getClassName());
		// A post reply's context carries comment "true" along with thread x1a2b4, comment c0r004
		// and context depth 3.
		assertEquals("x1a2b4 c0r004 3 true", context.getStringExtra("thread_id") + " " + context.getStringExtra("comment_id") + " "
				+ context.getStringExtra("num_context") + " " + context.getStringExtra("comment"));

		// scrolled to the end: the last page; Refresh starts again from the first
		inbox.setSelection(24);
		StandIns.settle();
		assertEquals(28, inbox.getCount());
		assertTrue(RedditAPI.inbox_mLastPage);
		inbox.setSelection(0);
		// Refresh starts over from the first page, so the count falls back to 25.
		menu(mv, "Refresh");
		assertEquals(25, inbox.getCount());
		// scrolled before a refreshed first page arrives
		mv.refresh();
		inbox.scrollListBy(inbox.getHeight());
		StandIns.settle();
		assertEquals(25, inbox.getCount());

		// the Sent tab lists alice's messages, the reply first
		MessageView.mTabHost.setCurrentTab(1);
		StandIns.settle();
		ListView outbox = ((ListFragment) MessageView.mTabsAdapter.getItem(1)).getListView();
		// The Sent tab holds alice's five messages, and the reply sent above is the newest, in row
		// 0.
		assertEquals(5, outbox.getCount());
		assertEquals("re: Keys", ((TextView) row(outbox, 0).findViewById(R.id.title)).getText().toString());
		click(row(outbox, 0), R.id.button3);
		((TextView) row(outbox, 0).findViewById(R.id.replyText)).setText("And the gate?");
		// As in the inbox, another row's reply box is open while row 0's text is sent.
		click(row(outbox, 1), R.id.button3);
		click(row(outbox, 0), R.id.replyButton);
		StandIns.settle();
		all = StandIns.reddit.data().getJSONArray("messages");
		assertEquals("And the gate?", all.getJSONObject(all.length() - 1).getString("body"));

		for (String title : new String[] { "Post", "Open All", "Search" }) {
			// Resetting the toasts before each title means a toast left over from an earlier item
			// cannot satisfy the next assertion.
			ShadowToast.reset();
			menu(mv, title);
			assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
		}
	}
}

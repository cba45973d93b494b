/*
 * Runs the Message activity as a logged-in alice and covers its pager of categories, the sliding
 * drawer's row actions, the feedback popup and Back handling. After each action that starts
 * background work, the test calls StandIns.settle; it calls animate so the drawer's animation can
 * finish. Results are read from the views, from Message's static r_adapters and listFragments, and
 * from the messages stored in StandIns.reddit. The steps depend on their order: the kept feedback
 * options and the logged-out submit both build on the state the earlier steps leave behind.
 */
package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	static String text(Message m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	/** Runs the drawer's animation to its end. */
	static void animate() {
		// Advances the main looper's clock by two seconds and runs whatever falls due, so delayed
		// animation steps run without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void categoriesMarksContextFeedbackAndBack() throws Exception {
		StandIns.start();
		RedditAPI.loginUser("alice", "wonderland", new RedditSettings(), RuntimeEnvironment.getApplication());
		Message m = (Message) StandIns.run(Message.class, new Intent());
		// An empty string pads each end so that page i reads its previous, current and next
		// handles from labels[i], labels[i + 1] and labels[i + 2]. For example, page 0 expects ""
		// + "All" + "Messages", and page 5 expects "Sent" + "Moderator" + "".
		String[] labels = { "", "All", "Messages", "Comment Replies", "Post Replies", "Sent", "Moderator", "" };
		// Expected row counts per page, in the order All, Messages, Comment Replies, Post Replies,
		// Sent, Moderator; Moderator is empty.
		int[] rows = { 25, 24, 2, 2, 4, 0 };
		for (int i = 0; i < 6; i++) {
			m.mPager.setCurrentItem(i);
			StandIns.settle();
			assertEquals(labels[i] + labels[i + 1] + labels[i + 2],
					text(m, R.id.handle_previous) + text(m, R.id.handle_current) + text(m, R.id.handle_next));
			// r_adapters is a static list indexed by page, so the adapter for page i is read
			// directly rather than through the pager.
			assertEquals(rows[i], Message.r_adapters.get(i).getCount());
		}

		// the drawer opens on Comment Replies; its newest row is marked read, unread, and its context opened
		m.mPager.setCurrentItem(2);
		StandIns.settle();
		m.drawer.animateOpen();
		animate();
		assertTrue(m.drawerOpen);
		// Child 0 is the first row shown, and its title identifies it as the t1_c0r003 comment
		// reply.
		View row = Message.listFragments.get(2).getListView().getChildAt(0);
		assertEquals("Favourite text editor", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// Clicking the row's layout opens the row before its buttons are pressed, as
		// MessageViewTest does for inbox rows.
		row.findViewById(R.id.RelativeLayout01).performClick();
		// button1 toggles read state. The check reads the server's stored "new" flag, so it proves
		// the request arrived, not just that the view changed.
		row.findViewById(R.id.button1).performClick();
		StandIns.settle();
		assertFalse(MessageViewTest.message("t1_c0r003").getBoolean("new"));
		row.findViewById(R.id.button1).performClick();
		StandIns.settle();
		assertTrue(MessageViewTest.message("t1_c0r003").getBoolean("new"));
		row.findViewById(R.id.button2).performClick();
		Intent context = shadowOf(m).getNextStartedActivity();
		assertEquals(CommentsView.class.getName(), context.getComponent().getClassName());
		// The three extras are joined with spaces so that a single assertion checks thread,
		// comment and context depth together.
		assertEquals("x1a2b5 c0r003 3", context.getStringExtra("thread_id") + " " + context.getStringExtra("comment_id") + " "
				+ context.getStringExtra("num_context"));

		// feedback with the username and a screenshot goes to reddit as a message
		shadowOf(m).clickMenuItem(R.id.feedback);
		StandIns.settle();
		View popup = m.pw.getContentView();
		((TextView) popup.findViewById(R.id.text)).setText("Love it");
		ListView options = (ListView) popup.findViewById(R.id.list);
		((CheckBox) options.getChildAt(2).findViewById(R.id.check)).setChecked(true);
		((CheckBox) options.getChildAt(3).findViewById(R.id.check)).setChecked(true);
		// Options 2 and 3 were checked above; the body below shows that they add alice's username
		// and a screenshot line.
		popup.findViewById(R.id.submit).performClick();
		StandIns.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Feedback Submitted!"));
		JSONArray all = StandIns.reddit.data().getJSONArray("messages");
		JSONObject feedback = all.getJSONObject(all.length() - 1);
		assertEquals(RedditAPI.FEEDBACK_TO, feedback.getString("dest"));
		// The expected body is the text, then the username, then "Screenshot taken: WxH (not
		// attached)" with any dimensions, each line ending in a newline. The body is also passed
		// as the failure message.
		assertTrue(feedback.getString("body"), feedback.getString("body").matches("Love it\nalice\nScreenshot taken: \\d+x\\d+ \\(not attached\\)\n"));

		// the popup opens again with the options kept; Back closes the drawer, then the popup
		shadowOf(m).clickMenuItem(R.id.feedback);
		StandIns.settle();
		options = (ListView) m.pw.getContentView().findViewById(R.id.list);
		// Checks all six options, so an option wrongly left checked also fails; only 2 and 3
		// should still be checked.
		for (int i = 0; i < 6; i++) {
			assertEquals("option " + i, i == 2 || i == 3, ((CheckBox) options.getChildAt(i).findViewById(R.id.check)).isChecked());
		}
		// The first Back closes the drawer while the popup stays up; the second Back closes the
		// popup without finishing the activity.
		m.onBackPressed();
		animate();
		assertFalse(m.drawerOpen);
		assertTrue(m.pw.isShowing());
		m.onBackPressed();
		assertFalse(m.pw.isShowing());
		assertFalse(m.isFinishing());

		// logged out, reddit refuses it; after the submit one Back leaves the screen
		RedditAPI.mClient.getCookieStore().clear();
		shadowOf(m).clickMenuItem(R.id.feedback);
		m.pw.getContentView().findViewById(R.id.submit).performClick();
		StandIns.settle();
		assertEquals("Feedback Failed!", ShadowToast.getTextOfLatestToast());
		// After the failed submit, nothing intercepts Back, so a single press finishes the
		// activity.
		m.onBackPressed();
		assertTrue(m.isFinishing());
	}
}

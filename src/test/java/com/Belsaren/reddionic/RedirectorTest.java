/*
 * Tests how Redirector maps each reddit link form to a screen and extras, then follows redirected
 * links into the screens they open. redirect builds and sets up a Redirector for a VIEW intent;
 * assertOpens reads the next started activity and compares its class and each name=value extra.
 * The second test uses StandIns.run so that each started activity is launched and settled. It then
 * checks a subreddit list, comment trees with their indentation, and a profile's fields.
 */
package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedirectorTest {
	private static Activity redirect(String link) {
		return Robolectric.buildActivity(Redirector.class,
				new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link))).setup().get();
	}

	/** The screen and extras link opens: class name, then extra name=value pairs. */
	private static void assertOpens(String link, Class<?> screen, String... extras) {
		Intent open = shadowOf(redirect(link)).getNextStartedActivity();
		assertEquals(link, screen.getName(), open.getComponent().getClassName());
		for (String extra : extras) {
			// The limit of 2 keeps any later '=' in the value and keeps an empty value:
			// "comment_id=" splits into "comment_id" and "", so the extra must equal the empty
			// string.
			String[] kv = extra.split("=", 2);
			assertEquals(link + " " + kv[0], kv[1], open.getStringExtra(kv[0]));
		}
	}

	@Test
	public void eachLinkFormOpensItsScreen() {
		String comments = "http://www.reddit.com/r/android/comments/a01/which_phone/";
		// A thread link with no comment id gives an empty comment_id and num_context, and comment
		// "false".
		assertOpens(comments, CommentsView.class, "thread_id=a01", "comment_id=", "num_context=", "comment=false");
		assertOpens(comments + "c03", CommentsView.class, "thread_id=a01", "comment_id=c03", "num_context=", "comment=true");
		// The context query sets num_context to 2; the comment extra is not checked for this form.
		assertOpens(comments + "c03?context=2", CommentsView.class, "thread_id=a01", "comment_id=c03", "num_context=2");
		// The path after /r/ is passed through as-is, so a trailing slash stays in sr
		// ("android/"), while "pics" has none.
		assertOpens("http://www.reddit.com/r/android/", SingleBrowse.class, "sr=android/");
		assertOpens("http://reddit.com/r/pics", SingleBrowse.class, "sr=pics");
		assertOpens("http://www.reddit.com/user/alice", Profile.class, "username=alice");
		assertOpens("https://www.reddit.com/u/bob", Profile.class, "username=bob");
		// A redd.it short link gives thread a01 with comment_id "/".
		assertOpens("http://www.redd.it/a01", CommentsView.class, "thread_id=a01", "comment_id=/", "num_context=",
				"comment=false");
		// Redirector finishes once it has started the target screen, and it also finishes for a
		// link with no data.
		assertTrue(redirect("http://www.reddit.com/r/android/").isFinishing());
		assertTrue(redirect(null).isFinishing());
	}

	@Test
	public void linkedScreensShowStandInData() throws Exception {
		StandIns.start();
		Activity browse = StandIns.run(Redirector.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.reddit.com/r/pics/")));
		ListView threads = (ListView) browse.findViewById(android.R.id.list);
		assertEquals(2, threads.getCount());
		assertEquals("A cat", ((TextView) threads.getChildAt(0).findViewById(R.id.title)).getText().toString());
		// Clicking the second row starts the comments screen for thread p02.
		threads.performItemClick(threads.getChildAt(1), 1, 0);
		assertEquals("p02", shadowOf(browse).getNextStartedActivity().getStringExtra("thread_id"));

		String comments = "http://www.reddit.com/r/android/comments/a01/which_phone/";
		// Each row is author:body:depth. The full thread lists four comments, with the second
		// reply nested at depth 2.
		assertComments(comments, "Which phone should I buy?", "Looking for a phone with a good camera.",
				"bob:Any Nexus.:0", "alice:Which one?:1", "bob:The newest one.:2", "alice:Battery matters more.:0");
		// Context 1 on c03 shows its parent and then c03 itself, with depths renumbered from 0.
		assertComments(comments + "c03?context=1", "Which phone should I buy?",
				"Looking for a phone with a good camera.", "alice:Which one?:0", "bob:The newest one.:1");
		// Opening c02 shows c02 and its reply. That gives the same two rows as c03 with context 1,
		// since c02 is c03's parent.
		assertComments(comments + "c02", "Which phone should I buy?",
				"Looking for a phone with a good camera.", "alice:Which one?:0", "bob:The newest one.:1");
		assertComments("http://www.redd.it/p01", "A cat", "http://example.com/cat.jpg", "alice:Nice cat.:0");

		Activity profile = StandIns.run(Redirector.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.reddit.com/user/alice")));
		assertEquals("alice", text(profile, R.id.name));
		assertEquals("1520 link karma", text(profile, R.id.link_karma));
		assertEquals("8812 comment karma", text(profile, R.id.comment_karma));
		// The age is compared with Utils.getTimeAgo2 of the same timestamp rather than a fixed
		// string, so the result does not depend on the current date.
		assertEquals("redditor for " + Utils.getTimeAgo2(1262304000L), text(profile, R.id.age));
		assertEquals("Gold: yes", text(profile, R.id.gold));
		assertEquals("Mod: no", text(profile, R.id.mod));
	}

	/** Opens link and checks the thread's title and text, then each comment as author:body:depth. */
	private static void assertComments(String link, String title, String text, String... rows) throws Exception {
		Activity view = StandIns.run(Redirector.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		assertEquals(title, text(view, R.id.title));
		assertEquals(text, text(view, R.id.text).trim());
		ListView list = (ListView) view.findViewById(R.id.list);
		assertEquals(link, rows.length, list.getCount());
		for (int i = 0; i < rows.length; i++) {
			// Splitting on ':' requires that no author or body in the expected rows contains a
			// colon.
			String[] row = rows[i].split(":");
			// Calling getView with no convertView builds every row, including rows that are not on
			// screen.
			View v = list.getAdapter().getView(i, null, list);
			assertEquals(row[0], ((TextView) v.findViewById(R.id.author)).getText().toString());
			assertEquals(row[1], ((TextView) v.findViewById(R.id.body)).getText().toString().trim());
			// Indentation is depth × 16 dp converted to pixels and truncated. For example, depth 2
			// at density 1.5 gives 48 px.
			assertEquals((int) (Integer.parseInt(row[2]) * 16 * view.getResources().getDisplayMetrics().density),
					v.getPaddingLeft());
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

/*
 * Checks that RedditSettings keeps state across loads. A login's session cookie is put back into
 * RedditAPI's client when SubredditInit starts after both the cookie store and redditSessionCookie
 * have been cleared. Homepage and comment sort written by saveRedditPreferences come back in a
 * fresh instance.
 */
package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Arrays;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RedditSettingsTest {
	@Test
	public void savedSessionComesBackOnNextLoad() throws Exception {
		StandIns.start();
		assertTrue(RedditAPI.loginUser("alice", "wonderland", new RedditSettings(), RuntimeEnvironment.getApplication()));
		// The first cookie after login is kept, so that its name and value can be compared with
		// the one that comes back.
		Cookie session = RedditAPI.mClient.getCookieStore().getCookies().get(0);
		// As a new start of the app: no cookie in memory.
		RedditAPI.mClient.getCookieStore().clear();
		RedditSettings.redditSessionCookie = null;

		assertEquals(Arrays.asList("android", "pics", "programming"),
				WelcomeTest.shown(StandIns.run(SubredditInit.class, new Intent())));
		Cookie back = RedditAPI.mClient.getCookieStore().getCookies().get(0);
		// Name and value are concatenated, so one assertion shows that the restored cookie is the
		// same one the login saved.
		assertEquals(session.getName() + session.getValue(), back.getName() + back.getValue());
	}

	@Test
	public void savedHomepageAndCommentSortComeBackOnNextLoad() {
		RedditSettings saved = new RedditSettings();
		saved.homepage = "pics";
		saved.commentsSortByUrl = "sort=new";
		saved.saveRedditPreferences(RuntimeEnvironment.getApplication());
		RedditSettings loaded = new RedditSettings();
		loaded.loadRedditPreferences(RuntimeEnvironment.getApplication());
		// Both fields are joined with a space, so one assertion covers homepage "pics" and sort
		// "sort=new".
		assertEquals("pics sort=new", loaded.homepage + " " + loaded.commentsSortByUrl);
	}
}

/*
 * Holds the app's settings and login session as plain fields, read from and written to the default
 * SharedPreferences. loadRedditPreferences fills every field, using a default where a key is
 * missing. It also rebuilds the session cookie and adds it to the shared HTTP client's cookie
 * store. saveRedditPreferences writes the fields back under the same keys, so a key changed in one
 * method must change in the other. The session cookie and its value are static, so all instances
 * share them.
 */
package com.Belsaren.reddionic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.CookieSyncManager;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class RedditSettings {
	private static final String TAG = "RedditSettings";
	
	/**
	 * Static and shared by every instance; set by loadRedditPreferences or setRedditSessionCookie
	 * and read when saving.
	 */
	static Cookie redditSessionCookie = null;
	static String cookieValue = null;

	int numUsername = 0;
	String username = null;
	String username2 = null;
	String username3 = null;
	String username4 = null;
	String username5 = null;
	long lastCheckedDateUTC = 0;
	boolean firstRun = true;
	boolean firstRun3 = true;
	boolean firstRun4 = true;
	boolean firstRun5 = true;
	boolean firstLook_subreddit = true;
	boolean firstLook_comment_button = true;
	String firstRunDate = null;
	boolean first = true;
	int version = 0;
	String modhash = null;
	String homepage = "reddit front page";
	int threadDownloadLimit = 25;
	String commentsSortByUrl = "sort=confidence";
	int loadThumbnails = 0;
	int preloadThread = 0;
	int preloadComment = 0;
	/**
	 * Default 1 is an index into the interval choices on the preference screen ("3 minutes"), not
	 * a number of minutes.
	 */
	int notificationMinutes = 1;
	int openWebPageIn = 0;
	int theme = 0;

	boolean isLoggedIn()
	{
		// Only the username counts here; the cookie is not checked.
		return ((username != null));
	}
	void setLoadThumbnails(int thumbnail)
	{
		loadThumbnails = thumbnail;
	}

	void setPreloadThread(int preload)
	{
		preloadThread = preload;
	}

	void setPreloadComment(int preload)
	{
		preloadComment = preload;
	}
	void setNotification(int minutes)
	{
		notificationMinutes = minutes;
	}
	void setTheme(int t)
	{
		theme = t;
	}
	void setWebPage(int web)
	{
		openWebPageIn = web;
	}
	void setModhash(String modhash)
	{
		this.modhash = modhash;
	}
	
	void setRedditSessionCookie(Cookie redditSessionCookie)
	{
		RedditSettings.redditSessionCookie = redditSessionCookie;
	}
	
	void setThreadDownloadLimit(int threadDownloadLimit)
	{
		this.threadDownloadLimit = threadDownloadLimit;
	}
	
	void setUsername(String username)
	{
		this.username = username;
	}
	
	void setFirst(boolean first)
	{
		this.first = first;
	}

	public void saveRedditPreferences(Context context)
	{
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = settings.edit();
		
		if (username != null)
		{
			editor.putString("username", username);
		}
		else
		{
			// Removing the key keeps a null username from reloading as a stale name.
			editor.remove("username");
		}
		
		// With no cookie, the stored cookie keys are left as they were.
		if (redditSessionCookie != null)
		{
			editor.putString("reddit_sessionValue", redditSessionCookie.getValue());
			editor.putString("reddit_sessionDomain", redditSessionCookie.getDomain());
			editor.putString("reddit_sessionPath", redditSessionCookie.getPath());
			// A cookie with no expiry writes no expiry key, so loading falls back to -1 and keeps
			// the cookie without an expiry.
			if (redditSessionCookie.getExpiryDate() != null)
				editor.putLong("reddit_sessionExpiryDate", redditSessionCookie.getExpiryDate().getTime());						
		}
		
		if (modhash != null)
			editor.putString("modhash", modhash);
		editor.putString("firstRunDate", firstRunDate);
		editor.putBoolean("firstRun", firstRun);
		editor.putBoolean("firstRun3", firstRun3);
		editor.putBoolean("firstRun4", firstRun4);
		editor.putBoolean("firstRun5", firstRun5);
		editor.putBoolean("firstLook_subreddit", firstLook_subreddit);
		editor.putBoolean("firstLook_comment_button", firstLook_comment_button);
		editor.putInt("version", version);
		editor.putLong("lastCheckedDate", lastCheckedDateUTC);
		editor.putString("homepage", homepage);
		editor.putString("sort_by_url", commentsSortByUrl);
		editor.putInt("loadThumbnail", loadThumbnails);
		editor.putInt("preloadThread", preloadThread);
		editor.putInt("preloadComment", preloadComment);
		editor.putInt("notification", notificationMinutes);
		editor.putInt("openWebpageIn", openWebPageIn);
		editor.putBoolean("first", first);
		editor.putInt("theme", theme);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public void loadRedditPreferences(Context context)
	{
		// Fetched first because the restored cookie is added to this client; it may be null, and
		// that is checked before use.
		final DefaultHttpClient client = RedditAPI.getClient();
		final SharedPreferences sessionPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		firstRunDate = sessionPrefs.getString("firstRunDate", null);

		firstRun = sessionPrefs.getBoolean("firstRun", true);
		
		firstRun3 = sessionPrefs.getBoolean("firstRun3", true);
		
		firstRun4 = sessionPrefs.getBoolean("firstRun4", true);
		
		firstRun5 = sessionPrefs.getBoolean("firstRun5", true);
		
		firstLook_subreddit = sessionPrefs.getBoolean("firstLook_subreddit", true);
		
		firstLook_comment_button = sessionPrefs.getBoolean("firstLook_comment_button", true);
		
		version = sessionPrefs.getInt("version", 0);
		
		lastCheckedDateUTC = sessionPrefs.getLong("lastCheckedDate", 0);
		
		homepage = sessionPrefs.getString("homepage", "reddit front page");
		
		commentsSortByUrl = sessionPrefs.getString("sort_by_url", "sort=confidence");
		
		this.setUsername(sessionPrefs.getString("username", null));
		this.setModhash(sessionPrefs.getString("modhash", null));
		cookieValue = sessionPrefs.getString("reddit_sessionValue", null);
		final String cookieDomain = sessionPrefs.getString("reddit_sessionDomain", null);
		final String cookiePath = sessionPrefs.getString("reddit_sessionPath", null);
		// -1 marks a missing expiry, matching save, which skips the key when the cookie has none.
		final long cookieExpiryDate = sessionPrefs.getLong("reddit_sessionExpiryDate", -1);
		
		// The cookie is rebuilt only when a value was stored; its name is always "reddit_session".
		if (cookieValue != null) {
			// Restore the session
			final BasicClientCookie redditSessionCookie = new BasicClientCookie("reddit_session", cookieValue);
			redditSessionCookie.setDomain(cookieDomain);
			redditSessionCookie.setPath(cookiePath);
			if (cookieExpiryDate != -1) {
				redditSessionCookie.setExpiryDate(new Date(cookieExpiryDate));
			} else {
				redditSessionCookie.setExpiryDate(null);
			}
			this.setRedditSessionCookie(redditSessionCookie);
			
			// Add the cookie to the client
			if (client != null) {
				client.getCookieStore().addCookie(redditSessionCookie);
				try {
					// CookieSyncManager.getInstance throws IllegalStateException if no instance
					// was created; the catch lets loading go on with the remaining settings.
					CookieSyncManager.getInstance().sync();
				} catch (IllegalStateException e) {
				}
			}
		}
		
		this.setFirst(sessionPrefs.getBoolean("first", true));

		this.setLoadThumbnails(sessionPrefs.getInt("loadThumbnail", 0));

		this.setPreloadThread(sessionPrefs.getInt("preloadThread", 0));

		this.setPreloadComment(sessionPrefs.getInt("preloadComment", 0));
		
		// Default 1 matches the field's starting value.
		this.setNotification(sessionPrefs.getInt("notification", 1));

		this.setWebPage(sessionPrefs.getInt("openWebpageIn", 0));
		
		this.setTheme(sessionPrefs.getInt("theme", 0));


	}
}

package com.Belsaren.reddionic;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.net.URI;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;
import reddit.RedditStandIn;

/**
 * Starts the stand-ins of stubs/, points the app at them, and runs activities as the host would:
 * each activity an activity starts is launched in turn.
 */
public class StandIns {
	static RedditStandIn reddit;
	static BackendStandIn backend;
	static final String GOOGLE_ACCOUNT = "alice@gmail.com";

	/** Starts the stand-ins once, resets their data and the app's session, and points the app at them. */
	static void start() throws Exception {
		if (reddit == null) {
			reddit = new RedditStandIn();
		}
		reddit.reset();
		RedditAPI.baseUrl = reddit.url();
		RedditAPI.mClient.getCookieStore().clear();
		RedditAPI.mModhash = null;
		RedditAPI.mUsername = null;
		// the app's backend, on the port of the URL assets/debugging_prefs.properties gives
		// the app, and the host's Google account
		if (backend == null) {
			backend = new BackendStandIn(URI.create(Util.getBaseUrl(RuntimeEnvironment.getApplication())).getPort());
		}
		backend.reset();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(GOOGLE_ACCOUNT, "com.google"));
	}

	/** Runs the main looper until the AsyncTasks have finished and their results are shown. */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 4 && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches cls with intent, then each activity started after it; returns the last. */
	@SuppressWarnings("unchecked")
	static Activity run(Class<?> cls, Intent intent) throws Exception {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
		settle();
		return follow(activity);
	}

	/** Launches the activities that activity started, one after another; returns the last. */
	@SuppressWarnings("unchecked")
	static Activity follow(Activity activity) throws Exception {
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			Class<Activity> cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
			activity = Robolectric.buildActivity(cls, next).setup().get();
			settle();
		}
		return activity;
	}
}

package com.Belsaren.reddionic;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Calls to reddit's API, with the shared client whose cookie store holds the session, and the
 * lists and paging state the screens read.
 */
public class RedditAPI {
	public static final int THEME = R.style.Theme_Sherlock_Light;

	/** reddit's base address; the start command and the tests point it at the stand-in. */
	static String baseUrl = "http://www.reddit.com";

	static Context mContext;
	static DefaultHttpClient mClient = createGzipHttpClient();

	static String mModhash = null;
	static String mUsername = null;
	static String mSubreddit = null;
	static String mAfter = null;
	static int mCount = 25;
	static boolean mLastPage = false;
	static ArrayList<ThingInfo> mThingInfos = new ArrayList<ThingInfo>();

	static ArrayList<String> reddits = new ArrayList<String>();

	static String inbox_mAfter = null;
	static String outbox_mAfter = null;
	static boolean inbox_mLastPage = false;
	static boolean outbox_mLastPage = false;
	static ArrayList<ThingInfo> inbox_mThingInfos = new ArrayList<ThingInfo>();
	static ArrayList<ThingInfo> outbox_mThingInfos = new ArrayList<ThingInfo>();
	static ArrayList<String> inbox_titles = new ArrayList<String>();
	static ArrayList<String> outbox_titles = new ArrayList<String>();

	/** One bucket per page: the page's name, rows, next "after" and whether it is the last. */
	static int bucketSize = 25;
	static int currentBucket = 0;
	static ArrayList<String> redditBuckets = new ArrayList<String>();
	static ArrayList<ArrayList<ThingInfo>> mThingInfoss = new ArrayList<ArrayList<ThingInfo>>();
	static ArrayList<String> mAfterBucket = new ArrayList<String>();
	static ArrayList<String> mLastAfterBucket = new ArrayList<String>();
	static ArrayList<Boolean> mLastPages = new ArrayList<Boolean>();

	static DefaultHttpClient getClient() {
		return mClient;
	}

	static DefaultHttpClient createGzipHttpClient() {
		return new DefaultHttpClient();
	}

	static boolean loginUser(String username, String password, RedditSettings settings, Context context) {
		return false;
	}

	static void getSubreddit() {
	}

	static void getMessages(String type) {
	}

	static void markasread(String name, int read) {
	}

	static ArrayList<String> comment(String thingName, String text) {
		return null;
	}

	static Boolean feedback(ArrayList<Object> parts) {
		return false;
	}
}

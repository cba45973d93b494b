package com.Belsaren.reddionic;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

	/** Message's pages, a bucket each: the name, rows, next "after" and whether it is the last. */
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

	/** A client that asks for gzip and unpacks gzipped answers. */
	static DefaultHttpClient createGzipHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		client.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) {
				request.setHeader("Accept-Encoding", "gzip");
			}
		});
		client.addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(HttpResponse response, HttpContext context) {
				HttpEntity entity = response.getEntity();
				if (entity != null && entity.getContentEncoding() != null
						&& entity.getContentEncoding().getValue().contains("gzip")) {
					response.setEntity(new GzipDecompressingEntity(entity));
				}
			}
		});
		return client;
	}

	/** The body of reddit's answer to request through the shared client. */
	static String execute(HttpUriRequest request) throws IOException {
		HttpResponse response = mClient.execute(request);
		return EntityUtils.toString(response.getEntity());
	}

	static JSONObject get(String path) throws IOException, JSONException {
		return new JSONObject(execute(new HttpGet(baseUrl + path)));
	}

	/** Posts the name/value pairs to path, adding the modhash (uh) when there is one. */
	static JSONObject post(String path, String... pairs) throws IOException, JSONException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			form.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		if (mModhash != null) {
			form.add(new BasicNameValuePair("uh", mModhash));
		}
		HttpPost request = new HttpPost(baseUrl + path);
		request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		return new JSONObject(execute(request));
	}

	/**
	 * Logs in; on success keeps the username, modhash and session cookie through settings, saved
	 * so that a later start is logged in. Returns whether reddit accepted.
	 */
	static boolean loginUser(String username, String password, RedditSettings settings, Context context) {
		try {
			JSONObject json = post("/api/login/" + username, "user", username, "passwd", password, "api_type", "json")
					.getJSONObject("json");
			if (json.getJSONArray("errors").length() > 0) {
				return false;
			}
			mUsername = username;
			mModhash = json.getJSONObject("data").getString("modhash");
			for (Cookie c : mClient.getCookieStore().getCookies()) {
				if (c.getName().equals("reddit_session")) {
					settings.setRedditSessionCookie(c);
				}
			}
			settings.setUsername(username);
			settings.setModhash(mModhash);
			settings.saveRedditPreferences(context);
			return true;
		} catch (Exception e) {
			Log.e("RedditAPI", "login failed", e);
			return false;
		}
	}

	/** Whether the shared client holds a reddit session. */
	static boolean hasSession() {
		for (Cookie c : mClient.getCookieStore().getCookies()) {
			if (c.getName().equals("reddit_session")) {
				return true;
			}
		}
		return false;
	}

	/** Refills reddits: the user's subscriptions when logged in, reddit's defaults otherwise. */
	static void getSubreddit() {
		try {
			JSONArray children = get(hasSession() ? "/reddits/mine.json" : "/reddits.json")
					.getJSONObject("data").getJSONArray("children");
			reddits.clear();
			for (int i = 0; i < children.length(); i++) {
				reddits.add(children.getJSONObject(i).getJSONObject("data").getString("display_name"));
			}
		} catch (Exception e) {
			Log.e("RedditAPI", "subreddits failed", e);
		}
	}

	/**
	 * Puts the page of subreddit's threads after "after" into things, and returns reddit's next
	 * "after" (null on the last page; "after" again when the call fails). A name with a trailing
	 * slash, as Redirector gives it, asks for reddit's /r/<sr>/.json.
	 */
	static String getThreads(String subreddit, String after, ArrayList<ThingInfo> things) {
		try {
			JSONObject data = get("/r/" + subreddit + ".json?after=" + (after == null ? "" : after)
					+ "&count=" + mCount).getJSONObject("data");
			JSONArray children = data.getJSONArray("children");
			for (int i = 0; i < children.length(); i++) {
				things.add(toThingInfo(children.getJSONObject(i).getJSONObject("data")));
			}
			return data.isNull("after") ? null : data.getString("after");
		} catch (Exception e) {
			Log.e("RedditAPI", "threads failed", e);
			return after;
		}
	}

	/**
	 * A thread followed by its comments in reading order, each with its depth: the whole thread,
	 * or with commentId ("/" or empty for none) that comment with numContext parents above it.
	 */
	static ArrayList<ThingInfo> getComments(String threadId, String commentId, String numContext) {
		ArrayList<ThingInfo> things = new ArrayList<ThingInfo>();
		String comment = commentId.startsWith("/") ? commentId.substring(1) : commentId;
		try {
			JSONArray json = new JSONArray(execute(new HttpGet(baseUrl + "/comments/" + threadId
					+ (comment.length() == 0 ? "" : "/_/" + comment) + ".json?context=" + numContext)));
			things.add(toThingInfo(json.getJSONObject(0).getJSONObject("data").getJSONArray("children")
					.getJSONObject(0).getJSONObject("data")));
			addComments(json.get(1), 0, things);
		} catch (Exception e) {
			Log.e("RedditAPI", "comments failed", e);
		}
		return things;
	}

	/** Adds a listing's comments and, below each, its replies one level deeper ("" has none). */
	private static void addComments(Object listing, int depth, ArrayList<ThingInfo> things) throws JSONException {
		if (!(listing instanceof JSONObject)) {
			return;
		}
		JSONArray children = ((JSONObject) listing).getJSONObject("data").getJSONArray("children");
		for (int i = 0; i < children.length(); i++) {
			JSONObject d = children.getJSONObject(i).getJSONObject("data");
			ThingInfo t = toThingInfo(d);
			t.setDepth(depth);
			things.add(t);
			addComments(d.opt("replies"), depth + 1, things);
		}
	}

	/** A user's account data, or null when reddit does not give it. */
	static AboutData getAbout(String username) {
		try {
			JSONObject d = get("/user/" + username + "/about.json").getJSONObject("data");
			AboutData about = new AboutData();
			about.setName(d.getString("name"));
			about.setLink_karma(d.getInt("link_karma"));
			about.setComment_karma(d.getInt("comment_karma"));
			about.setCreated_utc(d.getString("created_utc"));
			about.setIs_gold(d.getBoolean("is_gold"));
			about.setIs_mod(d.getBoolean("is_mod"));
			return about;
		} catch (Exception e) {
			Log.e("RedditAPI", "about failed", e);
			return null;
		}
	}

	/** Grows the per-page lists so that they hold bucket. */
	static void ensureBucket(int bucket) {
		while (mThingInfoss.size() <= bucket) {
			mThingInfoss.add(new ArrayList<ThingInfo>());
		}
		while (mAfterBucket.size() <= bucket) {
			mAfterBucket.add(null);
		}
		while (mLastAfterBucket.size() <= bucket) {
			mLastAfterBucket.add(null);
		}
		while (mLastPages.size() <= bucket) {
			mLastPages.add(false);
		}
	}

	/** A thing's data (a thread, comment or message) as a ThingInfo. */
	static ThingInfo toThingInfo(JSONObject d) {
		ThingInfo t = new ThingInfo();
		t.setName(d.optString("name", null));
		t.setId(d.optString("id", null));
		t.setAuthor(d.optString("author", null));
		t.setCreated_utc(d.optDouble("created_utc", 0));
		t.setDomain(d.optString("domain", null));
		t.setLikes(d.optBoolean("likes", false));
		t.setTitle(d.optString("title", null));
		t.setUrl(d.optString("url", null));
		t.setThumbnail(d.optString("thumbnail", null));
		t.setSubreddit(d.optString("subreddit", null));
		t.setNum_comments(d.optInt("num_comments", 0));
		t.setSelftext_html(d.optString("selftext_html", null));
		t.setSubject(d.optString("subject", null));
		t.setBody_html(d.optString("body_html", null));
		t.setContext(d.optString("context", null));
		t.setNew(d.optBoolean("new", false));
		return t;
	}

	/** Message's categories and the reddit message listings they show. */
	static final List<String> MESSAGE_TYPES = Arrays.asList("All", "Messages", "Comment Replies", "Post Replies", "Sent", "Moderator");
	static final String[] MESSAGE_PATHS = { "inbox", "messages", "comments", "selfreply", "sent", "moderator" };
	/** Who the feedback from Message is sent to. */
	static final String FEEDBACK_TO = "reddionic";

	/**
	 * Loads the next page of a message listing: "inbox" or "sent" for MessageView (rows and
	 * titles), or one of Message's categories into the current bucket.
	 */
	static void getMessages(String type) {
		if (type.equals("inbox")) {
			inbox_mAfter = getMessagePage("inbox", inbox_mAfter, inbox_mThingInfos, inbox_titles);
			inbox_mLastPage = inbox_mAfter == null;
		} else if (type.equals("sent")) {
			outbox_mAfter = getMessagePage("sent", outbox_mAfter, outbox_mThingInfos, outbox_titles);
			outbox_mLastPage = outbox_mAfter == null;
		} else {
			ensureBucket(currentBucket);
			String after = getMessagePage(MESSAGE_PATHS[MESSAGE_TYPES.indexOf(type)], mAfterBucket.get(currentBucket),
					mThingInfoss.get(currentBucket), new ArrayList<String>());
			mAfterBucket.set(currentBucket, after);
			mLastPages.set(currentBucket, after == null);
		}
	}

	/**
	 * Puts the page of /message/path after "after" into things, adds each title (a reply's thread
	 * title, else the subject) to titles, and returns reddit's next "after" (null on the last
	 * page; "after" again when the call fails).
	 */
	static String getMessagePage(String path, String after, ArrayList<ThingInfo> things, ArrayList<String> titles) {
		things.clear();
		try {
			JSONObject data = get("/message/" + path + ".json" + (after == null ? "" : "?after=" + after))
					.getJSONObject("data");
			JSONArray children = data.getJSONArray("children");
			for (int i = 0; i < children.length(); i++) {
				JSONObject d = children.getJSONObject(i).getJSONObject("data");
				ThingInfo t = toThingInfo(d);
				t.setTitle(d.optString("link_title", t.getSubject()));
				things.add(t);
				titles.add(t.getTitle());
			}
			return data.isNull("after") ? null : data.getString("after");
		} catch (Exception e) {
			Log.e("RedditAPI", "messages failed", e);
			return after;
		}
	}

	/** Marks the message name read (1) or unread (0). */
	static void markasread(String name, int read) {
		try {
			post(read == 1 ? "/api/read_message" : "/api/unread_message", "id", name);
		} catch (Exception e) {
			Log.e("RedditAPI", "mark failed", e);
		}
	}

	/** Replies text to thingName; the new comment's name, parent and text, or null on failure. */
	static ArrayList<String> comment(String thingName, String text) {
		try {
			JSONObject json = post("/api/comment", "thing_id", thingName, "text", text, "api_type", "json")
					.getJSONObject("json");
			if (json.getJSONArray("errors").length() > 0) {
				return null;
			}
			JSONObject d = json.getJSONObject("data").getJSONArray("things").getJSONObject(0).getJSONObject("data");
			return new ArrayList<String>(Arrays.asList(d.getString("name"), d.getString("parent"), d.getString("contentText")));
		} catch (Exception e) {
			Log.e("RedditAPI", "comment failed", e);
			return null;
		}
	}

	/**
	 * Sends Message's feedback as a private message to FEEDBACK_TO: its texts, one a line, and a
	 * note of the screenshot's size (a message carries no picture). Returns whether reddit accepted.
	 */
	static Boolean feedback(ArrayList<Object> parts) {
		StringBuilder body = new StringBuilder();
		for (Object part : parts) {
			if (part instanceof Bitmap) {
				body.append("Screenshot taken: " + ((Bitmap) part).getWidth() + "x" + ((Bitmap) part).getHeight()
						+ " (not attached)\n");
			} else if (part instanceof String && !((String) part).isEmpty()) {
				body.append(part + "\n");
			}
		}
		try {
			return post("/api/compose", "to", FEEDBACK_TO, "subject", "Feedback", "text", body.toString(),
					"api_type", "json").getJSONObject("json").getJSONArray("errors").length() == 0;
		} catch (Exception e) {
			Log.e("RedditAPI", "feedback failed", e);
			return false;
		}
	}
}

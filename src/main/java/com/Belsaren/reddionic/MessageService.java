package com.Belsaren.reddionic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks reddit for new messages on a repeating alarm and notifies each one.
 */
public class MessageService extends Service {

	/** Starts the check every ms milliseconds from now on; -1 stops it. */
	static void resetAlarm(Context context, long ms) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent check = PendingIntent.getService(context, 0, new Intent(context, MessageService.class), 0);
		if (ms == -1) {
			am.cancel(check);
		} else {
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ms, ms, check);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				check();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				stopSelf();
			}
		}.execute();
		return START_NOT_STICKY;
	}

	/** Notifies each unread message newer than the last check, then saves the time of this one. */
	void check() {
		RedditSettings settings = new RedditSettings();
		settings.loadRedditPreferences(this);
		try {
			JSONArray children = RedditAPI.get("/message/unread.json").getJSONObject("data").getJSONArray("children");
			for (int i = 0; i < children.length(); i++) {
				JSONObject d = children.getJSONObject(i).getJSONObject("data");
				if (d.getLong("created_utc") > settings.lastCheckedDateUTC) {
					Util.generateNotification(this, d.getString("author") + ": " + d.optString("link_title", d.getString("subject")),
							R.drawable.message_icon);
				}
			}
			settings.lastCheckedDateUTC = System.currentTimeMillis() / 1000;
			settings.saveRedditPreferences(this);
		} catch (Exception e) {
			Log.e("MessageService", "check failed", e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

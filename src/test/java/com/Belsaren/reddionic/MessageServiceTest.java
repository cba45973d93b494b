/*
 * Runs MessageService under Robolectric against the server that StandIns.start sets up, and checks
 * when the service posts a new-message notification. check builds, creates and starts the service,
 * then settles background work until the service stops itself. The test stores a lastCheckedDate
 * one second before message t4_m31 and a notificationID of 31. It then calls check three times
 * (logged out, logged in, then again) and asserts the notification count and the stored
 * preferences after each call.
 */
package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
	/** Runs one check of the service to its end. */
	static void check() throws Exception {
		MessageService service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1).get();
		// The cap of 20 rounds ends a check whose service never calls stopSelf instead of letting
		// it hang; each settle can itself wait up to 20 seconds.
		for (int i = 0; i < 20 && !shadowOf(service).isStoppedBySelf(); i++) {
			StandIns.settle();
		}
	}

	@Test
	public void newUnreadMessageNotifiedOnceOpeningMessageView() throws Exception {
		StandIns.start();
		Context app = RuntimeEnvironment.getApplication();
		// checked last just before bob's newest message (Keys)
		long before = MessageViewTest.message("t4_m31").getLong("created_utc") - 1;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastCheckedDate", before).commit();
		// The posted notification is later looked up under this id, 31, and the test then expects
		// the stored value to be reset to 0.
		Util.getSharedPreferences(app).edit().putInt("notificationID", 31).commit();
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		// logged out, reddit refuses: nothing notified, the last check's time kept
		check();
		assertEquals(0, nm.size());
		// An unchanged lastCheckedDate shows that a refused request does not move the check time
		// forward, so t4_m31 still counts as new for the logged-in run.
		assertEquals(before, PreferenceManager.getDefaultSharedPreferences(app).getLong("lastCheckedDate", 0));

		RedditSettings settings = new RedditSettings();
		settings.loadRedditPreferences(app);
		RedditAPI.loginUser("alice", "wonderland", settings, app);
		check();
		assertEquals(1, nm.size());
		Notification n = nm.getNotification(31);
		// The notification's contentIntent wraps an intent aimed at MessageView, so tapping it
		// opens the message list.
		assertEquals(MessageView.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(0, Util.getSharedPreferences(app).getInt("notificationID", -1));

		// the next check finds nothing newer
		check();
		// The count staying at 1 shows that the same message is not notified a second time.
		assertEquals(1, nm.size());
	}
}

/*
 * Checks the Preference activity's list: rows 1, 2, 3 and 7 show Coming Soon, and a choice picked
 * in a row's dialog is saved to RedditSettings and shown in that row. row scrolls a position into
 * view and settles before mapping it to a child through MessageViewTest.row. pick clicks the row,
 * then the chosen entry in the latest dialog's list. Row 5 also drives the repeating alarm that
 * starts MessageService.
 */
package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {
	/** The row, scrolled into view. */
	static View row(ListView list, int row) throws Exception {
		// Without setSelection and settle, a row below the screen has no child view and the lookup
		// returns null.
		list.setSelection(row);
		StandIns.settle();
		return MessageViewTest.row(list, row);
	}

	static String option(ListView list, int row) throws Exception {
		return ((TextView) row(list, row).findViewById(R.id.option)).getText().toString();
	}

	/** Opens row's dialog and picks its choice. */
	static void pick(ListView list, int row, int choice) throws Exception {
		row(list, row).performClick();
		StandIns.settle();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(choice).performClick();
		StandIns.settle();
	}

	@Test
	public void picksSavedAndAlarmSetComingSoonAndUp() throws Exception {
		StandIns.start();
		Preference p = (Preference) StandIns.run(Preference.class, new Intent());
		ListView list = (ListView) p.findViewById(R.id.list);
		for (int row : new int[] { 1, 2, 3, 7 }) {
			assertEquals("Coming Soon", option(list, row));
		}
		ShadowAlarmManager alarms = shadowOf((AlarmManager) p.getSystemService(Context.ALARM_SERVICE));
		RedditSettings saved = new RedditSettings();

		// Choice 3 is saved as notificationMinutes 3, the choice's index, while the row reads "10
		// minutes". The alarm interval is 10 × 60 × 1000 = 600000 ms.
		pick(list, 5, 3);
		saved.loadRedditPreferences(p);
		assertEquals(3, saved.notificationMinutes);
		assertEquals("10 minutes", option(list, 5));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(600000L, alarm.getIntervalMs());
		// The alarm's PendingIntent wraps an intent aimed at MessageService, so each interval
		// starts the new-message check.
		assertEquals(MessageService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Row 9, choice 1, is saved as openWebPageIn 1 and shown as External Browser.
		pick(list, 9, 1);
		saved.loadRedditPreferences(p);
		assertEquals(1, saved.openWebPageIn);
		assertEquals("External Browser", option(list, 9));

		// Choice 0 saves 0 and removes the scheduled alarm, leaving none.
		pick(list, 5, 0);
		saved.loadRedditPreferences(p);
		assertEquals(0, saved.notificationMinutes);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// The home (Up) item finishes the activity.
		shadowOf(p).clickMenuItem(android.R.id.home);
		assertTrue(p.isFinishing());
	}
}

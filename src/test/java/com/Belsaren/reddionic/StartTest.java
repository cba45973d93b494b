/*
 * Checks that Start forwards to Welcome on the first run and to Dashboard once the "first"
 * preference is false; StandIns.run follows each started activity through to the last one.
 */
package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstRunOpensWelcomeElseDashboard() throws Exception {
		StandIns.start();
		Activity first = StandIns.run(Start.class, new Intent());
		assertEquals(Welcome.class, first.getClass());

		// Only the "first" flag in the default preferences changes between the runs, so that flag
		// alone decides which screen opens.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("first", false).commit();
		Activity later = StandIns.run(Start.class, new Intent());
		assertEquals(Dashboard.class, later.getClass());
	}
}

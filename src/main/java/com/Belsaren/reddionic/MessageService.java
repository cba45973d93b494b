package com.Belsaren.reddionic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Checks reddit for new messages on a repeating alarm and notifies each one.
 */
public class MessageService extends Service {

	static void resetAlarm(Context context, long ms) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

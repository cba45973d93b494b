/*
 * Drives the app's backend screens and Util end to end under Robolectric. setUp starts the backend
 * and makes AsyncTasks inline, and StandIns.settle() follows each click so posted work lands
 * before the asserts. The tests cover the hello round trip after connecting, connection status
 * stored from UI broadcasts, and failure once the backend is gone. They also cover choosing an
 * account, including a scrolled list and the case of no accounts, and renewing the cookie before
 * building request factories.
 */
package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.ServerFailure;
import com.obrario.client.MyRequestFactory;
import com.obrario.server.SubredditService;
import com.obrario.shared.ReddionicRequestFactory;
import com.obrario.shared.SubredditProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 11, 12 and 18: the app's backend through Test_AndroidActivity, AccountsActivity and Util. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
	/** AsyncTasks run their background part at once, however long the first calls take. */
	@Before
	public void setUp() throws Exception {
		// With Runnable::run as the executor, doInBackground runs on the test thread inside
		// execute(), so no pool thread is involved.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StandIns.start();
	}

	private static SharedPreferences prefs() {
		return Util.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Which Google account the stored auth cookie was issued for, looked up by the cookie value
	 * with its SACSID= prefix removed.
	 */
	private static String cookieAccount() {
		return StandIns.backend.account(prefs().getString(Util.AUTH_COOKIE, "").replace("SACSID=", ""));
	}

	@Test
	public void sayHelloAfterConnecting() throws Exception {
		Activity hello = Robolectric.buildActivity(Test_AndroidActivity.class).setup().get();
		// Unconnected, the hello screen starts AccountsActivity; follow returns that started
		// activity.
		Activity accounts = StandIns.follow(hello);
		assertEquals(AccountsActivity.class, accounts.getClass());
		accounts.findViewById(R.id.connect).performClick();
		StandIns.settle();

		hello.findViewById(R.id.say_hello).performClick();
		StandIns.settle();
		TextView text = hello.findViewById(R.id.hello_world);
		assertEquals("Hello, " + StandIns.GOOGLE_ACCOUNT + "!", text.getText().toString());
		// After connecting and one hello, the server-side subreddit store holds exactly one entry.
		assertEquals(1, SubredditService.subreddits.size());

		// Status extra 1 stores connected and 2 stores disconnected; the third broadcast (status
		// 3) gets no extra and still stores disconnected, which is stored[2].
		String[] stored = {"connected", "disconnected", "disconnected"};
		for (int status = 1; status <= 3; status++) {
			Intent update = new Intent(Util.UPDATE_UI_INTENT);
			if (status < 3) {
				update.putExtra("Status", status);
			}
			hello.sendBroadcast(update);
			StandIns.settle();
			assertEquals(stored[status - 1], prefs().getString(Util.CONNECTION_STATUS, null));
		}

		// With the backend stopped and dropped, the next hello request fails, and the failure
		// message is written into the text, prefixed with Failure: .
		StandIns.backend.stop();
		StandIns.backend = null;
		hello.findViewById(R.id.say_hello).performClick();
		StandIns.settle();
		assertTrue(text.getText().toString(), text.getText().toString().startsWith("Failure: "));
	}

	@Test
	public void accountsConnectDisconnectOrNone() throws Exception {
		AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
		Activity accounts = StandIns.run(AccountsActivity.class, new Intent());
		accounts.findViewById(R.id.connect).performClick();
		// The status reads connecting straight after the click, before settle lets the exchange
		// run.
		assertEquals("connecting", prefs().getString(Util.CONNECTION_STATUS, null));
		// The token cached before the exchange must differ from the one after it, so the exchange
		// replaced it.
		String first = manager.peekAuthToken(manager.getAccounts()[0], "ah");
		StandIns.settle();
		assertNotEquals(first, manager.peekAuthToken(manager.getAccounts()[0], "ah"));
		assertTrue(prefs().getString(Util.AUTH_COOKIE, "").startsWith("SACSID="));
		assertEquals(StandIns.GOOGLE_ACCOUNT, cookieAccount());
		assertTrue(accounts.isFinishing());

		// With a device registration id stored, AccountsActivity opens on its disconnect screen
		// naming the connected account.
		prefs().edit().putString(Util.DEVICE_REGISTRATION_ID, "device").commit();
		accounts = StandIns.run(AccountsActivity.class, new Intent());
		assertEquals("You are connected as " + StandIns.GOOGLE_ACCOUNT,
				((TextView) accounts.findViewById(R.id.disconnect_text)).getText().toString());

		// an account chosen after the list is scrolled
		prefs().edit().remove(Util.DEVICE_REGISTRATION_ID).commit();
		// Twenty added accounts push user20 to index 20 (index 0 is the default account), past the
		// visible rows, so the list is scrolled there before the item is checked.
		for (int i = 1; i <= 20; i++) {
			shadowOf(manager).addAccount(new Account("user" + i + "@gmail.com", "com.google"));
		}
		accounts = StandIns.run(AccountsActivity.class, new Intent());
		ListView list = accounts.findViewById(R.id.select_account);
		list.setSelection(20);
		StandIns.settle();
		list.setItemChecked(20, true);
		accounts.findViewById(R.id.connect).performClick();
		StandIns.settle();
		assertEquals("user20@gmail.com", cookieAccount());

		shadowOf(manager).removeAllAccounts();
		accounts = StandIns.run(AccountsActivity.class, new Intent());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StandIns.settle();
		assertTrue(accounts.isFinishing());
	}

	@Test
	public void utilRenewsCookieAndMakesFactories() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		RedditAPI.mContext = app;
		assertTrue(Util.isDebug(app));
		// A cookie the backend does not accept, so the first hello request fails as Unauthorized.
		prefs().edit().putString(Util.ACCOUNT_NAME, StandIns.GOOGLE_ACCOUNT).putString(Util.AUTH_COOKIE, "SACSID=old").commit();
		assertEquals("Failure: Unauthorized",
				fire(Util.getRequestFactory(app, MyRequestFactory.class).helloWorldRequest().getMessage()));

		// reAuthCookie replaces the stored cookie with one the backend maps back to the stored
		// ACCOUNT_NAME.
		Util.reAuthCookie();
		StandIns.settle();
		assertEquals(StandIns.GOOGLE_ACCOUNT, cookieAccount());
		// Built with the renewed cookie, the subreddit factory creates the first subreddit, which
		// gets id 1.
		SubredditProxy made = (SubredditProxy) fire(Util.getSC_RequestFactory(app, ReddionicRequestFactory.class)
				.subredditRequest().createSubreddit());
		assertEquals(Long.valueOf(1), made.getId());
		assertEquals(1, SubredditService.subreddits.size());
	}

	/** What request's receiver gets: the result, or "Failure: " and the message. */
	private static Object fire(Request<?> request) {
		// got[0] is read right after fire(), so a value comes back only if the receiver ran before
		// fire returned; otherwise null is returned.
		final Object[] got = new Object[1];
		request.fire(new Receiver<Object>() {
			@Override
			public void onSuccess(Object result) {
				got[0] = result;
			}

			@Override
			public void onFailure(ServerFailure error) {
				got[0] = "Failure: " + error.getMessage();
			}
		});
		return got[0];
	}
}

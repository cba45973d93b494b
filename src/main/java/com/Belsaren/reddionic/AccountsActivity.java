/*
 * Lets the user pick a Google account on the device and trades it for a server session cookie,
 * which is kept in shared preferences. onCreate picks the connect or disconnect layout by whether
 * a stored deviceRegistrationID exists, and setScreenContent wires the matching screen. On
 * connect, register saves the account name and clears the old cookie and registration entries. It
 * then asks AccountManager for an "ah" token twice, invalidating the first so a fresh one is
 * fetched. getAuthCookieTask then runs getAuthCookie in the background and writes the result under
 * "authCookie".
 */
package com.Belsaren.reddionic;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class AccountsActivity extends Activity {

	/**
	 * Name of the cookie getAuthCookie looks for in the login response; it is stored as
	 * "SACSID=value".
	 */
	private static final String AUTH_COOKIE_NAME = "SACSID";

	private static final String TAG = "AccountsActivity";

	/**
	 * Index of the checked account row; starting at 0 preselects the first account, and it is read
	 * back from the list when Connect is pressed.
	 */
	private int mAccountSelectedPosition = 0;

	private boolean mPendingAuth = false;

	private Context mContext = this;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		SharedPreferences prefs = Util.getSharedPreferences(mContext);

		String deviceRegistrationID = prefs.getString("deviceRegistrationID",
				null);

		if (deviceRegistrationID == null)
			setScreenContent(R.layout.connect);
		else
			setScreenContent(R.layout.disconnect);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setConnectScreenContent() {
		List<String> accounts = getGoogleAccounts();

		// With no Google accounts there is nothing to list, so a dialog offers to open the system
		// add-account screen or to skip and close.
		if (accounts.size() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(R.string.needs_account);

			builder.setPositiveButton(R.string.add_account,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(
									Settings.ACTION_ADD_ACCOUNT));
						}
					});

			builder.setNegativeButton(R.string.skip,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});

			builder.setIcon(android.R.drawable.stat_sys_warning);
			builder.setTitle(R.string.attention);
			builder.show();
		} else {
			final ListView listView = (ListView) findViewById(R.id.select_account);
			listView.setAdapter(new ArrayAdapter<String>(mContext,
					R.layout.account, accounts));
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setItemChecked(mAccountSelectedPosition, true);

			Button connectButton = (Button) findViewById(R.id.connect);
			connectButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences prefs = Util
							.getSharedPreferences(mContext);

					// Marks the connection as in progress before registration starts; register
					// returns once its token request is issued and the rest continues in
					// callbacks.
					prefs.edit().putString("connectionStatus", "connecting")
							.commit();

					mAccountSelectedPosition = listView.getCheckedItemPosition();

					String account = (String) listView
							.getItemAtPosition(mAccountSelectedPosition);
					Log.e("account", account);
					register(account);

					finish();
				}
			});
		}
	}

	private void setDisconnectScreenContent() {
		SharedPreferences prefs = Util.getSharedPreferences(mContext);

		String accountName = prefs.getString("accountName", "Unknown");

		TextView disconnectText = (TextView) findViewById(R.id.disconnect_text);
		String translatedMsg = getResources().getString(R.string.disconnect_text);
		// The disconnect_text resource is used as a format pattern with the saved account name, or
		// "Unknown" if none was saved, as its argument.
		String convertedMsg = String.format(translatedMsg, accountName);
		disconnectText.setText(convertedMsg);

		Button disconnectButton = (Button) findViewById(R.id.disconnect);
		disconnectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setScreenContent(int screenId) {

		// The layout must be set before the helper methods look up its views with findViewById.
		setContentView(screenId);

		if (screenId == R.layout.disconnect) {
			setDisconnectScreenContent();
		} else if (screenId == R.layout.connect) {
			setConnectScreenContent();
		}
	}

	/**
	 * Starts the registration process after an account is selected.
	 * Fetches an Auth Token and then an auth cookie from the server
	 * Saves in the SharedPreferences the info needed to make later authenticated reqs
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void register(String accountName) {
		SharedPreferences prefs = Util.getSharedPreferences(mContext);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("accountName", accountName);
		// Removing the old cookie and registration ID leaves no stale credentials if the exchange
		// fails, and since deviceRegistrationID is absent, onCreate shows the connect screen next
		// time.
		editor.remove("authCookie");
		editor.remove("deviceRegistrationID");
		editor.commit();

		final AccountManager mgr = AccountManager.get(mContext);

		Account[] accts = mgr.getAccountsByType("com.google");

		for (final Account account : accts) {

			Log.e("account.name", account.name);
			// Only the account whose name matches the selection gets a token request; with no
			// match nothing further happens and no cookie is stored.
			if (account.name.equals(accountName)) {
				final Activity activity = this;
				mgr.getAuthToken(account, "ah", null, this,
						new AccountManagerCallback<Bundle>() {
							@Override
							public void run(AccountManagerFuture<Bundle> future) {
								// The first token may be a cached, expired one, so it is
								// invalidated and a second request is made; only the token from
								// the second callback is sent to the server.
								String authToken = getAuthToken(future);

								// invalidate the cached token
								mgr.invalidateAuthToken(account.type, authToken);

								// request a fresh token
								mgr.getAuthToken(account, "ah", null, activity,
										new AccountManagerCallback<Bundle>() {
											@Override
											public void run(
													AccountManagerFuture<Bundle> future) {
												String authToken = getAuthToken(future);
												// The cookie exchange does network I/O, so it is
												// handed to an AsyncTask.
												new getAuthCookieTask()
														.execute(authToken);
											}
										}, null);
							}
						}, null);
			}
		}
	}

	/**
	 * Blocks on the future for the result bundle; any failure, such as cancellation or a missing
	 * token, is logged and yields null.
	 */
	private String getAuthToken(AccountManagerFuture<Bundle> future) {
		String authToken = null;
		try {
			Bundle bundle = future.getResult();
			authToken = bundle.get(AccountManager.KEY_AUTHTOKEN).toString();
		} catch (Exception e) {
			Log.w(TAG, "Got Exception " + e);
		}

		return authToken;
	}

	private String getAuthCookie(String authToken) {
		String authCookie = null;

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {

			// Redirects are turned off so the login URL's 302 response and its Set-Cookie headers
			// are seen directly instead of being followed.
			httpClient.getParams().setBooleanParameter(
					ClientPNames.HANDLE_REDIRECTS, false);

			String url = Util.getBaseUrl(mContext) + "/_ah/login?continue=http://localhost/&auth="
					+ authToken;

			HttpGet method = new HttpGet(url);
			HttpResponse res = httpClient.execute(method);
			StatusLine statusLine = res.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			Log.e("statusCode", statusCode + "");

			Header[] headers = res.getHeaders("Set-Cookie");
			// Anything other than a 302 with at least one Set-Cookie header counts as a failed
			// login and returns null.
			if (statusCode != HttpStatus.SC_MOVED_TEMPORARILY || headers.length == 0) {

				return authCookie;
			}

			// The client's cookie store has already parsed the Set-Cookie headers; the first
			// cookie named SACSID is kept as "SACSID=value", and if none matches the result stays
			// null.
			for (Cookie cookie : httpClient.getCookieStore().getCookies()) {

				Log.e("Cookie", cookie.getName());
				Log.e("cookie exp", String.valueOf(cookie.getExpiryDate()));

				if (AUTH_COOKIE_NAME.equals(cookie.getName())) {
					authCookie = AUTH_COOKIE_NAME + "=" + cookie.getValue();

					break;
				}
			}

		} catch (IOException e) {
			Log.w(TAG, "Got IOException " + e);
			Log.w(TAG, Log.getStackTraceString(e));
		} finally {
			// Redirect handling is restored and the connection manager shut down whether the
			// request succeeded, threw or returned early.
			httpClient.getParams().setBooleanParameter(
					ClientPNames.HANDLE_REDIRECTS, true);
			httpClient.getConnectionManager().shutdown();
		}

		return authCookie;
	}

	/**
	 * Keeps only accounts of type "com.google" and returns their names in AccountManager's order;
	 * an empty list leads to the add-account dialog.
	 */
	private List<String> getGoogleAccounts() {
		ArrayList<String> result = new ArrayList<String>();

		AccountManager manager = AccountManager.get(mContext);
		Account[] accounts = manager.getAccounts();
		for (Account account : accounts) {

			if (account.type.equals("com.google")) {
				result.add(account.name);
			}
		}

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Runs getAuthCookie on a background thread, then stores the result, which may be null, under
	 * "authCookie" and closes the activity.
	 */
	class getAuthCookieTask extends AsyncTask<String, Void, String> {
		String authCookie;
		final SharedPreferences prefs = Util.getSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();

		@Override
		protected String doInBackground(String... params) {
			authCookie = getAuthCookie(params[0]);
			return authCookie;
		}

		@Override
		protected void onPostExecute(String result) {

			editor.putString("authCookie", authCookie);
			editor.commit();
			finish();
		}

	}

}

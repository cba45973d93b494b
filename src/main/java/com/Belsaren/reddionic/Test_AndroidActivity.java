/*
 * Shows a hello-world screen whose button sends two server requests through RequestFactory on a
 * background thread and shows the resulting message. A broadcast receiver, registered in onCreate
 * and removed in onDestroy, stores the connection status in shared preferences. onResume opens
 * AccountsActivity whenever that stored status is "disconnected".
 */
package com.Belsaren.reddionic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.ServerFailure;
import com.obrario.client.MyRequestFactory;
import com.obrario.shared.ReddionicRequestFactory;
import com.obrario.shared.SubredditProxy;
import com.obrario.shared.SubredditRequest;

public class Test_AndroidActivity extends Activity {
	private static final String TAG = "Test_AndroidActivity";

	private Context mContext = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		registerReceiver(mUpdateUIReceiver, new IntentFilter(
				Util.UPDATE_UI_INTENT));
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = Util.getSharedPreferences(mContext);
		// The "disconnected" default sends a user with no stored status to AccountsActivity first.
		String connectionStatus = prefs.getString("connectionStatus",
				"disconnected");
		if ("disconnected".equals(connectionStatus)) {
			startActivity(new Intent(this, AccountsActivity.class));
		}
		setScreenContent(R.layout.hello_world);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mUpdateUIReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		// Item 0 of main_menu opens AccountsActivity through its attached intent, with no
		// onOptionsItemSelected needed.
		menu.getItem(0).setIntent(new Intent(this, AccountsActivity.class));
		return true;
	}

	private void setHelloWorldScreenContent() {
		setContentView(R.layout.hello_world);
		final TextView helloWorld = (TextView) findViewById(R.id.hello_world);

		final Button sayHelloButton = (Button) findViewById(R.id.say_hello);
		sayHelloButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button stays disabled until onPostExecute, so a second press cannot start
				// another request while one runs.
				sayHelloButton.setEnabled(false);
				helloWorld.setText(R.string.contacting_server);

				new AsyncTask<Void, Void, String>() {
					private String message;

					protected String doInBackground(Void... params) {
						MyRequestFactory requestFactory = Util
								.getRequestFactory(mContext,
										MyRequestFactory.class);

						MyRequestFactory.HelloWorldRequest request = requestFactory
								.helloWorldRequest();
						Log.i(TAG, "Sending request to server");

						// We can use anonymous instances of Receiver to capture
						// the server's response.
						request.getMessage().fire(new Receiver<String>() {
							@Override
							public void onFailure(ServerFailure error) {
								message = "Failure: " + error.getMessage();
							}

							@Override
							public void onSuccess(String result) {
								message = result;
							}
						});
						
						
						ReddionicRequestFactory requestFactory2 = Util
								.getRequestFactory(mContext,
										ReddionicRequestFactory.class);

						SubredditRequest request2 = requestFactory2
								.subredditRequest();
						Log.i(TAG, "Sending request to server");

						// We can use anonymous instances of Receiver to capture
						// the server's response.
						request2.createSubreddit()
								.fire(new Receiver<SubredditProxy>() {
									@Override
									public void onFailure(ServerFailure error) {
										message += " Failure: "
												+ error.getMessage();
									}

									@Override
									public void onSuccess(SubredditProxy result) {
										Log.e("hey", "" + result.getId());
									}
								});

						// Returns whatever the receivers have put in message by this point;
						// onPostExecute shows it and enables the button again.
						return message;
					}

					protected void onPostExecute(String result) {
						helloWorld.setText(result);
						sayHelloButton.setEnabled(true);
					}
				}.execute();
			}
		});
	}

	/**
	 * Only the hello_world layout gets its views wired; any other id just becomes the content
	 * view.
	 */
	private void setScreenContent(int screenId) {
		setContentView(screenId);
		if (screenId == R.layout.hello_world) {
			setHelloWorldScreenContent();
		}
	}

	private final BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String accountName = intent.getStringExtra("AccountName");
			// A missing Status defaults to 3, which takes the error branch. 1 means registered and
			// connected, and 2 unregistered; both 2 and errors store "disconnected".
			int status = intent.getIntExtra("Status", 3);
			String message;
			String connectionStatus;
			if (status == 1) {
				message = getResources().getString(
						R.string.registration_succeeded);
				connectionStatus = "connected";
			} else if (status == 2) {
				message = getResources().getString(
						R.string.unregistration_succeeded);
				connectionStatus = "disconnected";
			} else {
				message = getResources().getString(R.string.registration_error);
				connectionStatus = "disconnected";
			}
			// Only connectionStatus is stored, and onResume reads it to decide whether to open
			// AccountsActivity.
			SharedPreferences prefs = Util.getSharedPreferences(mContext);
			prefs.edit().putString("connectionStatus", connectionStatus)
					.commit();
		}
	};
}

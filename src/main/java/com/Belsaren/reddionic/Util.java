/*
 * Static helpers for the app's backend link: resolving the base URL, building RequestFactory
 * instances that carry the stored auth cookie, posting status-bar notifications, and renewing the
 * auth cookie. getBaseUrl sits under most of the other methods: it reads a debug URL from the
 * assets once per context and falls back to a fixed host. Cookie renewal is asynchronous:
 * reAuthCookie gets a fresh account token through AccountManager callbacks, getAuthCookieTask
 * trades it for a cookie off the UI thread, and the cookie is then saved to the shared preferences
 * that the request factories read.
 */
package com.Belsaren.reddionic;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.web.bindery.event.shared.SimpleEventBus;
import com.google.web.bindery.requestfactory.shared.RequestFactory;
import com.google.web.bindery.requestfactory.vm.RequestFactorySource;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class Util {
  private static final String TAG = "Util";
  /**
   * Built from this class's package, giving "com.Belsaren.reddionic.UPDATE_UI".
   */
  public static final String UPDATE_UI_INTENT = getPackageName()
      + ".UPDATE_UI";
  public static final String DISCONNECTED = "disconnected";
  public static final String CONNECTING = "connecting";
  public static final String CONNECTED = "connected";
  public static final String DEVICE_REGISTRATION_ID = "deviceRegistrationID";
  public static final String CONNECTION_STATUS = "connectionStatus";
  public static final String AUTH_COOKIE = "authCookie";
  public static final String ACCOUNT_NAME = "accountName";
  private static final String AUTH_COOKIE_NAME = "SACSID";
  public static final String RF_METHOD = "/gwtRequest";
  /**
   * The ENGLISH locale keeps the upper-casing independent of the device locale, so the preferences
   * file name is always "TEST_ANDROID_PREFS".
   */
  private static final String SHARED_PREFS = "test_android" .toUpperCase(
      Locale.ENGLISH) + "_PREFS";
  /**
   * Entries are added once per distinct Context and never removed, so each new context reads the
   * assets file again on its first lookup.
   */
  private static final Map<Context, String> URL_MAP = new HashMap<Context, String>();

  /**
   * Generate Status bar notification when messages arrive.
   *
   * @param context
   *          - context of the app
   * @param message
   *          - message to display in notification
   * @param icon
   *          - icon to display in notification
   */
  public static void generateNotification(Context context, String message, int icon) {
    long when = System.currentTimeMillis();
    Notification notification = new Notification(icon, message, when);
    notification.setLatestEventInfo(context,
                                    "Reddionic",
                                    message,
                                    PendingIntent.getActivity(context,
                                                              0,
                                                              new Intent(context,
                                                                         MessageView.class),
                                                              0));
    // Auto-cancel removes the notification once the user taps it and MessageView opens.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    SharedPreferences settings = getSharedPreferences(context);
    // The ID cycles through 0 to 31: after 31, (31 + 1) % 32 gives 0. The 33rd notification
    // therefore replaces the first one if that is still showing.
    int notificationID = settings.getInt("notificationID", 0);
    String ns = Context.NOTIFICATION_SERVICE;
    NotificationManager nm = (NotificationManager) context.getSystemService(ns);
    nm.notify(notificationID, notification);
    SharedPreferences.Editor editor = settings.edit();
    // The counter advances only after notify, so the ID just used is the one saved for the next
    // call.
    editor.putInt("notificationID", (notificationID + 1) % 32);
    editor.commit();
  }

  /**
   * Get the app URL, cached per context.
   *
   * @param context
   *          - context of the app
   *
   * @return base URL of the app
   */
  public static String getBaseUrl(Context context) {
    String host = URL_MAP.get(context);
    // The debug URL of the assets, if set, else the fixed host; later calls return the cached value.
    if (host == null) {
      host = getDebugUrl(context);
      if (host == null) {
        host = "https://app-backend.example";
      }
      // Whichever URL is chosen, debug or fixed, is cached, so a change to the assets file takes
      // effect only for contexts not seen yet.
      URL_MAP.put(context, host);
    }
    return host;
  }

  /**
   * Get the request factory object associated with the given context.
   *
   * @param context
   * @param clazz
   * @return the requested request factory
   */
  public static <T extends RequestFactory> T getRequestFactory(Context context,
                                                               Class<T> clazz) {
    T requestFactory = RequestFactorySource.create(clazz);
    SharedPreferences settings = getSharedPreferences(context);
    // The cookie is null until getAuthCookieTask has stored one, and the transport is built with
    // it as it is.
    String authCookie = settings.getString(AUTH_COOKIE, null);
    String url = getBaseUrl(context) + RF_METHOD;
    URI uri;
    try {
      uri = new URI(url);
    } catch (URISyntaxException e) {
      Log.w(TAG, "Bad URI: " + url, e);
      // Callers get null rather than an exception, so they must check the result before use.
      return null;
    }
    requestFactory.initialize(new SimpleEventBus(), new AndroidRequestTransport(uri, authCookie));
    return requestFactory;
  }

  /**
   * Get the request factory object associated with the given context.
   *
   * @param context
   * @param clazz
   * @return the requested request factory
   */
  public static <T extends RequestFactory> T getSC_RequestFactory(Context context,
                                                                  Class<T> clazz) {
    // Same steps and result as getRequestFactory: the same URL, cookie and transport type.
    T requestFactory = RequestFactorySource.create(clazz);
    SharedPreferences settings = getSharedPreferences(context);
    String authCookie = settings.getString(AUTH_COOKIE, null);
    String url = getBaseUrl(context) + RF_METHOD;
    URI uri;
    try {
      uri = new URI(url);
    } catch (URISyntaxException e) {
      Log.w(TAG, "Bad URI: " + url, e);
      return null;
    }
    requestFactory.initialize(new SimpleEventBus(), new AndroidRequestTransport(uri, authCookie));
    return requestFactory;
  }

  /**
   * Gets the application shared preferences.
   *
   * @param context
   *          application context.
   *
   * @return application shared preferences.
   */
  public static SharedPreferences getSharedPreferences(Context context) {
    return context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
  }

  /**
   * Return true if the app is in debug mode, false otherwise
   *
   * @param context
   *          - context of the app
   * @return debug setting
   */
  public static boolean isDebug(Context context) {
    // This is true whenever the assets file supplies a URL other than the fixed host. A file
    // naming the fixed host itself counts as not debug.
    return !"https://app-backend.example".equals(getBaseUrl(context));
  }

  /**
   * Get custom debug URL for this instance of app
   */
  private static String getDebugUrl(Context context) {
    BufferedReader reader = null;
    String url = null;
    try {
      InputStream is = context.getAssets().open("debugging_prefs.properties");
      reader = new BufferedReader(new InputStreamReader(is));
      String line;
      while ((line = reader.readLine()) != null) {
        String prefix = "url=";
        // Only a line starting exactly with "url=" matches, case-sensitive and at the first
        // column. The first such line wins and later lines are never read; for example "url= X "
        // yields "X" after trimming.
        if (line.startsWith(prefix)) {
          url = line.substring(prefix.length()).trim();
          break;
        }
      }
    } catch (FileNotFoundException e) {
      // if file is not found, just ignore, using debug_url of null
    } catch (Exception e) {
      Log.w(TAG, "Got exception " + e);
      Log.w(TAG, Log.getStackTraceString(e));
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          Log.w(TAG, "Got exception " + e);
          Log.w(TAG, Log.getStackTraceString(e));
        }
      }
    }
    return url;
  }

  private static String getPackageName() {
    // UPDATE_UI_INTENT depends on this during static initialisation, so it must stay free of
    // instance or Context state.
    return Util.class.getPackage().getName();
  }

  // Re-authenticate a user cookie that has expired
  static boolean reAuthCookie() {
      SharedPreferences settings = getSharedPreferences(RedditAPI.mContext);
      // "Unknown" matches no account name in practice, so with no stored name the loop starts
      // nothing.
      final String accountName = settings.getString(ACCOUNT_NAME, "Unknown");
      final AccountManager mgr = AccountManager.get(RedditAPI.mContext);
      Account[] accts = mgr.getAccountsByType("com.google");
      for (final Account account : accts) {
          if (account.name.equals(accountName)) {
              // The first token is fetched only so that it can be invalidated. The second
              // getAuthToken call then returns a newly issued token, which is passed to
              // getAuthCookieTask.
              mgr.getAuthToken(account,
              "ah", null, null, new AccountManagerCallback<Bundle>() {
                  @Override
                  public void run(AccountManagerFuture<Bundle> future) {
                      final String authToken = getAuthToken(future);
                      mgr.invalidateAuthToken(account.type, authToken);
                      mgr.getAuthToken(account,
                      "ah", null, null, new AccountManagerCallback<Bundle> () {
                          @Override public void run (AccountManagerFuture<Bundle> future) {
                              final String authToken2 = getAuthToken(future);
                              getAuthCookieTask task = new getAuthCookieTask();
                              task.execute(authToken2);
                          }
                      }, null);
                  }
              }, null);
          }
      }
      // False is returned in every case, before any callback runs; the renewed cookie arrives
      // later in the preferences.
      return false;
  }
  static String getAuthToken(AccountManagerFuture<Bundle> future) {
      try {
          Bundle bundle = future.getResult();
          // Any failure becomes null, including a bundle with no token key, where toString on null
          // throws.
          return bundle.get(AccountManager.KEY_AUTHTOKEN).toString();
      } catch (Exception e) {
          Log.w("Util", "Got Exception " + e);
          return null;
      }
  }
  private static String getAuthCookie(String authToken) {
      String authCookie = null;
      // Get SACSID cookie
      DefaultHttpClient client = new DefaultHttpClient();
      try {
          // Redirects are turned off so the login reply itself, a 302 carrying Set-Cookie, is seen
          // instead of being followed.
          client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
          final String url = getBaseUrl(RedditAPI.mContext) + "/_ah/login?continue=http://localhost/&auth="
                  + authToken;
          HttpGet method = new HttpGet(url);
          HttpResponse res = client.execute(method);
          StatusLine statusLine = res.getStatusLine();
          int statusCode = statusLine.getStatusCode();
          Header[] headers = res.getHeaders("Set-Cookie");
          // Anything but a 302 with at least one Set-Cookie header counts as a failed login.
          if (statusCode != HttpStatus.SC_MOVED_TEMPORARILY || headers.length == 0) {
              return null;
          }

          // The cookie is taken from the client's cookie store, which the response has filled, and
          // formatted as "name=value" for use as a request header.
          for (Cookie cookie : client.getCookieStore().getCookies()) {
              if (AUTH_COOKIE_NAME.equals(cookie.getName())) {
                  authCookie = cookie.getName() + "=" + cookie.getValue();
                  break;
              }
          }
      } catch (IOException e) {
          Log.w(TAG, "Got IOException " + e);
          Log.w(TAG, Log.getStackTraceString(e));
      } finally {
          // Redirect handling is restored before the connection manager is shut down, on every
          // path, including the early return.
          client.getParams().setBooleanParameter(
          "http.protocol.handle-redirects",true);
          // the client is this call's own, so its connections are closed here
          client.getConnectionManager().shutdown();
      }
      return authCookie;
  }
  static class getAuthCookieTask extends AsyncTask<String, Void, String> {
      String authCookie;
      /**
       * The preferences and editor are fetched when the task is constructed, on the calling
       * thread, not inside doInBackground.
       */
      final SharedPreferences prefs = Util.getSharedPreferences(RedditAPI.mContext);
      SharedPreferences.Editor editor = prefs.edit();
      @Override
      protected String doInBackground(String... params) {
          // The network call runs on the background thread; a failed exchange returns null.
          authCookie = getAuthCookie(params[0]);
          return authCookie;
      }

      @Override
      protected void onPostExecute(String result) {
          // onPostExecute runs on the UI thread. A null cookie is stored too, and putString with
          // null removes the key, so a failed renewal clears the old cookie.
          editor.putString(Util.AUTH_COOKIE, authCookie);
          editor.commit();
    }
  }
  
}

/*
 * Leads a new user through three screens, a welcome, a setup choice and a login form, and then
 * opens SubredditInit. The static currentPage records which screen is showing: onCreate restores
 * it, the click handlers move it forward and onBackPressed steps it back. Logging in runs the
 * Login task off the main thread, which calls RedditAPI.loginUser with the loaded settings and
 * records the first run. Whether or not the login worked, it then replaces this activity with
 * SubredditInit.
 */
package com.Belsaren.reddionic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class Welcome extends FragmentActivity {
	
    /**
     * Being static, currentPage outlives the activity instance, so a recreated Welcome reopens the
     * screen that was showing.
     */
    static int score = -1, liked = 0, currentPage = 0;
    static boolean refreshing = false;
    
    /**
     * Holds the most recently created Welcome, so a Login task that began before recreation
     * finishes the instance now on screen.
     */
    static Activity act;
    Context context;
    DisplayMetrics dm;
    ArrayAdapter<String> includedArrayAdapter;
    WebView webView;
    View theActionBar;
    PopupWindow pw;
    ViewPager mPager;
    Browse_New.MyAdapter mAdapter;
    int thread_count = 0, pos = 0;
    boolean hidden = false, saved = false, clicked = false;
    ArrayList<String> names = new ArrayList<String>();
    boolean loggingin = false, feedbacking = false;
    
    private final RedditSettings mSettings = new RedditSettings();
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// Page 2 is rebuilt through loginClick so that the editor listener is attached again.
		if (currentPage == 0) { setContentView(R.layout.new_welcome); }
		else if (currentPage == 1) { setContentView(R.layout.setup1); }
		else if (currentPage == 2) { loginClick(null); }
		
        context = getApplicationContext();
        act = this;
        
		RedditAPI.mContext = context;
		
		// CookieSyncManager.createInstance has to be called before getInstance is used, so it runs
		// ahead of any login.
		CookieSyncManager.createInstance(getApplicationContext()); 
        // Loaded here because Login passes these settings to the API and checks firstRun.
        mSettings.loadRedditPreferences(getApplicationContext());
	}
    

    public void submitClick(View button) {
    	setContentView(R.layout.setup1);
    	currentPage = 1;
    }
    
    public void skipClick(View button) {
    	startActivity(new Intent(this, SubredditInit.class));
    }
    
    /**
     * Pressing Done on the password field submits just like the button does, reading the username
     * from the sibling text1 in the same RelativeLayout.
     */
    public void loginClick(View button) {
    	setContentView(R.layout.setup2);
    	
    	((TextView) findViewById(R.id.text2)).setOnEditorActionListener(
    		new TextView.OnEditorActionListener() {
    			@Override
            	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    				boolean handled = false;
    				
    				if (actionId == EditorInfo.IME_ACTION_DONE) {
    					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    					
    					ArrayList<String> passing = new ArrayList<String>();
						// The username is trimmed and the password is not. The order, username
						// then password, is the order doInBackground reads them.
						passing.add(((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.text1)).getText().toString().trim());
						passing.add(v.getText().toString());
						new Login().execute(passing);
    					
    					handled = true;
    				}
    				
    				return handled;
    			}
    		}
    	);
    	
    	currentPage = 2;
    }
    
    public void onLoginClick(View button) {
    	ArrayList<String> passing = new ArrayList<String>();
		passing.add(((TextView) ((RelativeLayout) button.getParent()).findViewById(R.id.text1)).getText().toString().trim());
		passing.add(((TextView) ((RelativeLayout) button.getParent()).findViewById(R.id.text2)).getText().toString());
		new Login().execute(passing);
    }
    
    @Override
    public void onBackPressed() {
    	// Steps back one screen, from login to the setup choice to the welcome, and leaves the
    	// activity only from the welcome.
    	if (currentPage == 2) {
    		setContentView(R.layout.setup1);
    		currentPage = 1;
    	}
    	else if (currentPage == 1) {
    		setContentView(R.layout.new_welcome);
    		currentPage = 0;
    	}
    	else { super.onBackPressed(); };
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * Takes a list of username and password and produces a one-element list holding "true" or
     * "false".
     */
    class Login extends AsyncTask<ArrayList<String>, Void, ArrayList<String>>
    {
    	ProgressDialog theProgress;

		@Override
		protected ArrayList<String> doInBackground(ArrayList<String>... passing) {	
			ArrayList<String> result = new ArrayList<String>();
			//passing = username, password
			if (RedditAPI.loginUser(passing[0].get(0), passing[0].get(1), mSettings, context)) result.add("true");
			else result.add("false");
			
			return result;
		}
		
		@Override
		protected void onCancelled() {		
		}
		
		@Override
		protected void onPreExecute() {
			// The last argument makes the dialog cancelable by the user.
			theProgress = ProgressDialog.show(Welcome.this, "Login", "Connecting to Reddit", false, true);	
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> result)
		{
			if (!result.get(0).equals("cancelled")) {
				if (mSettings.firstRun) {
					mSettings.firstRun = false;
					
					Calendar c = Calendar.getInstance();
					// Calendar.MONTH counts from zero, so +1 gives 1 to 12. The date is stored as
					// month, day and year separated by spaces.
					mSettings.firstRunDate = (c.get(Calendar.MONTH)+1) + " " + (c.get(Calendar.DATE)) + " " + (c.get(Calendar.YEAR));
					
					mSettings.saveRedditPreferences(context);
				}
			}
			
			// A turn of the screen ends the dialog's activity with its window; the Welcome shown
			// now goes on.
			if (theProgress.getOwnerActivity() == act) theProgress.dismiss();
			act.startActivity(new Intent(act, SubredditInit.class));
			// Finishing takes Welcome off the back stack, so Back from SubredditInit doesn't come
			// back here.
			act.finish();
		}
    }
}

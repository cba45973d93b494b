/*
 * Receives a view intent carrying a link and opens the matching screen without showing its own UI.
 * It picks the target by the link's host and path: comment threads, subreddits, user profiles, or
 * short thread links. It passes the parts taken from the path as intent extras and then finishes.
 */
package com.Belsaren.reddionic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

public class Redirector extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // No content view is set, so the activity only starts another and closes.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Uri data = getIntent().getData();
        
	     if (data != null)
	     {
	    	 String host = data.getHost();
		     String path =  data.getPath();
		     
		     if (host.contains("reddit.com"))
		     {
		     
				// Checked before the "/r/" branches, so a link like "/r/x/comments/abc" opens the
				// thread rather than the subreddit.
				if (path.contains("comments"))
				{
					// The path with the link's query, where a comment link keeps "?context=N".
					String link = data.getQuery() == null ? path : path + "?" + data.getQuery();
					// Each extra takes one element, 0 to 3, of the list parseRedditUrl returns for
					// the same link.
					startActivity(new Intent(this, CommentsView.class).putExtra("thread_id", Utils.parseRedditUrl(link).get(0)).putExtra("comment_id", Utils.parseRedditUrl(link).get(1)).putExtra("num_context", Utils.parseRedditUrl(link).get(2)).putExtra("comment", Utils.parseRedditUrl(link).get(3)));
					
				}
				else if (path.startsWith("/r/"))
				{
					// Drops the "/r/" prefix, e.g. "/r/android" gives "android"; anything after
					// the name stays in the extra.
					startActivity(new Intent(this, SingleBrowse.class).putExtra("sr", path.substring(3)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				else if (path.startsWith("r/"))
				{
					startActivity(new Intent(this, SingleBrowse.class).putExtra("sr", path.substring(2)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				else if (path.startsWith("/user/"))
				{
					// Drops the "/user/" prefix, e.g. "/user/name" gives "name".
					startActivity(new Intent(this, Profile.class).putExtra("username", path.substring(6)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				else if (path.startsWith("/u/"))
				{
					startActivity(new Intent(this, Profile.class).putExtra("username", path.substring(3)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				else if (path.startsWith("u/"))
				{
					startActivity(new Intent(this, Profile.class).putExtra("username", path.substring(2)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				
				// Also reached when no path matches; the redd.it branch and other hosts finish on
				// their own.
				finish();
		     }
		     else if (host.equals("www.redd.it"))
		     {
		    	 Log.e("id", String.valueOf(path));
		    	 
		    	 // Drops the leading slash, e.g. "/abc" gives thread id "abc"; the fixed extras
		    	 // mean no single comment is targeted.
		    	 startActivity(new Intent(this, CommentsView.class).putExtra("thread_id", path.substring(1)).putExtra("comment_id", "/").putExtra("num_context", "").putExtra("comment", "false"));
		    	 finish();
		     }
		     else
		     {
		    	 finish();
		     }
		     // Runs for every non-null link, because finish only marks the activity to close and
		     // does not stop this method.
		     Log.e("host", data.getHost());
		     Log.e("rr", data.getPath());
		     Log.e("dd", data.getScheme());
	     }
	     else
	     {
	    	finish();
	     }
					
		
    }
}

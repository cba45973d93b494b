/*
 * Shows the user's messages in a six-page pager whose categories are All, Messages, Comment
 * Replies, Post Replies, Sent and Moderator, and offers a feedback popup from the menu. A page's
 * position in messages_type is also its bucket index in RedditAPI.currentBucket, and the static
 * lists listFragments, r_adapters, cancelled and onScrollListeners are read by that index, as is
 * threadList. onCreate loads settings, fills messages_type and calls resetVariables, which builds
 * the fragments and starts a MessageLoader for bucket 0. Choosing a page switches the bucket and
 * loads the category if it has no rows yet. MessageLoader fetches in the background, then on the
 * UI thread copies RedditAPI.mThingInfoss into threadList and installs a new adapter, while
 * startLoading and stopLoading count running tasks to switch the spinner.
 */
package com.Belsaren.reddionic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;

public class Message extends FragmentActivity {
	static Context context;
	static DatabaseHelper dbh;

	private final DefaultHttpClient mClient = RedditAPI.createGzipHttpClient();
	/**
	 * Loaded in onCreate; supplies the modhash and username copied into RedditAPI and the first
	 * run date and username that submitClick can attach.
	 */
	private final RedditSettings mSettings = new RedditSettings();

	/**
	 * Feedback checkbox labels. Position i pairs with checked.get(i) and with the i-th optional
	 * detail that submitClick adds.
	 */
	ArrayList<String> names = new ArrayList<String>(Arrays.asList("First run date", "Version", "Username",
			"Screenshot", "Device", "Android version"));
	/**
	 * Holds "checked" or "" per entry of names. FeedbackAdapter writes it and submitClick reads
	 * it, so both lists must keep the same six positions.
	 */
	ArrayList<String> checked = new ArrayList<String>(Arrays.asList("", "", "", "", "", ""));

	private ArrayList<ThingInfo> messages = new ArrayList<ThingInfo>();

	/**
	 * Kept current by the drawer listeners so that onBackPressed closes an open drawer before
	 * doing anything else.
	 */
	boolean drawerOpen = false;
	boolean cancel = false;
	/**
	 * Number of tasks between startLoading and stopLoading. The spinner replaces the refresh
	 * button while it is above zero.
	 */
	int thread_count = 0;
	boolean firsttime = true;
	boolean onRestart = false;

	static boolean dontload = false;
	/**
	 * True while the feedback popup is shown, so that back dismisses it instead of leaving the
	 * activity.
	 */
	boolean feedbacking;
	PopupWindow pw;

	/**
	 * One adapter per bucket, holding null until resetVariables or onPageSelected creates one for
	 * that bucket.
	 */
	static ArrayList<ArrayAdapter> r_adapters = new ArrayList<ArrayAdapter>();

	/**
	 * One fragment per category, each with "num" and "name" arguments. MyAdapter.getItem returns
	 * these by matching the name.
	 */
	static ArrayList<MessageListFragment> listFragments = new ArrayList<MessageListFragment>();
	static ArrayList<Boolean> cancelled = new ArrayList<Boolean>();
	/**
	 * Scroll listeners read by bucket index when an adapter is installed. Each read sits inside a
	 * try block, so an index with no listener is caught instead of stopping the load.
	 */
	static ArrayList<Browse_New.ThreadListFragment.onScrollListener> onScrollListeners = new ArrayList<Browse_New.ThreadListFragment.onScrollListener>();

	/**
	 * Activity reference used as the Intent context inside the row click listeners.
	 */
	static Activity act;

	/**
	 * Static so that the static MyAdapter and MessageListFragment.newInstance can turn a page
	 * position into its category name.
	 */
	private static final ArrayList<String> messages_type = new ArrayList<String>();

	MyAdapter mAdapter;
	ViewPager mPager;
	FragmentManager fragmentManager;

	/**
	 * Order fixes the page index, the bucket index and the captions onPageSelected writes for each
	 * case.
	 */
	final String[] messages_type_array = { "All", "Messages",
			"Comment Replies", "Post Replies", "Sent", "Moderator" };

	MultiDirectionSlidingDrawer drawer;
	View theActionBar;
	/**
	 * The loader started most recently; running tells whether it is still in flight.
	 */
	MessageLoader messageLoader;
	
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated layout
		// uses it.
		setTheme(RedditAPI.THEME);

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);
		
		// Stored statically so that adapters and tasks can reach a context and the activity
		// without holding this instance.
		context = getApplicationContext();
		act = this;
		
		firsttime = true;
		CookieSyncManager.createInstance(getApplicationContext());
		// Preferences must be loaded before their modhash and username are copied into RedditAPI
		// for later requests.
		mSettings.loadRedditPreferences(getApplicationContext());
		RedditAPI.mContext = getApplicationContext();
		RedditAPI.mModhash = mSettings.modhash;
		RedditAPI.mUsername = mSettings.username;

		// Appends the six names. Positions 0 to 5 are then read as category names by
		// resetVariables, the fragments and onPageSelected.
		Collections.addAll(messages_type, messages_type_array);

		((TextView) findViewById(R.id.handle_previous)).setText("");
		((TextView) findViewById(R.id.handle_current)).setText("All");
		((TextView) findViewById(R.id.handle_next)).setText("Messages");
		// Page 0 has no previous category, so only the right arrow shows; onPageSelected repeats
		// this in its case 0.
		findViewById(R.id.right).setVisibility(View.VISIBLE);
		findViewById(R.id.left).setVisibility(View.GONE);

		drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);

		drawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				drawerOpen = true;
			}
		});

		drawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				drawerOpen = false;
			}
		});

		theActionBar = findViewById(R.id.actionbar);

		((ImageButton) theActionBar.findViewById(R.id.refresh))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {

					}
				});

		// Must run before the pager gets its adapter, because it builds the fragments
		// MyAdapter.getItem returns and starts the first load.
		resetVariables();

		mAdapter = new MyAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mPageChangeListener);

	}

	/**
	 * Resets RedditAPI paging state, rebuilds every per-bucket list with RedditAPI.bucketSize
	 * slots, then prepares bucket 0 and starts its loader. messages_type must already be filled,
	 * since each fragment's arguments read it.
	 */
	private void resetVariables() {
		dbh = new DatabaseHelper(context);
		RedditAPI.mCount = 25;
		RedditAPI.mLastPage = false;
		RedditAPI.mThingInfos.clear();
		RedditAPI.mAfter = "";

		dbh = new DatabaseHelper(context);

		listFragments = new ArrayList<MessageListFragment>();
		r_adapters = new ArrayList<ArrayAdapter>();
		onScrollListeners = new ArrayList<Browse_New.ThreadListFragment.onScrollListener>();
		cancelled = new ArrayList<Boolean>();
		threadList = new ArrayList<ArrayList<ThingInfo>>();
		// Records which category each bucket holds. onPageSelected tests it with contains to
		// choose between reusing rows and a fresh load.
		RedditAPI.redditBuckets = new ArrayList<String>();
		RedditAPI.mCount = 25;
		threadList.clear();
		RedditAPI.redditBuckets.clear();
		RedditAPI.mLastPages.clear();
		RedditAPI.mThingInfoss.clear();
		RedditAPI.mAfterBucket.clear();
		RedditAPI.mLastAfterBucket.clear();

		RedditAPI.currentBucket = 0;

		// Fragment x gets num x and the name of category x, which MyAdapter.getItem later matches.
		for (int x = 0; x < messages_type_array.length; x++) {
			MessageListFragment f = new MessageListFragment();

			Bundle args = new Bundle();
			args.putInt("num", x);
			args.putString("name", messages_type.get(x));
			f.setArguments(args);
			listFragments.add(f);
		}
		
		// Creates one slot per bucket, because the set calls below and in onPageSelected need an
		// existing index; currentBucket must stay below bucketSize.
		for (int x = 0; x < RedditAPI.bucketSize; x++) {
			threadList.add(new ArrayList<ThingInfo>());
			r_adapters.add(null);
			cancelled.add(false);
			RedditAPI.redditBuckets.add(null);
			RedditAPI.mLastPages.add(false);
		}

		firsttime = false;

		// mAfterBucket was just cleared, and set on an empty list throws
		// IndexOutOfBoundsException, so the guard skips it.
		if (!RedditAPI.mAfterBucket.isEmpty()) {
			RedditAPI.mAfterBucket.set(RedditAPI.currentBucket, null);
		}
		threadList.get(RedditAPI.currentBucket).clear();
		if (!RedditAPI.mThingInfoss.isEmpty()) {
			RedditAPI.mThingInfoss.get(RedditAPI.currentBucket).clear();
		}
		RedditAPI.mLastPages.set(RedditAPI.currentBucket, false);
		// The adapter wraps the same list object threadList holds, so rows the loader adds to that
		// list appear through this adapter.
		r_adapters.set(
				RedditAPI.currentBucket,
				new MessageListAdapter(context, threadList
						.get(RedditAPI.currentBucket)));
		listFragments.get(RedditAPI.currentBucket).setListAdapter(
				r_adapters.get(RedditAPI.currentBucket));

		// Marks bucket 0 as holding "All", so a later visit to page 0 takes the reuse branch in
		// onPageSelected.
		RedditAPI.redditBuckets.set(RedditAPI.currentBucket,
				messages_type.get(RedditAPI.currentBucket));
		if (!rolling) {
			// An in-flight loader is cancelled first, so only one loader fills the current bucket.
			if (running) {
				messageLoader.cancel(true);
				
				running = false;
			}
			if (!running) {
				messageLoader = new MessageLoader();
				messageLoader.execute();
			}
			
		}
	}

	private void restoreLastNonConfigurationInstance() {

	}

	public void onBackPressed() {
		// Back closes the drawer first, then the feedback popup, and only then leaves the
		// activity.
		if (drawerOpen)
			drawer.animateClose();
		else if (feedbacking) {
			pw.dismiss();
			feedbacking = false;
		} else
			super.onBackPressed();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/** The menu's one item, Feedback, opens the feedback popup. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The popup is rebuilt on each selection. The submit button's tag is a new empty list that
		// submitClick appends to.
		View popup = getLayoutInflater().inflate(R.layout.create_message, null);
		((ListView) popup.findViewById(R.id.list)).setAdapter(new FeedbackAdapter());
		popup.findViewById(R.id.submit).setTag(new ArrayList<Object>());
		// The true argument makes the popup focusable so its text field can take input.
		pw = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.showAtLocation(drawer, Gravity.CENTER, 0, 0);
		feedbacking = true;
		return true;
	}

	/**
	 * Packs seven values into the submit button's list: the text, first run date, app version,
	 * username, screenshot bitmap, device and Android version. Unchecked details add "" so
	 * positions stay fixed. For example, with only Username checked the list is [text, "", "",
	 * username, "", "", ""].
	 */
	public void submitClick(View button) {
		// The button's parent is the popup layout that also holds the text field.
		RelativeLayout temp = (RelativeLayout) button.getParent();
		ArrayList<Object> arguments = (ArrayList<Object>) button.getTag();
		arguments.add(((EditText) temp.findViewById(R.id.text)).getText()
				.toString());

		if (checked.get(0).equals("checked")) {
			arguments.add(mSettings.firstRunDate);
		} else
			arguments.add("");
		try {
			if (checked.get(1).equals("checked")) {
				arguments.add(getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName);
			} else
				arguments.add("");
		} catch (PackageManager.NameNotFoundException e) {
			// The failure path still adds "", so the version stays in slot three.
			arguments.add("");
			e.printStackTrace();
		}

		if (checked.get(2).equals("checked")) {
			arguments.add(mSettings.username);
		} else
			arguments.add("");

		if (checked.get(3).equals("checked")) {
			View t = findViewById(R.id.browse_main);
			t.setDrawingCacheEnabled(true);
			// The old cache is destroyed so that getDrawingCache builds a fresh capture of
			// browse_main as it looks now.
			t.destroyDrawingCache();
			Bitmap bit = t.getDrawingCache();
			arguments.add(bit);

		} else
			arguments.add("");

		if (checked.get(4).equals("checked")) {
			arguments.add(Build.PRODUCT);

		} else
			arguments.add("");

		if (checked.get(5).equals("checked")) {
			arguments.add(Build.VERSION.RELEASE);

		} else
			arguments.add("");

		// The popup closes right away; the result arrives later as a toast from
		// Feedback.onPostExecute.
		new Feedback().execute(arguments);

		pw.dismiss();
		feedbacking = false;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Each call must be balanced by one stopLoading. For example, with feedback and a loader both
	 * running the count is 2, and the spinner stays until both have stopped.
	 */
	public void startLoading() {
		thread_count += 1;
		findViewById(R.id.refresh).setVisibility(View.GONE);
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
	}

	public void stopLoading() {
		thread_count -= 1;
		if (thread_count == 0) {
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			findViewById(R.id.refresh).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onRestart() {
		onRestart = true;
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Sends the packed feedback list through RedditAPI.feedback off the UI thread and reports the
	 * outcome as a toast, keeping the spinner count balanced.
	 */
	class Feedback extends AsyncTask<ArrayList<Object>, Void, Boolean> {

		@Override
		protected Boolean doInBackground(ArrayList<Object>... passing) {
			return RedditAPI.feedback(passing[0]);

		}

		@Override
		protected void onPreExecute() {
			startLoading();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			stopLoading();
			if (result) {
				Toast.makeText(
						context,
						"Feedback Submitted!\n"
								+ "Thank you for your feedback! ",
						Toast.LENGTH_LONG).show();

			} else {

				Toast.makeText(context, "Feedback Failed!", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * One row list per bucket. The bucket's adapter wraps the same list object.
	 */
	protected ArrayList<ArrayList<ThingInfo>> threadList = new ArrayList<ArrayList<ThingInfo>>(); // threads
																									// that
																									// are
																									// currently
																									// visable

	public static class ViewHolder {
		/**
		 * Views of one message row, found once per inflated row and stored as its tag so that
		 * recycled rows skip the lookups.
		 */
		public TextView title;
		public TextView body;
		public TextView author;
		public TextView time;
		public ImageView type;
		public TextView new_;
		public RelativeLayout top;
		public LinearLayout button;
	}

	/**
	 * Renders ThingInfo rows. obj is the same list passed to the superclass, so rows added to it
	 * show after notifyDataSetChanged.
	 */
	final class MessageListAdapter extends ArrayAdapter<ThingInfo> {
		private LayoutInflater mInflater;
		public List<ThingInfo> obj;

		public MessageListAdapter(Context context, List<ThingInfo> objects) {
			super(context, 0, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			obj = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			final ViewHolder holder;

			// Only a new row is inflated and given a holder; a recycled row reuses the holder in
			// its tag.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.message_list_item, null);

				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.type = (ImageView) view.findViewById(R.id.type);
				holder.body = (TextView) view.findViewById(R.id.body);
				holder.author = (TextView) view.findViewById(R.id.author);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.top = (RelativeLayout) view
						.findViewById(R.id.RelativeLayout01);
				holder.button = (LinearLayout) view.findViewById(R.id.buttons);
				holder.new_ = (TextView) view.findViewById(R.id.new_);

				view.setTag(holder);

			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			final ThingInfo item = obj.get(position);

			// A null item leaves a recycled row showing its previous content.
			if (item != null) {

				// All binding sits in one try block. Any exception is printed, and the row keeps
				// whatever was set before it.
				try {
					holder.title.setText(item.getTitle());

					// New messages start expanded with body and buttons, read ones collapsed.
					// isClosed below overrides this when it is 1 or 0.
					if (item.isNew()) {
						holder.new_.setVisibility(View.VISIBLE);
						holder.body.setVisibility(View.VISIBLE);
						holder.button.setVisibility(View.VISIBLE);

					} else {
						holder.new_.setVisibility(View.GONE);
						holder.body.setVisibility(View.GONE);
						holder.button.setVisibility(View.GONE);
					}
					// Comment and post replies share the comment icon; any other subject gets the
					// message icon.
					if (item.getSubject().equals("comment reply")) {
						holder.type.setImageResource(R.drawable.comment_icon_2);
					} else if (item.getSubject().equals("post reply")) {
						holder.type.setImageResource(R.drawable.comment_icon_2);
					} else {
						holder.type.setImageResource(R.drawable.message_icon);
					}

					holder.time
							.setText(Utils.getTimeAgo2(item.getCreated_utc()));
					// The stored body_html is decoded by Html.fromHtml, passed through
					// Utils.convertHtmlTags with 1, and decoded again to the plain text shown.
					String body = Html
							.fromHtml(
									Utils.convertHtmlTags(
											Html.fromHtml(item.getBody_html())
													.toString(),
											1)
											.toString()).toString();
					// Drops three characters from each end of the converted body, so a
					// 10-character string keeps only indexes 3 to 6. A body shorter than six
					// characters has nothing between them and shows empty.
					holder.body.setText(body.length() < 6 ? "" : body.substring(3, body.length() - 3));

					holder.author.setText(item.getAuthor());
					// Restores the expand state the row click stored, so a recycled row shows this
					// item's state rather than the last one's.
					if (item.isClosed() == 1) {
						holder.body.setVisibility(View.GONE);
						holder.button.setVisibility(View.GONE);
					} else if (item.isClosed() == 0) {
						holder.body.setVisibility(View.VISIBLE);
						holder.button.setVisibility(View.VISIBLE);
					}
					// Flips the read state locally, then Marker sends the name with "1" to mark it
					// read or "0" to mark it unread. The button text names the opposite action.
					holder.button.findViewById(R.id.button1)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(final View v) {
									if (item.isNew()) {
										holder.new_.setVisibility(View.GONE);
										((Button) v).setText("Mark as unread");
										ArrayList<String> args = new ArrayList<String>();
										args.add(item.getName());
										args.add("1");
										item.setNew(false);
										new Marker().execute(args);
									} else {

										((Button) v).setText("Mark as read");
										holder.new_
												.setVisibility(View.VISIBLE);
										ArrayList<String> args = new ArrayList<String>();
										args.add(item.getName());
										args.add("0");
										item.setNew(true);
										new Marker().execute(args);
									}

								}
							});
					// parseRedditUrl on the message context gives the thread id at index 0, the
					// comment id at 1 and the context count at 2.
					holder.button.findViewById(R.id.button2)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(final View v) {
									startActivity(
											new Intent(act, CommentsView.class)
													.putExtra(
															"thread_id",
															Utils.parseRedditUrl(
																	item.getContext())
																	.get(0))
													.putExtra(
															"comment_id",
															Utils.parseRedditUrl(
																	item.getContext())
																	.get(1))
													.putExtra(
															"num_context",
															Utils.parseRedditUrl(
																	item.getContext())
																	.get(2)));
								}
							});
					// Toggles body and buttons and stores the result with setClosed, where 0 means
					// open and 1 means closed.
					holder.top.setOnClickListener(new View.OnClickListener() {
						public void onClick(final View v) {

							if (holder.body.getVisibility() == View.GONE) {
								holder.body.setVisibility(View.VISIBLE);
								holder.button.setVisibility(View.VISIBLE);
								item.setClosed(0);
							} else {
								holder.body.setVisibility(View.GONE);
								holder.button.setVisibility(View.GONE);
								item.setClosed(1);

							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return view;

		}
	}

	/**
	 * True from a loader's onPreExecute until its completion, or until a caller cancels it.
	 */
	boolean running = false;
	/**
	 * Checked before every loader start or cancel; while true, neither happens.
	 */
	boolean rolling=false;
	
	/**
	 * Loads the current bucket's category into RedditAPI.mThingInfoss, then copies its rows on the
	 * UI thread and installs a fresh adapter.
	 */
	class MessageLoader extends AsyncTask<Void, Void, Void> {

		/**
		 * Reads currentBucket when the task runs, so the category fetched is the one current at
		 * that moment.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			RedditAPI.getMessages(messages_type.get(RedditAPI.currentBucket));
			return null;
		}

		@Override
		protected void onPreExecute() {
			Log.e("starting", "threadLoader");
			running = true;
			startLoading();
		}

		/**
		 * Files rows under the bucket current at completion, appending to a list that was cleared
		 * before the load started.
		 */
		@Override
		protected void onPostExecute(Void result) {
			RedditAPI.mCount = 25;
			Log.e("currnetbucket", RedditAPI.currentBucket + "");

			try {
				threadList.get(RedditAPI.currentBucket).addAll(
						RedditAPI.mThingInfoss.get(RedditAPI.currentBucket));
				// A new adapter over the same list is installed on the bucket's fragment, then
				// notified.
				r_adapters.set(
						RedditAPI.currentBucket,
						new MessageListAdapter(context, threadList
								.get(RedditAPI.currentBucket)));
				listFragments.get(RedditAPI.currentBucket).setListAdapter(
						r_adapters.get(RedditAPI.currentBucket));
				r_adapters.get(RedditAPI.currentBucket).notifyDataSetChanged();
				try {
					listFragments
							.get(RedditAPI.currentBucket)
							.getListView()
							.setOnScrollListener(
									onScrollListeners
											.get(RedditAPI.currentBucket));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				running = false;
				RedditAPI.mCount = 25;

			} catch (Exception e1) {

				e1.printStackTrace();

			}
			// Cleared again outside the try so an exception while installing rows still frees the
			// next load.
			running = false;

			stopLoading();

		}

		/**
		 * After cancel(true), onPostExecute does not run, so this is where stopLoading balances
		 * startLoading.
		 */
		@Override
		protected void onCancelled() {
			Log.e("cancelled", "yah");
			cancel = true;
			RedditAPI.mCount = 25;
			stopLoading();

		}

	}

	/**
	 * Sends a read or unread flag for one message. The second argument, "1" or "0", is parsed to
	 * an int.
	 */
	class Marker extends AsyncTask<ArrayList<String>, Void, Void> {

		@Override
		protected Void doInBackground(ArrayList<String>... params) {
			RedditAPI.markasread(params[0].get(0),
					Integer.parseInt(params[0].get(1)));
			return null;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * Lists names with a checkbox each, bound by position to checked.
	 */
	class FeedbackAdapter extends ArrayAdapter<String> {
		FeedbackAdapter() {
			super(context, R.layout.included_list_item, names);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = getLayoutInflater().inflate(
						R.layout.included_list_item, parent, false);
			}
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(names.get(position));
			label.setTag(position);
			CheckBox checkbox = ((CheckBox) row.findViewById(R.id.check));
			// The position tag tells the shared listener which entry of checked to write, even
			// after the row is recycled.
			checkbox.setTag(position);
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked)
						checked.set((Integer) buttonView.getTag(), "checked");
					else
						checked.set((Integer) buttonView.getTag(), "");
				}
			});
			// Calling setChecked fires the listener just set, which writes back the same value it
			// read.
			if (checked.get(position).equals(""))
				checkbox.setChecked(false);
			else
				checkbox.setChecked(true);
			return row;
		}

	}

	/**
	 * Six pages, one per category. getItem returns the existing fragment whose name matches;
	 * otherwise newInstance makes one and appends it to listFragments.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public Fragment getItem(int position) {

			for (MessageListFragment f : listFragments) {
				if (f.getArguments().getString("name")
						.equals(messages_type.get(position))) {
					return f;
				}
			}

			MessageListFragment f = MessageListFragment.newInstance(position);

			return f;
		}
	}

	public static class MessageListFragment extends ListFragment {

		int mNum;

		/**
		 * Create a new instance of MessageListFragment, providing "num" as an
		 * argument.
		 */
		static MessageListFragment newInstance(int num) {
			MessageListFragment f = new MessageListFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			args.putString("name", messages_type.get(num));
			f.setArguments(args);
			listFragments.add(f);
			return f;
		}

		/**
		 * When creating, retrieve this instance's number from its arguments.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments, mNum falls back to 1.
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.message_list, container, false);

			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// Maps the page to a bucket through the fragment's "num" argument and updates the
		// captions. It then either reuses the bucket's rows or clears it and loads fresh.
		public void onPageSelected(int position) {
			Log.e("hey",
					mAdapter.getItem(position).getArguments().getInt("num")
							+ "");
			int currentBucket = mAdapter.getItem(position).getArguments()
					.getInt("num");

			// Writes the previous, current and next category names. The left arrow hides on page 0
			// and the right arrow on page 5.
			switch (mAdapter.getItem(position).getArguments().getInt("num")) {
			case 0:
				((TextView) findViewById(R.id.handle_previous)).setText("");
				((TextView) findViewById(R.id.handle_current)).setText("All");
				((TextView) findViewById(R.id.handle_next))
						.setText("Messages");
				findViewById(R.id.right).setVisibility(View.VISIBLE);
				findViewById(R.id.left).setVisibility(View.GONE);
				break;
			case 1:
				((TextView) findViewById(R.id.handle_previous)).setText("All");
				((TextView) findViewById(R.id.handle_current))
						.setText("Messages");
				((TextView) findViewById(R.id.handle_next)).setText("Comment Replies");
				findViewById(R.id.right).setVisibility(View.VISIBLE);
				findViewById(R.id.left).setVisibility(View.VISIBLE);
				break;

			case 2:
				((TextView) findViewById(R.id.handle_previous)).setText("Messages");
				((TextView) findViewById(R.id.handle_current)).setText("Comment Replies");
				((TextView) findViewById(R.id.handle_next)).setText("Post Replies");
				findViewById(R.id.right).setVisibility(View.VISIBLE);
				findViewById(R.id.left).setVisibility(View.VISIBLE);
				break;
			case 3:
				((TextView) findViewById(R.id.handle_previous)).setText("Comment Replies");
				((TextView) findViewById(R.id.handle_current)).setText("Post Replies");
				((TextView) findViewById(R.id.handle_next)).setText("Sent");
				findViewById(R.id.right).setVisibility(View.VISIBLE);
				findViewById(R.id.left).setVisibility(View.VISIBLE);
				break;
			case 4:
				((TextView) findViewById(R.id.handle_previous)).setText("Post Replies");
				((TextView) findViewById(R.id.handle_current)).setText("Sent");
				((TextView) findViewById(R.id.handle_next)).setText("Moderator");
				findViewById(R.id.right).setVisibility(View.VISIBLE);
				findViewById(R.id.left).setVisibility(View.VISIBLE);
				break;
			case 5:
				((TextView) findViewById(R.id.handle_previous)).setText("Sent");
				((TextView) findViewById(R.id.handle_next)).setText("");
				((TextView) findViewById(R.id.handle_current)).setText("Moderator");
				findViewById(R.id.right).setVisibility(View.GONE);
				findViewById(R.id.left).setVisibility(View.VISIBLE);
				break;

			}
			RedditAPI.currentBucket = currentBucket;
			// The category loaders grow the per-page lists only as far as the pages they loaded.
			RedditAPI.ensureBucket(RedditAPI.currentBucket);
			Log.e("wt", RedditAPI.redditBuckets.toString());
			Log.e("wat", messages_type.get(RedditAPI.currentBucket));
			Log.e("watat", RedditAPI.currentBucket + "");
			Log.e("hey",
					RedditAPI.redditBuckets.contains(messages_type
							.get(RedditAPI.currentBucket))
							+ "");
			// Reuse only when the bucket already holds this category. For example, on a first
			// visit to page 2 redditBuckets holds null at index 2, contains("Comment Replies") is
			// false, and the else branch loads; on a later visit contains is true and the stored
			// rows are reused.
			if (RedditAPI.redditBuckets.contains(messages_type
					.get(RedditAPI.currentBucket))
					&& !firsttime) {

				r_adapters
						.set(RedditAPI.currentBucket, new MessageListAdapter(
								context, threadList
										.get(RedditAPI.currentBucket)));

				Log.e("hey", "I've been here: " + RedditAPI.currentBucket + ": "
						+ messages_type.get(RedditAPI.currentBucket));
				RedditAPI.mSubreddit=messages_type.get(RedditAPI.currentBucket);
				if (!rolling) {
					// onPostExecute reads currentBucket, so a loader left running would file its
					// rows under the page now shown.
					if (running) {
						messageLoader.cancel(true);
						Log.e("cancelling?", "yah");
						running = false;
					}
				}
				// A reused bucket with no rows is loaded again.
				if (r_adapters.get(RedditAPI.currentBucket).isEmpty()) {
					if (cancelled.get(RedditAPI.currentBucket)) {
						cancelled.set(RedditAPI.currentBucket, false);
					}
					if (!rolling) {
						Log.e("running", running+"");
						// Inside this branch the adapter is empty, so the test passes whenever
						// rolling is false.
						if (!running
							|| r_adapters.get(RedditAPI.currentBucket).isEmpty()) {

						r_adapters
								.set(RedditAPI.currentBucket,
										new MessageListAdapter(
												context,
												threadList
														.get(RedditAPI.currentBucket)));
						listFragments.get(RedditAPI.currentBucket)
								.setListAdapter(
										r_adapters.get(RedditAPI.currentBucket));

						messageLoader = new MessageLoader();
						messageLoader.execute();
					}
				}
				}

				// Any failure attaching the scroll listener, such as a fragment without a view or
				// a missing listener, is swallowed.
				try {
					listFragments
							.get(RedditAPI.currentBucket)
							.getListView()
							.setOnScrollListener(
									onScrollListeners
											.get(RedditAPI.currentBucket));
				} catch (Exception e) {
				}
			} else {
				firsttime = false;

				// The same empty-list guard as in resetVariables: set on an empty mAfterBucket
				// would throw.
				if (!RedditAPI.mAfterBucket.isEmpty()) {
					RedditAPI.mAfterBucket.set(RedditAPI.currentBucket, null);
				}
				threadList.get(RedditAPI.currentBucket).clear();
				if (!RedditAPI.mThingInfoss.isEmpty()) {
					RedditAPI.mThingInfoss.get(RedditAPI.currentBucket).clear();
				}
				RedditAPI.mLastPages.set(RedditAPI.currentBucket, false);

				r_adapters
						.set(RedditAPI.currentBucket, new MessageListAdapter(
								context, threadList
										.get(RedditAPI.currentBucket)));
				listFragments.get(RedditAPI.currentBucket).setListAdapter(
						r_adapters.get(RedditAPI.currentBucket));

				// Recording the category sends the next visit to this page into the reuse branch.
				RedditAPI.redditBuckets.set(RedditAPI.currentBucket,
						messages_type.get(RedditAPI.currentBucket));
				if (!rolling) {
					if (running) {
						messageLoader.cancel(true);

						running = false;
					}
					if (!running) {
						messageLoader = new MessageLoader();
						messageLoader.execute();
					}
				}

			}

		}

	};
}

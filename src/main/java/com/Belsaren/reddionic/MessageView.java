/*
 * Shows the user's inbox and sent messages as two swipeable tabs, each a list fragment fed from
 * static lists that a background loader fills. A TabHost and a ViewPager are kept on the same
 * index by TabsAdapter; selecting a page cancels any running load and starts a new one if that
 * tab's list is empty. The loader calls RedditAPI.getMessages off the main thread, then appends
 * RedditAPI's parsed items to inboxList or outboxList and refreshes the matching adapter.
 * Scrolling to the end of a list starts the next page unless a load is running or the last page
 * was reached. Almost all state is static and shared by the activity, both fragments, their
 * adapters and the scroll listeners, so onCreate resets it first.
 */
package com.Belsaren.reddionic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class MessageView extends BaseFragmentActivity {

	/**
	 * Loaded from the app's stored preferences in onCreate; no other member shown here reads it.
	 */
	private final RedditSettings mSettings = new RedditSettings();
	/**
	 * Static so the static startLoading/stopLoading and the adapters' click handlers can reach the
	 * running activity.
	 */
	static Activity act;
	static MenuItem refresh;
	static TabHost mTabHost;
	ViewPager mViewPager;
	static TabsAdapter mTabsAdapter;

	static MessageLoader messageLoader;
	Dialog post;
	static ArrayAdapter<ThingInfo> t_adapter;
	static ArrayAdapter<ThingInfo> t_adapter2;
	/**
	 * True while a row's reply box is open; onBackPressed uses it, together with reply, buttons
	 * and theItem, to close that box instead of leaving the screen.
	 */
	static boolean replyopen = false;
	static LinearLayout reply;
	static LinearLayout buttons;
	/**
	 * The item whose reply box was opened last, so the box can be closed and its flag cleared from
	 * onBackPressed.
	 */
	static ThingInfo theItem;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The Refresh item is kept in a static field, apart from the other items added here.
		refresh = menu.add("Refresh").setIcon(R.drawable.refresh);
		refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("Post").setIcon(R.drawable.ic_post).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("Open All").setIcon(R.drawable.ic_openall).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("Search").setIcon(R.drawable.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items other than home are told apart by title, so a title changed in onCreateOptionsMenu
		// must be changed here too.
		if (item.getItemId() == android.R.id.home)
		{
			// After finish() control falls through to return false, so home is reported as not
			// handled.
			finish();
		}
		else if (item.getTitle().equals("Refresh"))
		{
			refresh();
			return true;
		}
		else if (item.getTitle().equals("Open All"))
		{
			Toast.makeText(getApplicationContext(), "Coming Soon", Toast.LENGTH_SHORT).show();
			return true;
		}
		else if (item.getTitle().equals("Post"))
		{
			Toast.makeText(getApplicationContext(), "Coming Soon", Toast.LENGTH_SHORT).show();
			return true;
		}
		else if (item.getTitle().equals("Search"))
		{
			Toast.makeText(getApplicationContext(), "Coming Soon", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate and setContentView, so the views inflated below
		// are built with it.
		this.setTheme(RedditAPI.THEME);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; this one backs the spinner
		// shown by startLoading/stopLoading.
		this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.message_view);
		getSupportActionBar().setTitle("MESSAGE");
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		context = this.getApplicationContext();
		act = MessageView.this;

		// CookieSyncManager.getInstance only works once createInstance has been called.
		CookieSyncManager.createInstance(getApplicationContext());
		mSettings.loadRedditPreferences(getApplicationContext());

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);

		mTabsAdapter = new TabsAdapter(MessageView.this, mTabHost, mViewPager);
		final float scale = getResources().getDisplayMetrics().density;
		float dp = 1;
		// Converts 1 dp to pixels with rounding: at density 2.0 it gives (int)(2.0 + 0.5) = 2, and
		// at density 0.75 it gives (int)1.25 = 1.
		int ipadding = (int) (dp * scale + 0.5f);

		// The dialog is set up with the create_message layout and a resizing soft-input mode, so
		// the keyboard shrinks it rather than covering it.
		post = new Dialog(act, R.style.CustomDialogTheme);
		post.requestWindowFeature(Window.FEATURE_NO_TITLE);
		post.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		post.setContentView(R.layout.create_message);

		ImageView iview = new ImageView(context);
		iview.setBackgroundResource(R.drawable.tab);
		iview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iview.setImageResource(R.drawable.inbox);
		iview.setPadding(ipadding, ipadding, ipadding, ipadding);

		ImageView iview2 = new ImageView(context);
		iview2.setBackgroundResource(R.drawable.tab);
		iview2.setImageResource(R.drawable.outbox);
		iview2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iview2.setPadding(ipadding, ipadding, ipadding, ipadding);

		// Tab order sets the pager positions: 0 is the inbox and 1 is the sent list.
		// onPageSelected, refresh and both scroll listeners depend on this order.
		mTabsAdapter.addTab(mTabHost.newTabSpec("Thread").setIndicator(iview), InboxFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec("Comments").setIndicator(iview2), OutboxFragment.class, null);

		// Restores the tab saved in onSaveInstanceState under the key "tab".
		if (savedInstanceState != null)
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); 

		// The paging cursors, titles, parsed items and displayed lists are static and outlive the
		// activity, so they are cleared before the first load. Without this a new screen would
		// show and extend the previous one's messages.
		RedditAPI.inbox_mAfter = null;
		RedditAPI.inbox_titles.clear();
		RedditAPI.inbox_mThingInfos.clear();
		inboxList.clear();
		RedditAPI.outbox_mAfter = null;
		RedditAPI.outbox_titles.clear();
		RedditAPI.outbox_mThingInfos.clear();
		outboxList.clear();
		messageLoader = new MessageLoader();

		// Loads the inbox if its list is empty. When the fragment's view does not exist yet,
		// getListView throws, and the catch starts the same inbox load instead.
		try{
			if(((ListFragment)mTabsAdapter.getItem(0)).getListView().getCount() == 0){
				messageLoader.execute(new String[]{"inbox"});
				loadingFragment = ((ListFragment)mTabsAdapter.getItem(0));
			}
		}
		catch(Exception f){messageLoader.execute(new String[]{"inbox"});loadingFragment = ((ListFragment)mTabsAdapter.getItem(0));}
	}


	@Override
	public void refresh()
	{
		// Reloads only the visible tab. Its static data is cleared and its adapter is notified
		// first, so the old rows vanish before the new first page arrives.
		if(mViewPager.getCurrentItem() == 0){
			inboxList.clear();
			RedditAPI.inbox_mAfter = null;
			RedditAPI.inbox_mThingInfos.clear();
			RedditAPI.inbox_titles.clear();
			t_adapter.notifyDataSetChanged();
			messageLoader = new MessageLoader();
			try{
				messageLoader.execute(new String[]{"inbox"});
				loadingFragment = ((ListFragment)mTabsAdapter.getItem(0));
			}
			catch(Exception f){messageLoader.execute(new String[]{"inbox"}); loadingFragment = ((ListFragment)mTabsAdapter.getItem(0));}
		}
		else
		{
			outboxList.clear();
			RedditAPI.outbox_mAfter = null;
			RedditAPI.outbox_mThingInfos.clear();
			RedditAPI.outbox_titles.clear();
			t_adapter2.notifyDataSetChanged();
			messageLoader = new MessageLoader();
			try{
				messageLoader.execute(new String[]{"sent"});
				loadingFragment = ((ListFragment)mTabsAdapter.getItem(1));
			}
			catch(Exception f){messageLoader.execute(new String[]{"sent"}); loadingFragment = ((ListFragment)mTabsAdapter.getItem(1));}
		}
	}

	@Override
	public void setupMore()
	{

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The tag of the current tab ("Thread" or "Comments") is what onCreate passes back to
		// setCurrentTabByTag.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	/**
	 * Number of background tasks that are in flight and counted by startLoading/stopLoading; it is
	 * shared by the message loader and the reply tasks.
	 */
	static int thread_count = 0;

	public static void startLoading()
	{
		// Each call must be matched by a stopLoading call, or the spinner stays visible.
		thread_count++;
		((SherlockFragmentActivity) act)
		.setSupportProgressBarIndeterminateVisibility(true);
	}

	public static void stopLoading()
	{
		// The spinner is hidden only when the count drops to 0. For example, with two tasks
		// started the count is 2; after the first finishes it is 1 and the spinner stays, and
		// after the second it is 0 and the spinner hides.
		thread_count--;
		((SherlockFragmentActivity) act)
		.setSupportProgressBarIndeterminateVisibility(thread_count > 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result code of 0 (RESULT_CANCELED) from any launched activity also closes this screen.
		if (resultCode == 0)
		{
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// When a reply box is open, Back collapses it, shows the row's buttons again and clears
		// the item's flag instead of leaving the activity.
		if(replyopen){
			reply.setVisibility(View.GONE);
			buttons.setVisibility(View.VISIBLE);
			theItem.setReplyOpened(false);
			replyopen = false;
		}
		else
			super.onBackPressed();
	}

	/**
	 * Set while a MessageLoader is between onPreExecute and onPostExecute. Scroll listeners check
	 * it so only one page load runs at a time, and onPageSelected uses it to cancel a running
	 * load.
	 */
	static boolean running = false;

	/**
	 * The single argument is the box to fetch, "inbox" or "sent". doInBackground passes it through
	 * unchanged so onPostExecute knows which list to fill.
	 */
	static class MessageLoader extends AsyncTask<String, Void, String> 
	{	
		@Override
		protected String doInBackground(String... arg0) 
		{  
			// Does the network fetch off the main thread. RedditAPI keeps the parsed items, titles
			// and paging state in its static fields, which onPostExecute then reads.
			RedditAPI.getMessages(arg0[0]);
			return (arg0[0]);
		}
		@Override
		protected void onPreExecute() 
		{ 
			running = true;
			startLoading();
		}
		@Override
		protected void onPostExecute(String type) 
		{  
			// mCount is reset to 25 after every load, and also on cancel.
			RedditAPI.mCount = 25;
			// Compares references. It matches only because callers pass these same string literals
			// and doInBackground returns the very object it received, so a type string built at
			// runtime would fill neither list.
			if(type == "inbox"){
				inboxList.addAll(RedditAPI.inbox_mThingInfos);
				// The first page can come before the pager has built the inbox list, which then shows inboxList.
				if (t_adapter != null)
					t_adapter.notifyDataSetChanged();
			}
			else if(type == "sent"){
				outboxList.addAll(RedditAPI.outbox_mThingInfos);
				// This branch needs t_adapter2 to exist, which happens once OutboxFragment has
				// created its view.
				t_adapter2.notifyDataSetChanged();}
			// Cleared before stopLoading so a scroll callback may start the next page as soon as
			// this one is shown.
			running = false;
			stopLoading();
		}
		@Override
		protected void onCancelled() 
		{
			// A cancelled task skips onPostExecute, so the counter is decremented here. running is
			// not touched here; onPageSelected clears it when it cancels.
			RedditAPI.mCount = 25;
			stopLoading();
		}
	}


	/**
	 * Backing lists of the two adapters. They only grow by whole pages in onPostExecute and are
	 * emptied by onCreate and refresh.
	 */
	static ArrayList<ThingInfo> inboxList = new ArrayList<ThingInfo>();
	static ArrayList<ThingInfo> outboxList = new ArrayList<ThingInfo>();
	/**
	 * The fragment a load was started for, recorded by onCreate, refresh and onPageSelected but
	 * not by the scroll listeners.
	 */
	static ListFragment loadingFragment;

	/**
	 * Cache that getItem searches by class, so each tab class normally has one fragment that
	 * direct getItem calls in this file can reach.
	 */
	static ArrayList<ListFragment> listFragments = new ArrayList<ListFragment>();
	/**
	 * Links a TabHost and a ViewPager: tab clicks move the pager, and page swipes move the tab and
	 * trigger loading.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter implements
	TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener
	{
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		/**
		 * Holds what getItem needs to create a tab's fragment: its class and optional arguments.
		 * The tag is kept alongside.
		 */
		static final class TabInfo
		{
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(String _tag, Class<?> _class, Bundle _args)
			{
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		/**
		 * TabHost needs content for each tab, but the pager shows the real lists, so each tab gets
		 * an empty zero-size view.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory
		{
			private final Context mContext;
			public DummyTabFactory(Context context)
			{
				mContext = context;
			}

			@Override
			public View createTabContent(String tag)
			{
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public TabsAdapter(FragmentActivity activity, TabHost tabHost,
				ViewPager pager)
		{
			// Registers itself as the tab listener, the pager adapter and the page listener. Tabs
			// added later through addTab are what give it a count.
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		// this is adds tabs to object
		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args)
		{
			// Each call adds the tab to the host and the pager together, so tab index and page
			// position stay equal.
			tabSpec.setContent(new DummyTabFactory(mContext));
			String tag = tabSpec.getTag();
			TabInfo info = new TabInfo(tag, clss, args);
			mTabs.add(info);
			mTabHost.addTab(tabSpec);

			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return mTabs.size();
		}

		// returns the cached fragment for the tab, creating it if needed
		@Override
		public Fragment getItem(int position)
		{
			// Matches on class name, so a second tab of the same class would get the first tab's
			// fragment.
			for(ListFragment f: listFragments)
			{
				if(!f.getClass().getName().equals(mTabs.get(position).clss.getName()))
					continue;
				return f;
			}

			TabInfo info = mTabs.get(position);
			ListFragment f = (ListFragment)Fragment.instantiate(mContext, info.clss.getName(),
					info.args);
			listFragments.add(f);
			return f;
		}

		@Override
		public void onTabChanged(String tabId)
		{
			// A tab click moves the pager to the same index. The page change then reaches
			// onPageSelected, which loads data.
			int position = mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			TabWidget widget = mTabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			// Descendants of the tab widget are kept from taking focus while the current tab
			// changes, then the earlier setting is restored.
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);

			// Only one loader runs at a time. A load for the other tab is cancelled before this
			// tab's load can start, and a fresh task is made because an AsyncTask can run only
			// once.
			if(running){
				messageLoader.cancel(true);
				running = false;
			}
			messageLoader = new MessageLoader();

			// As in onCreate, a load starts when the list is empty or when its view is not ready
			// (the catch path). A page whose list already has rows starts nothing.
			if(position == 0){
				try
				{
					if (((ListFragment) getItem(0)).getListView().getCount() == 0)
					{
						messageLoader.execute(new String[]{"inbox"});
						loadingFragment = ((ListFragment)getItem(0));
					}
				}
				catch (Exception f)
				{
					messageLoader.execute(new String[]{"inbox"});
					loadingFragment = ((ListFragment)getItem(0));
				}
			}
			else{
				try
				{
					// Only positions 0 and 1 exist, so the check sends position 1 to the sent box.
					if (position == 1)
					{
						if (((ListFragment) getItem(1)).getListView().getCount() == 0)
						{
							messageLoader.execute(new String[]{"sent"});
							loadingFragment = ((ListFragment)getItem(1));
						}
					}
				}
				catch (Exception f)
				{
					messageLoader.execute(new String[]{"sent"});
					loadingFragment = ((ListFragment)getItem(1));
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	}

	/**
	 * List for the inbox. Each row can expand, be marked read or unread, open the comment it
	 * answers, or post a reply.
	 */
	public static class InboxFragment extends ListFragment implements
	LoaderManager.LoaderCallbacks<Cursor>
	{
		/**
		 * Registers the new fragment in listFragments so getItem would return it.
		 */
		static InboxFragment newInstance()
		{
			InboxFragment f = new InboxFragment();
			listFragments.add(f);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState)
		{
			View v = inflater.inflate(R.layout.thread_list, container, false);
			return v;
		}


		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);

			// The adapter wraps the shared inboxList itself, so rows that MessageLoader appends
			// show up after notifyDataSetChanged. t_adapter is replaced each time the view is
			// rebuilt.
			t_adapter = new ThreadListAdapter(getActivity(), inboxList);
			setListAdapter(t_adapter);
			getListView().setDividerHeight(0);
			getListView().setFadingEdgeLength(0);

			getListView().setOnScrollListener(
					new onScrollListener());
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id)
		{
			Log.i("FragmentComplexList", "Item clicked: " + id);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1)
		{
			return null;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1)
		{
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0)
		{
		}

		/**
		 * Binds each message row. Recycled views carry the previous row's state, so every
		 * visibility and listener is set again on every call.
		 */
		final class ThreadListAdapter extends ArrayAdapter<ThingInfo>
		{
			private LayoutInflater mInflater;
			public List<ThingInfo> obj;

			public ThreadListAdapter(Context context, List<ThingInfo> objects)
			{
				super(context, 0, objects);
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				obj = objects;
			}

			public List<ThingInfo> getObj()
			{
				return obj;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent)
			{
				View view;
				final ViewHolder holder;
				// Holder pattern: lookups run once per inflated row and are cached in the view's
				// tag for reuse.
				if (convertView == null)
				{
					view = mInflater.inflate(R.layout.message_list_item, null);
					holder = new ViewHolder();
					holder.title = (TextView) view.findViewById(R.id.title);
					holder.type = (ImageView) view.findViewById(R.id.type);
					holder.body = (TextView) view.findViewById(R.id.body);
					holder.author = (TextView) view.findViewById(R.id.author);
					holder.time = (TextView) view.findViewById(R.id.time);
					holder.top = (RelativeLayout) view
							.findViewById(R.id.RelativeLayout01);
					holder.button = (LinearLayout) view
							.findViewById(R.id.buttons);
					holder.new_ = (TextView) view.findViewById(R.id.new_);
					holder.reply = (LinearLayout) view.findViewById(R.id.reply);
					view.setTag(holder);
				}
				else
				{
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}
				final ThingInfo item = obj.get(position);
				if (item != null)
				{
					try
					{
						// Visibility is set in stages and later stages win: first the reply state,
						// then the new flag, then the closed state.
						if(item.isReplyOpened())
						{
							holder.reply.setVisibility(View.VISIBLE);
							holder.button.setVisibility(View.GONE);
						}
						else
						{
							holder.button.setVisibility(View.VISIBLE);
							holder.reply.setVisibility(View.GONE);
						}

						// Rows alternate backgrounds by parity: position 4 gets light_stroke and
						// position 5 gets dark2_stroke.
						switch (position % 2)
						{
						case 0:
							holder.top.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.light_stroke));
							break;
						case 1:
							holder.top.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.dark2_stroke));
							break;
						}

						// Titles live in a separate list matched by position, so inbox_titles must
						// be at least as long as inboxList. If it is shorter, the exception skips
						// the rest of this row's binding.
						holder.title.setText(RedditAPI.inbox_titles.get(position));

						// New messages open expanded and offer "Mark as read". Read ones start
						// collapsed unless isClosed says otherwise below.
						if (item.isNew())
						{
							holder.new_.setVisibility(View.VISIBLE);
							holder.body.setVisibility(View.VISIBLE);
							holder.button.setVisibility(View.VISIBLE);
							Button b = (Button)holder.button.findViewById(R.id.button1);
							b.setText("Mark as read");
						}
						else
						{
							holder.new_.setVisibility(View.GONE);
							holder.body.setVisibility(View.GONE);
							holder.button.setVisibility(View.GONE);
						}

						// Comment and post replies share one icon; anything else gets the message
						// icon.
						if(item.getSubject().equals("comment reply"))
							holder.type.setImageResource(R.drawable.comment_icon_2);
						else if(item.getSubject().equals("post reply"))
							holder.type.setImageResource(R.drawable.comment_icon_2);
						else 
							holder.type.setImageResource(R.drawable.message_icon);

						// Replies show the extra button2 (open in comments), so the button row's
						// weight sum is 3 instead of 2.
						if(item.getSubject().equals("comment reply")){
							holder.button.setWeightSum(3);
							holder.button.findViewById(R.id.button2).setVisibility(View.VISIBLE);
						}
						else if(item.getSubject().equals("post reply")){
							holder.button.setWeightSum(3);
							holder.button.findViewById(R.id.button2).setVisibility(View.VISIBLE);
						}
						else{
							holder.button.setWeightSum(2);
							holder.button.findViewById(R.id.button2).setVisibility(View.GONE);
						}

						holder.time.setText(Utils.getTimeAgo2(item
								.getCreated_utc()));
						// The body HTML is decoded, passed through Utils.convertHtmlTags, and
						// decoded again to plain text.
						String body = Html
								.fromHtml(
										Utils.convertHtmlTags(
												Html.fromHtml(
														item.getBody_html())
														.toString(), 1)
														.toString()).toString();
						// Drops the first and last three characters. For example, a 10-character
						// string keeps indexes 3 to 6, and anything shorter than 6 shows as empty.
						holder.body.setText(body.length() < 6 ? "" : body.substring(3,
								body.length() - 3));

						holder.author.setText(item.getAuthor());

						// A closed state of 1 hides the body, buttons and reply box, and 0 shows
						// the body and buttons. Any other value keeps what the new flag chose.
						if (item.isClosed() == 1)
						{
							holder.body.setVisibility(View.GONE);
							holder.button.setVisibility(View.GONE);
							holder.reply.setVisibility(View.GONE);
							// If the hidden row is the one with the tracked reply box, replyopen
							// is cleared so Back does not act on a box that is no longer shown.
							if (item == theItem)
								replyopen = false;
							item.setReplyOpened(false);
						}
						else if (item.isClosed() == 0)
						{
							holder.body.setVisibility(View.VISIBLE);
							holder.button.setVisibility(View.VISIBLE);
						}

						// Toggles read state locally at once and sends it in the background. The
						// second parameter is "1" to mark as read and "0" to mark as unread.
						holder.button
						.findViewById(R.id.button1)
						.setOnClickListener(
								new View.OnClickListener()
								{
									@Override
									public void onClick(
											View v)
									{
										if (item.isNew())
										{
											holder.new_.setVisibility(View.GONE);
											((Button) v).setText("Mark as unread");
											ArrayList<String> params = new ArrayList<String>();
											params.add(item.getName());
											params.add("1");
											item.setNew(false);

											Marker m = new Marker();
											m.execute(params);
										}
										else
										{
											((Button) v).setText("Mark as read");
											holder.new_.setVisibility(View.VISIBLE);
											ArrayList<String> params = new ArrayList<String>();
											params.add(item.getName());
											params.add("0");
											item.setNew(true);

											Marker m = new Marker();
											m.execute(params);
										}
									}
								});

						// Repeats the button2 visibility chosen above for the same subjects.
						if(item.getSubject().equals("comment reply")){
							holder.button.findViewById(R.id.button2).setVisibility(View.VISIBLE);
						}
						else if(item.getSubject().equals("post reply")){
							holder.button.findViewById(R.id.button2).setVisibility(View.VISIBLE);
						}
						else{
							holder.button.findViewById(R.id.button2).setVisibility(View.GONE);
						}

						holder.button
						.findViewById(R.id.button2)
						.setOnClickListener(
								new View.OnClickListener()
								{
									@Override
									public void onClick(
											View v)
									{
										// Utils.parseRedditUrl is given the item's context link,
										// and its elements 0, 1 and 2 are passed as the thread id,
										// comment id and context count.
										startActivity(
												new Intent(MessageView.act, CommentsView.class)
												.putExtra("thread_id", 
														Utils.parseRedditUrl(item.getContext()).get(0))
														.putExtra("comment_id", 
																Utils.parseRedditUrl(item.getContext()).get(1))
																.putExtra("num_context", 
																		Utils.parseRedditUrl(item.getContext()).get(2))
																		.putExtra("comment", "true"));
									}
								});

						holder.button
						.findViewById(R.id.button3)
						.setOnClickListener(
								new View.OnClickListener()
								{
									@Override
									public void onClick(
											final View v)
									{
										// Opens this row's reply box and records it in the static
										// fields that onBackPressed reads.
										holder.button.setVisibility(View.GONE);
										holder.reply.setVisibility(View.VISIBLE);
										theItem = item;
										item.setReplyOpened(true);
										replyopen = true;
										buttons = holder.button;
										reply = holder.reply;
										// Sends the item's name and the typed text through the
										// Comment task, then hides the keyboard, clears the field
										// and restores the buttons.
										holder.reply.findViewById(R.id.replyButton).setOnClickListener(new View.OnClickListener(){



											@Override
											public void onClick(View v) 
											{
												ArrayList<String> params = new ArrayList<String>();
												params.add(item.getName());
												params.add(((TextView)holder.reply.findViewById(R.id.replyText)).getText().toString());
												Comment c = new Comment();
												c.execute(params);
												InputMethodManager imm = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(((TextView)holder.reply.findViewById(R.id.replyText)).getWindowToken(), 0);
												((TextView)holder.reply.findViewById(R.id.replyText)).setText("");
												holder.button.setVisibility(View.VISIBLE);
												holder.reply.setVisibility(View.GONE);
												replyopen = false;
												item.setReplyOpened(false);
											}


										});
									}
								});

						// Clicking the header toggles the row. The state is stored on the item
						// with setClosed, so rebinding after scroll keeps it.
						holder.top
						.setOnClickListener(
								new View.OnClickListener()
								{
									@Override
									public void onClick(
											final View v)
									{
										if (holder.body
												.getVisibility() == View.GONE)
										{
											holder.body
											.setVisibility(View.VISIBLE);
											holder.button
											.setVisibility(View.VISIBLE);
											item.setClosed(0);
										}
										else
										{
											holder.body
											.setVisibility(View.GONE);
											holder.button
											.setVisibility(View.GONE);
											item.setClosed(1);
											holder.body.setVisibility(View.GONE);
											holder.button.setVisibility(View.GONE);
											holder.reply.setVisibility(View.GONE);
											replyopen = false;
											item.setReplyOpened(false);
										}
									}
								});
					}
					catch (Exception e)
					{
						// Any failure while binding is only logged; the row is returned with
						// whatever was already set.
						e.printStackTrace();
					}
				}
				return view;
			}
		}

		/**
		 * Sends the read or unread mark. The second list entry is parsed as an int, so it must be
		 * a number string such as "1" or "0".
		 */
		class Marker extends AsyncTask<ArrayList<String>, Void, Void>
		{
			@Override
			protected Void doInBackground(ArrayList<String>... arg0)
			{
				RedditAPI.markasread(arg0[0].get(0), Integer.parseInt(arg0[0]
						.get(1)));
				return null;
			}

			@Override
			protected void onPreExecute()
			{
			}

			@Override
			protected void onPostExecute(Void result)
			{
			}
		}

		/**
		 * Posts a reply with the counted spinner. A null result from RedditAPI.comment is shown as
		 * failure.
		 */
		class Comment extends AsyncTask<ArrayList<String>, Void, ArrayList<String>>
		{
			@Override
			protected ArrayList<String> doInBackground(ArrayList<String>... passing)
			{
				return RedditAPI.comment(passing[0].get(0), passing[0].get(1));
			}

			@Override
			protected void onPreExecute()
			{
				startLoading();
			}

			@Override
			protected void onPostExecute(ArrayList<String> result)
			{
				stopLoading();
				if(result != null)
					Toast.makeText(getActivity().getApplicationContext(), "Successful", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getActivity().getApplicationContext(), "Failed", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * List for sent messages. Its rows are built like the inbox rows, but titles come from
	 * outbox_titles and items come from outboxList.
	 */
	public static class OutboxFragment extends ListFragment implements
	LoaderManager.LoaderCallbacks<Cursor> {

		static OutboxFragment newInstance()
		{
			OutboxFragment f = new OutboxFragment();
			listFragments.add(f);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState)
		{
			View v = inflater.inflate(R.layout.thread_list, container, false);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			// The fragment opts into contributing to the options menu.
			setHasOptionsMenu(true);
			// t_adapter2 wraps outboxList. MessageLoader's "sent" branch calls it without a null
			// check, so this must run before the first sent load finishes.
			t_adapter2 = new ThreadListAdapter(getActivity(), outboxList);
			setListAdapter(t_adapter2);
			getListView().setDividerHeight(0);
			getListView().setFadingEdgeLength(0);
			getListView().setOnScrollListener(
					new onScrollListener2());
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id)
		{
			Log.i("FragmentComplexList", "Item clicked: " + id);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1)
		{
			return null;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1)
		{
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0)
		{
		}

		final class ThreadListAdapter extends ArrayAdapter<ThingInfo>
		{
			private LayoutInflater mInflater;
			public List<ThingInfo> obj;

			public ThreadListAdapter(Context context, List<ThingInfo> objects)
			{
				super(context, 0, objects);

				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				obj = objects;
			}

			public List<ThingInfo> getObj()
			{
				return obj;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent)
			{
				View view;
				final ViewHolder holder;
				if (convertView == null)
				{
					view = mInflater.inflate(R.layout.message_list_item, null);
					holder = new ViewHolder();
					holder.title = (TextView) view.findViewById(R.id.title);
					holder.type = (ImageView) view.findViewById(R.id.type);
					holder.body = (TextView) view.findViewById(R.id.body);
					holder.author = (TextView) view.findViewById(R.id.author);
					holder.time = (TextView) view.findViewById(R.id.time);
					holder.top = (RelativeLayout) view
							.findViewById(R.id.RelativeLayout01);
					holder.button = (LinearLayout) view
							.findViewById(R.id.buttons);
					holder.new_ = (TextView) view.findViewById(R.id.new_);
					holder.reply = (LinearLayout) view.findViewById(R.id.reply);
					view.setTag(holder);
				}
				else
				{
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}

				final ThingInfo item = obj.get(position);
				if (item != null)
				{
					try
					{
						// Same alternating row backgrounds as the inbox.
						switch (position % 2)
						{
						case 0:
							holder.top.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.light_stroke));
							break;
						case 1:
							holder.top.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.dark2_stroke));
							break;
						}

						// Unlike the inbox, a missing title is caught here alone, so the rest of
						// the row is still bound.
						try
						{
							holder.title.setText(RedditAPI.outbox_titles.get(position));
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						if (item.isNew())
						{
							holder.new_.setVisibility(View.VISIBLE);
							holder.body.setVisibility(View.VISIBLE);
							holder.button.setVisibility(View.VISIBLE);
						}
						else
						{
							holder.new_.setVisibility(View.GONE);
							holder.body.setVisibility(View.GONE);
							holder.button.setVisibility(View.GONE);
						}

						if(item.getSubject().equals("comment reply")){
							holder.button.setWeightSum(3);
							holder.button.findViewById(R.id.button2).setVisibility(View.VISIBLE);
						}
						else if(item.getSubject().equals("post reply")){
							holder.button.setWeightSum(3);
							holder.button.findViewById(R.id.button2).setVisibility(View.VISIBLE);
						}
						else{ 
							holder.button.setWeightSum(2);
							holder.button.findViewById(R.id.button2).setVisibility(View.GONE);
						}

						if(item.getSubject().equals("comment reply"))
							holder.type.setImageResource(R.drawable.comment_icon_2);
						else if(item.getSubject().equals("post reply"))
							holder.type.setImageResource(R.drawable.comment_icon_2);
						else 
							holder.type.setImageResource(R.drawable.message_icon);

						holder.time.setText(Utils.getTimeAgo2(item.getCreated_utc()));
						String body = Html.fromHtml(Utils.convertHtmlTags(Html.fromHtml(item.getBody_html()).toString(), 1).toString()).toString();
						holder.body.setText(body.length() < 6 ? "" : body.substring(3, body.length() - 3));
						holder.author.setText(item.getAuthor());

						// Here a closed state of 1 hides only the body and buttons; the reply box
						// is left as it was.
						if (item.isClosed() == 1)
						{
							holder.body.setVisibility(View.GONE);
							holder.button.setVisibility(View.GONE);
						}
						else if (item.isClosed() == 0)
						{
							holder.body.setVisibility(View.VISIBLE);
							holder.button.setVisibility(View.VISIBLE);
						}

						// Same read toggle as the inbox: "1" marks as read and "0" marks as
						// unread.
						holder.button
						.findViewById(R.id.button1)
						.setOnClickListener(
								new View.OnClickListener()
								{
									@Override
									public void onClick(
											View v)
									{
										if (item.isNew())
										{
											holder.new_.setVisibility(View.GONE);
											((Button) v).setText("Mark as unread");
											ArrayList<String> params = new ArrayList<String>();
											params.add(item.getName());
											params.add("1");
											item.setNew(false);

											Marker m = new Marker();
											m.execute(params);
										}
										else
										{
											((Button) v).setText("Mark as read");
											holder.new_.setVisibility(View.VISIBLE);
											ArrayList<String> params = new ArrayList<String>();
											params.add(item.getName());
											params.add("0");
											item.setNew(true);

											Marker m = new Marker();
											m.execute(params);
										}
									}
								});

						// Opens the linked comment from the item's context link, as in the inbox.
						holder.button
						.findViewById(R.id.button2)
						.setOnClickListener(
								new View.OnClickListener()
								{
									@Override
									public void onClick(
											View v)
									{
										startActivity(
												new Intent(MessageView.act, CommentsView.class)
												.putExtra("thread_id", 
														Utils.parseRedditUrl(item.getContext()).get(0))
														.putExtra("comment_id", 
																Utils.parseRedditUrl(item.getContext()).get(1))
																.putExtra("num_context", 
																		Utils.parseRedditUrl(item.getContext()).get(2))
																		.putExtra("comment", "true"));
									}
								});

						// Opens the reply box, tracks it for Back, and posts through this
						// fragment's Comment task.
						holder.button
						.findViewById(R.id.button3)
						.setOnClickListener(
								new View.OnClickListener()
								{
									@Override
									public void onClick(
											final View v)
									{
										holder.button.setVisibility(View.GONE);
										holder.reply.setVisibility(View.VISIBLE);
										theItem = item;
										item.setReplyOpened(true);
										replyopen = true;
										buttons = holder.button;
										reply = holder.reply;
										holder.reply.findViewById(R.id.replyButton).setOnClickListener(new View.OnClickListener(){



											@Override
											public void onClick(View v) 
											{
												ArrayList<String> params = new ArrayList<String>();
												params.add(item.getName());
												params.add(((TextView)holder.reply.findViewById(R.id.replyText)).getText().toString());
												Comment c = new Comment();
												c.execute(params);
												InputMethodManager imm = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(((TextView)holder.reply.findViewById(R.id.replyText)).getWindowToken(), 0);
												((TextView)holder.reply.findViewById(R.id.replyText)).setText("");
												holder.button.setVisibility(View.VISIBLE);
												holder.reply.setVisibility(View.GONE);
												replyopen = false;
												item.setReplyOpened(false);
											}


										});
									}
								});

						// Toggles the row. Collapsing also closes the reply box and records
						// setClosed(1).
						holder.top
						.setOnClickListener(
								new View.OnClickListener()
								{
									@Override
									public void onClick(
											final View v)
									{
										if (holder.body
												.getVisibility() == View.GONE)
										{
											holder.body
											.setVisibility(View.VISIBLE);
											holder.button
											.setVisibility(View.VISIBLE);
											item.setClosed(0);
										}
										else
										{
											holder.body
											.setVisibility(View.GONE);
											holder.button
											.setVisibility(View.GONE);
											holder.reply.setVisibility(View.GONE);
											replyopen = false;
											item.setReplyOpened(false);
											item.setClosed(1);
										}
									}
								});
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				return view;
			}
		}

		/**
		 * Same background read or unread call as the inbox Marker.
		 */
		class Marker extends AsyncTask<ArrayList<String>, Void, Void> {
			@Override
			protected Void doInBackground(ArrayList<String>... arg0) {
				RedditAPI.markasread(arg0[0].get(0), Integer.parseInt(arg0[0]
						.get(1)));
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
		 * Same reply-posting task as the inbox version, with its own toasts.
		 */
		class Comment extends AsyncTask<ArrayList<String>, Void, ArrayList<String>>
		{
			@Override
			protected ArrayList<String> doInBackground(ArrayList<String>... passing)
			{
				return RedditAPI.comment(passing[0].get(0), passing[0].get(1));
			}

			@Override
			protected void onPreExecute()
			{
				startLoading();
			}

			@Override
			protected void onPostExecute(ArrayList<String> result)
			{
				stopLoading();
				if(result != null)
					Toast.makeText(getActivity().getApplicationContext(), "Successful", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getActivity().getApplicationContext(), "Failed", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Loads the next inbox page when the list has been scrolled to its end.
	 */
	public static class onScrollListener implements AbsListView.OnScrollListener
	{
		public onScrollListener()
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			// The load is due once the last visible row reaches the end. For example, first 20
			// plus 5 visible against a total of 25 gives 25 >= 25.
			boolean loadMore = (firstVisibleItem + visibleItemCount) >= (totalItemCount);

			// An empty list never triggers paging here; first loads come from onCreate, refresh
			// and onPageSelected.
			if (loadMore && totalItemCount != 0)
			{
				if (!RedditAPI.inbox_mLastPage)
				{
					if(mTabHost.getCurrentTab() == 0){
						if(!RedditAPI.inbox_mLastPage){
							// The running check keeps a second page load from starting while one
							// is in flight. Without it, repeated scroll callbacks would start many
							// loads.
							if(!running){
								messageLoader = new MessageLoader();
								messageLoader.execute(new String[]{"inbox"});
							}
						}
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}
	}

	/**
	 * Cached child views of one message row, kept in the row's tag by both adapters.
	 */
	public static class ViewHolder
	{
		public TextView title;
		public TextView author;
		public TextView body;
		public TextView time;
		public TextView new_;
		public RelativeLayout top_layout;
		public RelativeLayout top;
		public LinearLayout button;
		public LinearLayout reply;
		public ImageView type;
	}

	/**
	 * Loads the next sent page under the same end-of-list rule as onScrollListener.
	 */
	public static class onScrollListener2 implements AbsListView.OnScrollListener
	{
		public onScrollListener2()
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			boolean loadMore = (firstVisibleItem + visibleItemCount) >= (totalItemCount);

			if (loadMore && totalItemCount != 0)
			{
				if (!RedditAPI.outbox_mLastPage)
				{
					// The check runs only while the sent tab is current, so a list scrolled in the
					// background does not start loads.
					if(mTabHost.getCurrentTab() == 1){
						if(!RedditAPI.outbox_mLastPage){
							if(!running){
								messageLoader = new MessageLoader();
								messageLoader.execute(new String[]{"sent"});
							}
						}
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}
	}
}

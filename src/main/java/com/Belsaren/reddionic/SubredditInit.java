/*
 * Lets the user pick subreddits from a checkbox list, then reorder the chosen names in a
 * drag-and-drop list before saving them. The static subredditList holds every Subreddit with its
 * checked flag. The static checked list holds the chosen names in save order, and checked_count
 * counts ticked rows to decide whether the bottom bar is shown. onCreate starts one of two
 * background loaders. onNext first switches from the checkbox list to the reorder list, and on its
 * next call runs UpdateSubredditListTask, which rewrites the stored rows from checked and opens
 * Dashboard.
 */
package com.Belsaren.reddionic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galsaren.DragNDrop.DragListener;
import com.galsaren.DragNDrop.DragNDropListView;
import com.galsaren.DragNDrop.DropListener;
import com.galsaren.DragNDrop.PositionListener;
import com.galsaren.DragNDrop.RemoveListener;

import java.util.ArrayList;
import java.util.List;

public class SubredditInit extends BaseFragmentActivity {
	ListView lv;
	ListView lv2;

	int thread_count = 0;

	static Activity act;

	static boolean refreshing = false;

	static Context context;

	/**
	 * Number of ticked rows; the bottom bar is shown while it is above zero, so every change to a
	 * Subreddit's checked flag has to adjust it in step.
	 */
	static int checked_count = 0;

	/**
	 * Static, so it outlives any single activity instance; onCreate clears it before each load.
	 */
	static ArrayList<Subreddit> subredditList = new ArrayList<Subreddit>();

	/**
	 * Names in the order they will be saved; it is also the list la2 holds as obj, so drags and
	 * removals in the reorder list change it directly.
	 */
	static ArrayList<String> checked = new ArrayList<String>();

	static DatabaseHelper dbh;

	DisplayMetrics dm;

	static ArrayList<Subreddit> selected_list = new ArrayList<Subreddit>();

	/**
	 * Static alias of la, used by onAll and onNone to refresh the checkbox list.
	 */
	static ArrayAdapter<Subreddit> s_adapter;

	ArrayAdapter<String> includedArrayAdapter;

	/**
	 * False while the checkbox list is shown, true while the drag list is shown; onNext,
	 * onBackPressed, startLoading and stopLoading all branch on it.
	 */
	boolean reorder = false;

	boolean pressed = false;
	int pos = 0;

	ArrayList<String> names = new ArrayList<String>();

	List<String> alpha_testers;

	boolean loggingin = false;

	boolean feedbacking = false;

	PopupWindow pw;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Add").setIcon(R.drawable.ic_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("Select All").setIcon(R.drawable.ic_select_all)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.e("da", item.getTitle().toString());
		// Items are matched by title text, so these strings must equal the ones passed to menu.add
		// in onCreateOptionsMenu.
		if (item.getTitle().equals("Add")) {
			add(null);
		} else if (item.getTitle().equals("Select All")) {
			selectToggle();
		} else {
			return false;
		}
		return true;
	}

	SubredditListAdapter la;
	SubredditListAdapter2 la2;

	public void onCreate(Bundle savedInstanceState) {
		setTheme(RedditAPI.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_subreddit);
		getSupportActionBar().setIcon(R.drawable.logo);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bg));
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The static references let the inner tasks, adapters and listeners reach the activity,
		// context and database.
		SubredditInit.context = getApplicationContext();
		act = this;
		dbh = new DatabaseHelper(SubredditInit.context);

		lv2 = (ListView) findViewById(R.id.list_);
		la = new SubredditListAdapter(SubredditInit.context, subredditList);
		s_adapter = la;
		lv2.setAdapter(la);

		// The reorder list is bound to checked, so whatever the user drags or removes there is
		// exactly what UpdateSubredditListTask saves.
		lv = (DragNDropListView) findViewById(R.id.list);
		la2 = new SubredditListAdapter2(SubredditInit.context, checked);
		lv.setAdapter(la2);
		if (lv instanceof DragNDropListView) {
			((DragNDropListView) lv).setDropListener(mDropListener);
			((DragNDropListView) lv).setRemoveListener(mRemoveListener);
			((DragNDropListView) lv).setDragListener(mDragListener);
			((DragNDropListView) lv).setPositionListener(mPositionListener);
		}
		CookieSyncManager.createInstance(getApplicationContext());

		mSettings.loadRedditPreferences(getApplicationContext());

		// Reset because checked_count is static and may still hold a count from an earlier
		// instance; SubredditLoader2 rebuilds it from the stored rows.
		checked_count = 0;

		Intent intent = getIntent();
		// An "old" extra means editing an existing selection, so SubredditLoader2 starts from the
		// stored names, already ticked. Otherwise checked is cleared as well, and SubredditLoader
		// lists only the names from RedditAPI, none ticked.
		if (intent != null && intent.getStringExtra("old") != null) {
			subredditList.clear();
			SubredditLoader2 sl = new SubredditLoader2();
			sl.execute();
		} else {
			subredditList.clear();
			checked.clear();
			SubredditLoader sl = new SubredditLoader();
			sl.execute();
		}

	}

	/**
	 * Opens a dialog whose button inserts the typed text, as typed, ticked at the top of both
	 * lists and shows the bottom bar.
	 */
	public void add(View v) {
		final Dialog dialog = new Dialog(act);
		// setting custom layout to dialog
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add_subreddit);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		dialog.setCancelable(true);

		ImageButton ib = (ImageButton) dialog.findViewById(R.id.add);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et = (EditText) dialog.findViewById(R.id.name);
				String text = et.getText().toString();
				Log.e("text", text);
				Subreddit newSR = new Subreddit(text);
				newSR.setChecked(true);
				// Index 0 in both lists, so the new name also comes first in the saved order.
				subredditList.add(0, newSR);
				checked.add(0, text);
				la.notifyDataSetChanged();
				la2.notifyDataSetChanged();
				checked_count++;
				act.findViewById(R.id.bottombar).setVisibility(View.VISIBLE);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Chooses by count: with 5 rows and 3 ticked, 3 < 5 selects all; with 5 of 5 ticked it
	 * deselects all.
	 */
	public void selectToggle() {
		if (checked_count < subredditList.size()) {
			selectAll();
		} else {
			deselectAll();
		}
	}

	/**
	 * checked is rebuilt in list order, so any earlier reordering is lost. The counter starts
	 * again from 0, and the bottom bar is shown when it reaches 1 during the loop.
	 */
	public void selectAll() {
		checked.clear();
		checked_count = 0;
		for (Subreddit s : subredditList) {
			s.setChecked(true);
			la.notifyDataSetChanged();
			checked_count++;
			if (checked_count == 1) {
				act.findViewById(R.id.bottombar).setVisibility(View.VISIBLE);
			}
			checked.add(s.getName());
		}
	}

	/**
	 * The per-row decrement only serves to hide the bar when the count reaches 0. Afterwards the
	 * count is set to 0 and checked emptied, so counter, flags and list agree.
	 */
	public void deselectAll() {
		for (Subreddit s : subredditList) {
			s.setChecked(false);
			la.notifyDataSetChanged();
			checked_count--;
			if (checked_count == 0) {
				act.findViewById(R.id.bottombar).setVisibility(View.GONE);
			}
		}
		checked_count = 0;
		checked.clear();
	}

	public void onFinishedLoading() {
		act.findViewById(R.id.bottombar).setVisibility(View.GONE);
	}

	/**
	 * Same end state as selectAll, but notifies the adapter once and sets the count straight from
	 * the list size.
	 */
	public void onAll(View v) {
		checked.clear();
		for (Subreddit s : subredditList) {
			s.setChecked(true);
			checked.add(s.getName());
		}
		s_adapter.notifyDataSetChanged();
		checked_count = subredditList.size();
		act.findViewById(R.id.bottombar).setVisibility(View.VISIBLE);
	}

	/**
	 * Backs the checkbox list; each row's click toggles its Subreddit and keeps checked and
	 * checked_count in step.
	 */
	final class SubredditListAdapter extends ArrayAdapter<Subreddit> {

		public SubredditListAdapter(Context context, List<Subreddit> objects) {
			super(context, 0, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			obj = objects;
		}

		public List<Subreddit> getObj() {
			return obj;
		}

		public List<Subreddit> obj;

		private LayoutInflater mInflater;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View view = convertView;
			// Reads the static subredditList rather than obj; in onCreate both are the same list.
			Subreddit item = subredditList.get(position);

			if (view == null) {
				view = mInflater.inflate(R.layout.init_subreddit_list_item,
						null);
				holder = new ViewHolder();
				holder.cb = (CheckBox) view.findViewById(R.id.cb);
				view.setTag(holder);
			} else {

				holder = (ViewHolder) view.getTag();
			}
			holder.cb.setText(item.name);
			holder.cb.setChecked(item.checked);
			// The item is stored on the checkbox because row views are recycled; the listener
			// reads it back, so a click acts on the Subreddit the row shows now.
			holder.cb.setTag(item);
			holder.cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Subreddit item = (Subreddit) v.getTag();
					if (item.checked) {
						checked_count--;
						if (checked_count == 0) {
							act.findViewById(R.id.bottombar).setVisibility(
									View.GONE);
						}
						// ArrayList.remove(Object) drops the first equal name, so with duplicate
						// names the entry removed may not be this row's.
						checked.remove(item.getName());
						item.setChecked(false);
					} else {
						checked_count++;
						if (checked_count > 0) {
							act.findViewById(R.id.bottombar).setVisibility(
									View.VISIBLE);
						}
						// Appended at the end, so a newly ticked name comes after earlier ones in
						// the saved order.
						checked.add(item.getName());
						item.setChecked(true);
					}
				}
			});
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	public static class ViewHolder {
		public CheckBox cb;
	}

	public static class ViewHolder2 {
		public TextView txt;
		public ImageView handle;
	}

	/**
	 * Backs the drag list over checked; getCount and getItem read obj on each call, so edits from
	 * onDrop and onRemove appear once the views are invalidated.
	 */
	final class SubredditListAdapter2 extends ArrayAdapter<String> {
		private LayoutInflater mInflater;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder2 holder;
			View view = convertView;
			String item = obj.get(position);

			if (view == null) {
				view = mInflater.inflate(R.layout.init_subreddit_list_item2,
						null);
				holder = new ViewHolder2();
				holder.txt = (TextView) view.findViewById(R.id.text);
				holder.handle = (ImageView) view.findViewById(R.id.ImageView01);
				view.setTag(holder);
			} else {
				holder = (ViewHolder2) view.getTag();
			}
			holder.handle.setVisibility(View.VISIBLE);
			holder.txt.setText(item);
			return view;
		}

		/**
		 * Out-of-range indexes such as -1 or obj.size() are ignored.
		 */
		public void onRemove(int which) {
			if (which < 0 || which >= obj.size()) {
				return;
			}
			obj.remove(which);
		}

		/**
		 * Remove, then insert, so to is an index into the shortened list: for [a,b,c], onDrop(0,2)
		 * removes a to give [b,c], then inserts at 2 to give [b,c,a].
		 */
		public void onDrop(int from, int to) {
			String temp = obj.get(from);
			obj.remove(from);
			obj.add(to, temp);
		}

		public List<String> getObj() {
			return obj;
		}

		public List<String> obj;

		public SubredditListAdapter2(Context context, List<String> objects) {
			super(context, 0, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			obj = objects;
		}

		@Override
		public int getCount() {
			return obj.size();
		}

		@Override
		public String getItem(int position) {
			return obj.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Two steps: the first call shows the drag list, and the second saves. onBackPressed clears
	 * reorder, so the next call is a first step again.
	 */
	public void onNext(View v) {
		if (!reorder) {
			reorder = true;
			findViewById(R.id.list_).setVisibility(View.GONE);
			findViewById(R.id.list).setVisibility(View.VISIBLE);
			la2.notifyDataSetChanged();
		} else {

			UpdateSubredditListTask usl = new UpdateSubredditListTask();
			usl.execute();
		}
	}

	public class UpdateSubredditListTask extends AsyncTask<Void, Void, Void> {
		TextView text;
		TextView text2;
		String result;
		String reddit;

		@Override
		protected void onPreExecute() {
			startLoading();
			act.findViewById(R.id.bottombar).setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Void results) {
			RedditSettings settings = new RedditSettings();
			settings.loadRedditPreferences(SubredditInit.context);
			// Preferences are loaded before the flag changes, so saving keeps the other stored
			// settings.
			settings.first = false;
			settings.saveRedditPreferences(SubredditInit.context);
			// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Dashboard in the task,
			// and act.finish closes this screen as well.
			startActivity(new Intent(SubredditInit.context, Dashboard.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			act.finish();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Existing rows are dropped first, then each name in checked is inserted in list
			// order, passed as both name arguments with 1.
			dbh.dropSubReddit2();
			for (String s : checked) {
				dbh.insertReddit(s, s, 1);
			}
			return null;
		}
	}

	/**
	 * Fetches names on a background thread, then fills subredditList on the UI thread with nothing
	 * ticked.
	 */
	class SubredditLoader extends AsyncTask<Void, Void, Void> {

		private final ProgressDialog dialog = new ProgressDialog(act);

		@Override
		protected Void doInBackground(Void... arg0) {
			RedditAPI.getSubreddit();
			return null;
		}

		@Override
		protected void onPreExecute() {
			startLoading();
		}

		@Override
		protected void onPostExecute(final Void unused) {
			// Cleared again on the UI thread right before filling, so the adapter sees only the
			// fresh names.
			subredditList.clear();

			for (String s : RedditAPI.reddits) {
				subredditList.add(new Subreddit(s));
			}

			lv2.setVisibility(View.VISIBLE);
			la.notifyDataSetChanged();
			stopLoading();
		}
	}

	/**
	 * thread_count counts overlapping loads. The view hidden depends on reorder, so stopLoading
	 * shows the same list again only if reorder has not changed between the two calls.
	 */
	public void startLoading() {
		thread_count++;
		act.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		if (reorder) {
			act.findViewById(R.id.list).setVisibility(View.GONE);
		} else {
			act.findViewById(R.id.list_).setVisibility(View.GONE);
		}
	}

	public void stopLoading() {
		thread_count--;
		act.findViewById(R.id.loading).setVisibility(View.GONE);
		if (reorder) {
			act.findViewById(R.id.list).setVisibility(View.VISIBLE);
		} else {
			act.findViewById(R.id.list_).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike SubredditLoader, it fills subredditList and checked in doInBackground. Stored names
	 * come first, ticked, and then each API name not yet present is appended unticked: stored
	 * [a,b] and API [b,c] give rows a and b ticked, then c.
	 */
	class SubredditLoader2 extends AsyncTask<Void, Void, Void> {

		private final ProgressDialog dialog = new ProgressDialog(act);

		@Override
		protected Void doInBackground(Void... arg0) {
			RedditAPI.getSubreddit();
			ArrayList<String> sr = dbh.getSubReddit();
			checked.clear();
			for (String s : sr) {
				Subreddit b = new Subreddit(s);
				b.setChecked(true);
				subredditList.add(b);
				checked.add(s);
				checked_count++;
			}

			boolean found = false;
			for (String s : RedditAPI.reddits) {
				found = true;
				// found ends true when no entry matches s, so each API name not yet listed is added.
				for (int i = 0; i < subredditList.size(); i++) {
					if (subredditList.get(i).getName().equals(s)) {
						found = false;
					} else {
						found = true;
					}
					if (!found) {
						break;
					}
				}

				if (found) {
					Subreddit c = new Subreddit(s);
					subredditList.add(c);
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			startLoading();
		}

		@Override
		protected void onPostExecute(final Void unused) {
			// The bottom bar appears only if stored names were loaded, because onCreate reset the
			// count to zero.
			if (checked_count > 0) {
				(act.findViewById(R.id.bottombar))
						.setVisibility(View.VISIBLE);
			}
			lv2.setVisibility(View.VISIBLE);

			la.notifyDataSetChanged();
			la2.notifyDataSetChanged();
			stopLoading();
		}
	}

	@Override
	public void onBackPressed() {
		// In reorder mode Back returns to the checkbox list instead of leaving, and checked keeps
		// any reordering.
		if (reorder) {
			findViewById(R.id.list_).setVisibility(View.VISIBLE);
			findViewById(R.id.list).setVisibility(View.GONE);
			reorder = false;
		} else {
			finish();
		}
	}

	/**
	 * Same dialog as add, but it leaves the bottom bar's visibility unchanged.
	 */
	public void Add(View v) {
		final Dialog dialog = new Dialog(act);
		// setting custom layout to dialog
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add_subreddit);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		dialog.setCancelable(true);

		ImageButton ib = (ImageButton) dialog.findViewById(R.id.add);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et = (EditText) dialog.findViewById(R.id.name);
				String text = et.getText().toString();
				Log.e("text", text);
				Subreddit newSR = new Subreddit(text);
				newSR.setChecked(true);
				subredditList.add(0, newSR);
				checked.add(0, text);
				la.notifyDataSetChanged();
				la2.notifyDataSetChanged();
				checked_count++;
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Same end state as deselectAll, in a single pass with a single adapter refresh.
	 */
	public void onNone(View v) {
		for (Subreddit s : subredditList) {
			s.setChecked(false);
		}
		s_adapter.notifyDataSetChanged();
		checked_count = 0;
		checked.clear();
		act.findViewById(R.id.bottombar).setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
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

	@Override
	public void refresh() {

	}

	@Override
	public void setupMore() {

	}

	Fragment newFragment;
	ViewPager mPager;
	FragmentTransaction ft;
	Browse_New.MyAdapter mAdapter;

	View theActionBar;

	private final RedditSettings mSettings = new RedditSettings();

	/**
	 * The drag list calls this to move the selection to a position.
	 */
	private PositionListener mPositionListener = new PositionListener() {
		@Override
		public void tryToScrollInAndroid_1point5(int position) {
			ListAdapter adapter = la2;

			if (adapter instanceof SubredditListAdapter2) {

				lv.setSelection(position);
			}
		}
	};

	private DropListener mDropListener = new DropListener() {
		@Override
		public void onDrop(int from, int to) {
			// Reorders checked through la2; invalidateViews then redraws the rows, since getView
			// reads obj on each call.
			ListAdapter adapter = la2;

			if (adapter instanceof SubredditListAdapter2) {
				((SubredditListAdapter2) adapter).onDrop(from, to);
				lv.invalidateViews();
			}
		}
	};

	private RemoveListener mRemoveListener = new RemoveListener() {
		@Override
		public void onRemove(int which) {
			// Removes from checked, so a name dropped here is left out when the selection is
			// saved.
			ListAdapter adapter = la2;

			if (adapter instanceof SubredditListAdapter2) {
				((SubredditListAdapter2) adapter).onRemove(which);
				lv.invalidateViews();
			}
		}

	};

	private DragListener mDragListener = new DragListener() {

		public void onDrag(int x, int y, ListView listView) {

		}

		// The dragged row and its handle are hidden while dragging and shown again in onStopDrag;
		// null views are ignored.
		public void onStartDrag(View itemView) {
			if (itemView != null) {
				itemView.setVisibility(View.INVISIBLE);
				ImageView iv = (ImageView) itemView
						.findViewById(R.id.ImageView01);
				if (iv != null) {
					iv.setVisibility(View.INVISIBLE);
				}
			}
		}

		public void onStopDrag(View itemView) {
			if (itemView != null) {
				itemView.setVisibility(View.VISIBLE);
				ImageView iv = (ImageView) itemView
						.findViewById(R.id.ImageView01);
				if (iv != null) {
					iv.setVisibility(View.VISIBLE);
				}
			}
		}

	};

	/**
	 * A non-static inner class, so each instance keeps a reference to the activity; name is what
	 * goes into checked.
	 */
	public class Subreddit {
		public Subreddit(String n) {
			this.name = n;
		}

		public String name;
		public boolean checked = false;

		public void setName(String n) {
			this.name = n;
		}

		public void setChecked(boolean b) {
			this.checked = b;
		}

		public boolean getChecked() {
			return checked;
		}

		public String getName() {
			return name;
		}
	}
}

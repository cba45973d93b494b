package com.Belsaren.reddionic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The thread pages that Dashboard and SingleBrowse share: one page per subreddit, each a
 * ThreadListFragment over its RedditAPI bucket.
 */
public class Browse_New {

	/**
	 * Per bucket, the rows shown (its page's adapter wraps the list, so rows added here show after
	 * notifyDataSetChanged) and its page.
	 */
	static ArrayList<ArrayList<ThingInfo>> threadList = new ArrayList<ArrayList<ThingInfo>>();
	static ArrayList<ThreadListFragment> listFragments = new ArrayList<ThreadListFragment>();

	/**
	 * Makes one bucket and page per subreddit name, in the given order, and shows them in pager.
	 * Each page loads its first threads when its list is made.
	 */
	static void setup(FragmentActivity activity, ArrayList<String> names, ViewPager pager) {
		RedditAPI.redditBuckets = names;
		RedditAPI.mThingInfoss.clear();
		RedditAPI.mAfterBucket.clear();
		RedditAPI.mLastAfterBucket.clear();
		RedditAPI.mLastPages.clear();
		RedditAPI.ensureBucket(names.size() - 1);

		threadList = new ArrayList<ArrayList<ThingInfo>>();
		listFragments = new ArrayList<ThreadListFragment>();
		for (int x = 0; x < names.size(); x++) {
			threadList.add(new ArrayList<ThingInfo>());
			ThreadListFragment f = new ThreadListFragment();
			Bundle args = new Bundle();
			args.putInt("num", x);
			f.setArguments(args);
			f.setListAdapter(new ThreadListAdapter(activity, threadList.get(x)));
			listFragments.add(f);
		}
		pager.setAdapter(new MyAdapter(activity.getSupportFragmentManager()));
	}

	/**
	 * Loads bucket's next page. mLastAfterBucket keeps the page asked for, so a page is asked for
	 * once however often the list reports its end.
	 */
	static void load(int bucket) {
		RedditAPI.mLastAfterBucket.set(bucket, RedditAPI.mAfterBucket.get(bucket));
		new ThreadLoader().execute(bucket);
	}

	/** Empties bucket's page and loads it again from its first threads. */
	static void refresh(int bucket) {
		threadList.get(bucket).clear();
		((ArrayAdapter<?>) listFragments.get(bucket).getListAdapter()).notifyDataSetChanged();
		RedditAPI.mAfterBucket.set(bucket, null);
		load(bucket);
	}

	static class ThreadLoader extends AsyncTask<Integer, Void, Integer> {
		@Override
		protected Integer doInBackground(Integer... bucket) {
			RedditAPI.getThreads(bucket[0]);
			return bucket[0];
		}

		@Override
		protected void onPostExecute(Integer bucket) {
			threadList.get(bucket).addAll(RedditAPI.mThingInfoss.get(bucket));
			((ArrayAdapter<?>) listFragments.get(bucket).getListAdapter()).notifyDataSetChanged();
		}
	}

	static class ThreadListAdapter extends ArrayAdapter<ThingInfo> {
		ThreadListAdapter(Context context, List<ThingInfo> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.thread_list_item, parent, false);
			}
			ThingInfo item = getItem(position);
			((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
			((TextView) view.findViewById(R.id.info)).setText(item.getAuthor() + " · " + item.getNum_comments()
					+ " comments · " + Utils.getTimeAgo(item.getCreated_utc()));
			return view;
		}
	}

	public static class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title strip asks for page 0 even when there are no pages.
			return position < getCount() ? RedditAPI.redditBuckets.get(position) : null;
		}
	}

	public static class ThreadListFragment extends ListFragment {

		int mNum;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mNum = getArguments().getInt("num");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.thread_list, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			getListView().setOnScrollListener(new onScrollListener(mNum));
			if (threadList.get(mNum).isEmpty()) {
				load(mNum);
			}
		}

		/** Opens the thread with all its comments. */
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			startActivity(new Intent(getActivity(), CommentsView.class)
					.putExtra("thread_id", threadList.get(mNum).get(position).getId()).putExtra("comment_id", "/")
					.putExtra("num_context", "").putExtra("comment", "false"));
		}

		/** Loads its bucket's next page when the list is shown to its end, until the last page. */
		public static class onScrollListener implements AbsListView.OnScrollListener {
			int num;

			public onScrollListener(int num) {
				this.num = num;
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean loadMore = (firstVisibleItem + visibleItemCount) >= totalItemCount;

				if (loadMore && totalItemCount != 0 && !RedditAPI.mLastPages.get(num)
						&& !RedditAPI.mAfterBucket.get(num).equals(RedditAPI.mLastAfterBucket.get(num))) {
					load(num);
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		}
	}
}

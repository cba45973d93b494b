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
 * ThreadListFragment over its Page.
 */
public class Browse_New {

	/**
	 * One page: its subreddit, the rows shown (its adapter wraps them, so rows added here show
	 * after notifyDataSetChanged), where its next threads start, the page asked for last (so a
	 * page is asked for once however often the list reports its end) and whether it was the last.
	 */
	static class Page {
		String name;
		ArrayList<ThingInfo> threads = new ArrayList<ThingInfo>();
		ThreadListAdapter adapter;
		String after;
		String lastAfter;
		boolean lastPage;
	}

	/**
	 * Makes one page per subreddit name, in the given order, and shows them in pager. The pages
	 * belong to the pager's adapter, so each screen keeps its own, and its fragments, made new or
	 * restored, take theirs from it. Each page loads its first threads when its list is made.
	 */
	static void setup(FragmentActivity activity, ArrayList<String> names, ViewPager pager) {
		ArrayList<Page> pages = new ArrayList<Page>();
		for (String name : names) {
			Page page = new Page();
			page.name = name;
			page.adapter = new ThreadListAdapter(activity, page.threads);
			pages.add(page);
		}
		pager.setAdapter(new MyAdapter(activity.getSupportFragmentManager(), pages));
	}

	/** Loads page's next threads. */
	static void load(Page page) {
		page.lastAfter = page.after;
		new ThreadLoader(page).execute();
	}

	/** Empties the page that pager shows and loads it again from its first threads. */
	static void refresh(ViewPager pager) {
		Page page = ((MyAdapter) pager.getAdapter()).pages.get(pager.getCurrentItem());
		page.threads.clear();
		page.adapter.notifyDataSetChanged();
		page.after = null;
		load(page);
	}

	static class ThreadLoader extends AsyncTask<Void, Void, ArrayList<ThingInfo>> {
		Page page;
		String after;

		ThreadLoader(Page page) {
			this.page = page;
			after = page.after;
		}

		@Override
		protected ArrayList<ThingInfo> doInBackground(Void... none) {
			ArrayList<ThingInfo> threads = new ArrayList<ThingInfo>();
			after = RedditAPI.getThreads(page.name, after, threads);
			return threads;
		}

		@Override
		protected void onPostExecute(ArrayList<ThingInfo> threads) {
			page.threads.addAll(threads);
			page.after = after;
			page.lastPage = after == null;
			page.adapter.notifyDataSetChanged();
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
		ArrayList<Page> pages;

		public MyAdapter(FragmentManager fm, ArrayList<Page> pages) {
			super(fm);
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Fragment getItem(int position) {
			ThreadListFragment f = new ThreadListFragment();
			Bundle args = new Bundle();
			args.putInt("num", position);
			f.setArguments(args);
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title strip asks for page 0 even when there are no pages.
			return position < getCount() ? pages.get(position).name : null;
		}
	}

	public static class ThreadListFragment extends ListFragment {

		int mNum;
		Page page;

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
			page = ((MyAdapter) ((ViewPager) getActivity().findViewById(R.id.pager)).getAdapter()).pages.get(mNum);
			setListAdapter(page.adapter);
			getListView().setOnScrollListener(new onScrollListener(page));
			if (page.threads.isEmpty()) {
				load(page);
			}
		}

		/** Opens the thread with all its comments. */
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			startActivity(new Intent(getActivity(), CommentsView.class)
					.putExtra("thread_id", page.threads.get(position).getId()).putExtra("comment_id", "/")
					.putExtra("num_context", "").putExtra("comment", "false"));
		}

		/** Loads its page's next threads when the list is shown to its end, until the last page. */
		public static class onScrollListener implements AbsListView.OnScrollListener {
			Page page;

			public onScrollListener(Page page) {
				this.page = page;
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean loadMore = (firstVisibleItem + visibleItemCount) >= totalItemCount;

				if (loadMore && totalItemCount != 0 && !page.lastPage && !page.after.equals(page.lastAfter)) {
					load(page);
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		}
	}
}

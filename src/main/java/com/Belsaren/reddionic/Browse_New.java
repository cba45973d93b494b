package com.Belsaren.reddionic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.widget.AbsListView;

/**
 * The thread pages that Dashboard and SingleBrowse share.
 */
public class Browse_New {

	public static class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Fragment getItem(int position) {
			return null;
		}
	}

	public static class ThreadListFragment extends ListFragment {

		public static class onScrollListener implements AbsListView.OnScrollListener {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		}
	}
}

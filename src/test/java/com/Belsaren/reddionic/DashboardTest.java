/*
 * Walks a first start through Welcome and SubredditInit to Dashboard, then checks pages, thread
 * lists, paging, item clicks and menu items. It also checks that a later Start and a recreated
 * Dashboard show the same pages. The helpers build the options menu on a RoboMenu, find a page's
 * ListFragment by the tag ViewPager's fragment adapter gives it, and compare page titles in order.
 */
package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	@Test
	public void setupThenLaterStartShowSavedPagesThreadsAndMenu() throws Exception {
		StandIns.start();
		Welcome welcome = (Welcome) StandIns.run(Start.class, new Intent());
		// Skipping the welcome step leads straight to subreddit selection.
		welcome.skipClick(null);
		SubredditInit init = (SubredditInit) StandIns.follow(welcome);
		ListView picker = (ListView) init.findViewById(R.id.list_);
		// reddit's defaults: pics, funny, AskReddit, worldnews, android, todayilearned
		picker.getAdapter().getView(4, null, picker).findViewById(R.id.cb).performClick();
		// Checking android (index 4) and then pics (index 0) gives the pages android then pics.
		picker.getAdapter().getView(0, null, picker).findViewById(R.id.cb).performClick();
		// Two onNext calls and a settle come before Dashboard is started.
		init.onNext(null);
		init.onNext(null);
		StandIns.settle();
		Dashboard dashboard = (Dashboard) StandIns.follow(init);
		assertPages(dashboard, "android", "pics");

		// a reddit link opens SingleBrowse over it with its own page; Dashboard keeps its own
		Activity single = StandIns.run(Redirector.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.reddit.com/r/pics/")));
		// This title keeps the link path's trailing slash, pics/, unlike the titles in Dashboard's
		// pager.
		assertEquals("pics/", ((ViewPager) single.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
		assertEquals("A cat", ((ThingInfo) ((ListView) single.findViewById(android.R.id.list)).getItemAtPosition(0)).getTitle());
		assertPages(dashboard, "android", "pics");
		ListView list = list(dashboard, 0);
		assertEquals("Which phone should I buy?", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertScrollAndRefresh(dashboard);

		// Clicking the first row opens CommentsView with that thread's id, a01, and comment id /.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(CommentsView.class.getName(), open.getComponent().getClassName());
		assertEquals("a01", open.getStringExtra("thread_id"));
		assertEquals("/", open.getStringExtra("comment_id"));

		Menu menu = menu(dashboard);
		// Menu item 0 is Refresh, which assertScrollAndRefresh checks, so the loop starts at 1; of
		// these screens, only SubredditInit is given the old extra.
		Class<?>[] screens = { null, MessageView.class, SearchInit.class, SubredditInit.class, Preference.class };
		for (int i = 1; i < screens.length; i++) {
			dashboard.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
			open = shadowOf(dashboard).getNextStartedActivity();
			assertEquals(menu.getItem(i).getTitle().toString(), screens[i].getName(), open.getComponent().getClassName());
			assertEquals(screens[i] == SubredditInit.class, open.hasExtra("old"));
		}

		// A later start opens the same pages.
		assertPages((Dashboard) StandIns.run(Start.class, new Intent()), "android", "pics");

		// recreated, it shows its pages' threads again
		ActivityController<Dashboard> again = Robolectric.buildActivity(Dashboard.class).setup();
		// recreate runs the activity through destroy and create again; after settle, page 1 must
		// again show pics' first thread.
		again.recreate();
		StandIns.settle();
		assertPages(again.get(), "android", "pics");
		assertEquals("A cat", ((ThingInfo) list(again.get(), 1).getItemAtPosition(0)).getTitle());
		assertScrollAndRefresh(again.get());
	}

	/** Page 0 (android) shows 25 threads, 27 once shown to its end, and 25 again after Refresh. */
	private static void assertScrollAndRefresh(Dashboard dashboard) throws Exception {
		ListView list = list(dashboard, 0);
		// A load brings 25 threads; selecting the last one, index 24, fetches the next batch, here
		// 2 more for 27 in all.
		assertEquals(25, list.getCount());
		list.setSelection(24);
		StandIns.settle();
		assertEquals(27, list.getCount());
		assertEquals("Android thread 27", ((ThingInfo) list.getItemAtPosition(26)).getTitle());
		Menu menu = menu(dashboard);
		// Selecting item 0 (Refresh) reloads page 0 back to its first 25 threads.
		dashboard.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		StandIns.settle();
		assertEquals("Refresh", menu.getItem(0).getTitle());
		assertEquals(25, list.getCount());
	}

	private static Menu menu(Dashboard dashboard) {
		Menu menu = new RoboMenu(dashboard);
		dashboard.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/** The list that pager page shows in activity. */
	private static ListView list(FragmentActivity activity, int page) {
		// FragmentPagerAdapter tags each page's fragment android:switcher:<pager id>:<position>,
		// so this finds the fragment only once the pager has added that page.
		return ((ListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)).getListView();
	}

	private static void assertPages(Dashboard dashboard, String... names) {
		ViewPager pager = dashboard.mPager;
		assertEquals(names.length, pager.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], pager.getAdapter().getPageTitle(i));
		}
	}
}

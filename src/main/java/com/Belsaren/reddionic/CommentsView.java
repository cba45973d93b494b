/*
 * Loads a thread off the main thread through RedditAPI.getComments and shows it. The first item
 * fills the title and text views, and the rest go into the activity's comments list, which
 * CommentListAdapter wraps, so one notifyDataSetChanged after the add shows them all. The intent's
 * thread_id, comment_id and num_context extras pass straight to getComments.
 */
package com.Belsaren.reddionic;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A thread's title, text and comments indented by depth; with a comment_id other than "/" or
 * empty, that one comment with num_context parents above it.
 */
public class CommentsView extends Activity {
	ArrayList<ThingInfo> comments = new ArrayList<ThingInfo>();
	CommentListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that every view made from here on takes it.
		setTheme(RedditAPI.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_view);
		adapter = new CommentListAdapter();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		new CommentsLoader().execute(getIntent().getStringExtra("thread_id"),
				getIntent().getStringExtra("comment_id"), getIntent().getStringExtra("num_context"));
	}

	/** reddit's escaped *_html text as styled text. */
	static CharSequence html(String s) {
		// The inner fromHtml undoes reddit's escaping, giving the markup as plain text; the outer
		// one turns that markup, after Utils.convertHtmlTags, into styled text.
		return Html.fromHtml(Utils.convertHtmlTags(Html.fromHtml(s).toString(), 1).get(0));
	}

	class CommentsLoader extends AsyncTask<String, Void, ArrayList<ThingInfo>> {
		@Override
		protected ArrayList<ThingInfo> doInBackground(String... extras) {
			return RedditAPI.getComments(extras[0], extras[1], extras[2]);
		}

		@Override
		protected void onPostExecute(ArrayList<ThingInfo> things) {
			// The list is empty when getComments failed before it read the thread, and the screen
			// then stays blank.
			if (things.isEmpty()) {
				return;
			}
			// Removing the thread leaves only comments in the list, with top-level ones at depth
			// 0.
			ThingInfo thread = things.remove(0);
			((TextView) findViewById(R.id.title)).setText(thread.getTitle());
			// A link thread has no self text (reddit's null); its link is shown instead.
			((TextView) findViewById(R.id.text)).setText(thread.getSelftext_html().equals("null")
					? thread.getUrl() : html(thread.getSelftext_html()));
			comments.addAll(things);
			adapter.notifyDataSetChanged();
		}
	}

	class CommentListAdapter extends ArrayAdapter<ThingInfo> {
		CommentListAdapter() {
			super(CommentsView.this, 0, comments);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.comment_list_item, parent, false);
			}
			ThingInfo item = getItem(position);
			// The indent is 16dp per depth level: depth 2 at density 1.5 gives 2 × 16 × 1.5 =
			// 48px. It is set on every row, so a recycled view never keeps an old indent.
			view.setPadding((int) (item.getDepth() * 16 * getResources().getDisplayMetrics().density), 0, 0, 0);
			((TextView) view.findViewById(R.id.author)).setText(item.getAuthor());
			((TextView) view.findViewById(R.id.body)).setText(html(item.getBody_html()));
			return view;
		}
	}
}

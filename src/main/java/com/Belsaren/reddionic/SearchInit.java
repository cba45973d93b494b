/*
 * Builds a search screen whose list rows are editable query fields, suggestion text rows, or a
 * pair of toggle buttons. Each row comes from a SearchItem whose type (0, 1 or 2) picks the
 * layout. onCreate copies saved login settings into the static RedditAPI fields, seeds the list
 * with one "search" field, and attaches a footer that swaps the list between the basic and
 * advanced row sets. The adapter ties each field to one activity member (term, mUser, mSR, mDomain
 * or mText) through a TextWatcher, so typed text is kept in the activity rather than in the
 * recycled views. The two toggle buttons flip mST and mNSFW.
 */
package com.Belsaren.reddionic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SearchInit extends BaseFragmentActivity {
	ViewPager mPager;
	Context context;
	/**
	 * Loaded in onCreate; its modhash and username are copied into RedditAPI there.
	 */
	private final RedditSettings mSettings = new RedditSettings();
	DatabaseHelper dbh;
	/**
	 * This same list object is handed to the adapter, so the footer changes the rows by clearing
	 * and refilling it and then calling notifyDataSetChanged.
	 */
	ArrayList<SearchItem> searchList = new ArrayList<SearchItem>();
	SearchListAdapter searchAdapter;
	/**
	 * Each tap on the two-button row flips one of these flags; both start false, which matches the
	 * unpressed background.
	 */
	boolean mST = false;
	boolean mNSFW = false;
	boolean mAdvanced = false;
	/**
	 * term and mSR start as empty strings because the basic suggestion labels concatenate them,
	 * giving for example search "" in /r/ before anything is typed.
	 */
	String term = "";
	String mText;
	String mSR = "";
	String mSelfText;
	String mDomain;
	String mUser;
	Activity act;
	PopupWindow pw;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the window rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		context = getApplicationContext();
		act = this;
		CookieSyncManager.createInstance(getApplicationContext());
		mSettings.loadRedditPreferences(getApplicationContext());
		setupActionBar();
		// RedditAPI fields are static and shared across screens, so setting them here points later
		// API calls at the stored login, and mAfter is cleared so no earlier value carries into
		// this screen.
		RedditAPI.mContext = getApplicationContext();
		RedditAPI.mModhash = mSettings.modhash;
		RedditAPI.mUsername = mSettings.username;
		RedditAPI.mAfter = null;

		
		// Only the main search field is shown at first; the footer adds the other rows.
		searchList.add(new SearchItem(0,"search"));
		
		searchAdapter = new SearchListAdapter(context,searchList);
		// The footer reuses the suggestion-row layout, centred, and its label tells which set a
		// tap will switch to.
		LinearLayout footer = (LinearLayout)View.inflate(this, R.layout.search_suggest_item, null);
		footer.setGravity(Gravity.CENTER);
		((TextView)footer.findViewById(R.id.text)).setText("ADVANCED SEARCH");
		// Toggles the list between the advanced fields and the basic suggestions
		footer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mAdvanced starts false, so the first tap shows the advanced set.
				mAdvanced = !mAdvanced;
				if(mAdvanced){
					((TextView)v.findViewById(R.id.text)).setText("BASIC SEARCH");
					searchList.clear();
					// Advanced set: four type 0 field rows, whose text tells getView which member
					// each one edits, plus one type 2 row holding the two toggle buttons.
					searchList.add(new SearchItem(0,"search"));
					searchList.add(new SearchItem(0,"subreddit"));
					searchList.add(new SearchItem(0,"user"));
					searchList.add(new SearchItem(0,"domain"));
					searchList.add(new SearchItem(2,""));
					searchAdapter.notifyDataSetChanged();
				}
				else{
					((TextView)v.findViewById(R.id.text)).setText("ADVANCED SEARCH");
					searchList.clear();
					searchList.add(new SearchItem(0,"search"));
					// These labels are built from term and mSR at the moment of the tap and are
					// not updated while the user types.
					searchList.add(new SearchItem(1,"search \"" + term + "\""));
					searchList.add(new SearchItem(1,"search \"" + term + "\" in /r/" + mSR));
					searchList.add(new SearchItem(1,"search what the user \"" + term + "\" has posted"));
					searchList.add(new SearchItem(1,"search posts that has \"" + term + "\" in them"));
					searchAdapter.notifyDataSetChanged();
				}
			}
		});
		((ListView)findViewById(R.id.list)).addFooterView(footer);
		((ListView)findViewById(R.id.list)).setAdapter(searchAdapter);
		((ListView)findViewById(R.id.list)).setOnScrollListener(new onScrollListener());
		dbh = new DatabaseHelper(context);
	};
	
	
	@Override
	public void setupMore(){
		// The first argument is the action id that the switch below matches on.
		ActionItem search = new ActionItem(0,"Search",null);
		ActionItem post = new ActionItem(1,"Post",null);
		ActionItem sidebar = new ActionItem(2,"Sidebar",null);
		
		final QuickAction quickAction = new QuickAction(this,1);
		quickAction.addActionItem(search);
		quickAction.addActionItem(post);
		quickAction.addActionItem(sidebar);
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Only ids 0 and 1 have a case, so tapping Sidebar (id 2) does nothing.
				switch(actionId){
				case 0:
					Toast.makeText(getApplicationContext(), "Coming Soon", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "Coming Soon", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		((ImageButton)theActionBar.findViewById(R.id.more)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quickAction.show(v);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	};
	
	
	public void onMenuPressed() {
		
	};
	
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

	/**
	 * type picks the row layout: 0 is a field, 1 is a suggestion text row, and any other value is
	 * the two-button row; text is a suggestion's label or names the member a field edits.
	 */
	final class SearchItem {
		int type;
		String text;
		
		public SearchItem(int i,String s){
			type = i;
			text = s;
		}
	}
	final class SearchListAdapter extends ArrayAdapter<SearchItem> {
		private LayoutInflater mInflater;
		public List<SearchItem> obj;
		
		public SearchListAdapter(Context context, List<SearchItem> objects) {
			// Resource id 0 is passed because getView inflates its own layouts and never uses
			// ArrayAdapter's default view.
			super(context, 0, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// obj is the activity's searchList itself, so edits made there show after
			// notifyDataSetChanged.
			this.obj = objects;
		}
		
		@Override
		public int getViewTypeCount() {
			// getItemViewType returns the raw type, so types must stay within 0 to 2. ListView
			// recycles a view only into a row of the same type, which is why the recycled branch
			// can rely on the holder fields that layout filled.
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			return obj.get(position).type;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final View view;
			final SearchItem item = obj.get(position);
			
			// Only a fresh view is inflated; each layout fills just its own holder fields and
			// leaves the others null.
			if(convertView == null){
				holder = new ViewHolder();
				
				switch(item.type) {
				case 0:
					view = mInflater.inflate(R.layout.search_top_list_item,null);
					
					view.setDrawingCacheEnabled(true);
					
					holder.image = (ImageView)view.findViewById(R.id.image);
					holder.text = (EditText)view.findViewById(R.id.text);
					holder.x = (ImageButton)view.findViewById(R.id.x);
					
					view.setTag(holder);
					break;
				case 1:
					view = mInflater.inflate(R.layout.search_suggest_item,null);
					
					view.setDrawingCacheEnabled(true);
					
					holder.root = (LinearLayout)view.findViewById(R.id.linearLayout);
					holder.text2 = (TextView)view.findViewById(R.id.text);
					
					view.setTag(holder);
					break;
				default:
					view = mInflater.inflate(R.layout.search_two_button_item,null);
					
					view.setDrawingCacheEnabled(true);
					
					holder.one = (Button)view.findViewById(R.id.button1);
					holder.two = (Button)view.findViewById(R.id.button2);
					
					view.setTag(holder);
					break;
				}
			}
			else{
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			
			// Binding runs on every call, including for recycled views, so listeners are attached
			// again each time; a field's earlier watcher is removed first.
			switch(item.type) {
			case 0:
				TextWatcher tw;
				String value;
				try{
				// The row's text decides which member receives the typed value: "search" goes to
				// term, "user" to mUser, "subreddit" to mSR, and "domain" to mDomain. Any other
				// text is logged and falls back to mText.
				if(item.text.equals("search")){
					value = term;
					holder.image.setImageResource(R.drawable.search);
					tw = new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// The clear button is visible only while the field holds text.
							if(s.length() == 0) {
								holder.x.setVisibility(View.GONE);
							}
							else {
								holder.x.setVisibility(View.VISIBLE);
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							// Every edit copies the full text into term, so the activity always
							// holds the current query.
							term = s.toString();
						}
					};
				}
				else if(item.text.equals("user")){
					value = mUser;
					holder.image.setImageResource(R.drawable.profile2);
					tw = new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if(s.length() == 0) {
								holder.x.setVisibility(View.GONE);
							}
							else {
								holder.x.setVisibility(View.VISIBLE);
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							mUser = s.toString();
						}
					};
				}
				else if(item.text.equals("subreddit")){
					value = mSR;
					holder.image.setImageResource(R.drawable.r);
					tw = new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if(s.length() == 0) {
								holder.x.setVisibility(View.GONE);
							}
							else {
								holder.x.setVisibility(View.VISIBLE);
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							mSR = s.toString();
						}
					};
				}
				else if(item.text.equals("domain")){
					value = mDomain;
					holder.image.setImageResource(R.drawable.link_icon2);
					tw = new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if(s.length() == 0) {
								holder.x.setVisibility(View.GONE);
							}
							else {
								holder.x.setVisibility(View.VISIBLE);
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							mDomain = s.toString();
						}
					};
				}
				else{
					// Reached when a type 0 row has text other than the four names; the logged
					// type is always 0 here.
					Log.e("type", item.type + "");
					value = mText;
					holder.image.setImageResource(R.drawable.search);
					tw = new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if(s.length() == 0) {
								holder.x.setVisibility(View.GONE);
							}
							else {
								holder.x.setVisibility(View.VISIBLE);
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							mText = s.toString();
						}
					};
				}
				
				// A recycled field drops the watcher of the row it showed before, and shows this
				// row's member.
				holder.text.removeTextChangedListener(holder.tw);
				holder.tw = tw;
				holder.text.addTextChangedListener(tw);
				// setText runs after the new watcher is attached, so it fires that watcher: the
				// member is rewritten with its own value and the clear button's visibility is set
				// to match, for example hidden when the value is empty.
				holder.text.setText(value);
				// Clearing goes through setText, so the watcher also empties the member and hides
				// this button.
				holder.x.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						holder.text.setText("");
					}
				});
				}catch(Exception e){e.printStackTrace();}
				break;
			case 1:
				// Suggestion rows only display their label.
				holder.text2.setText(item.text);
				holder.root.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				break;
			default:
				// Listeners are replaced on every bind; each tap flips mST and shows the pressed
				// background while it is true.
				holder.one.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mST = !mST;
						if(mST){
							v.setBackgroundResource(R.drawable.light_gray_border3_pressed);
						}
						else{
							v.setBackgroundResource(R.drawable.light_gray_border3);
						}
					}
				});
				
				holder.two.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mNSFW = !mNSFW;
						if(mNSFW){
							v.setBackgroundResource(R.drawable.light_gray_border3_pressed);
						}
						else{
							v.setBackgroundResource(R.drawable.light_gray_border3);
						}
					}
				});
				
				break;
			}
			return view;
		}

		/**
		 * One holder class serves all three row types; only the fields of the layout that was
		 * inflated are set.
		 */
		public class ViewHolder {
			public ImageView image;
			
			public EditText text;
			public ImageButton x;
			/**
			 * Remembers the watcher attached to text, so the next bind of this view can remove it
			 * before adding its own.
			 */
			public TextWatcher tw;
			
			public TextView text2;
			public LinearLayout root;
			
			public Button one;
			public Button two;
		}
	}

	@Override
	public void refresh() {
		
	}


	public class onScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
	}
}

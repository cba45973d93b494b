/*
 * Builds a settings screen whose rows come from stored RedditSettings values, and saves the
 * settings whenever a choice changes. pref_list holds header rows (type 0) and option rows (type
 * 1). PreferenceListAdapter draws both kinds and gives each option row that has choices a dialog
 * listing them as radio rows. A tap in the dialog writes the chosen index into the row's ListItem
 * and notifies the outer adapter. That fires the observer registered in onCreate, which copies the
 * indexes by fixed position into the RedditSettings instance, resets the MessageService alarm and
 * saves.
 */
package com.Belsaren.reddionic;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference extends SherlockActivity
{
	/**
	 * Keeps the activity so the anonymous observer can pass it to resetAlarm and
	 * saveRedditPreferences.
	 */
	Context c;
	/**
	 * Row order is fixed by the add calls in onCreate, and the observer reads positions 1, 2, 3,
	 * 5, 7 and 9, so inserting or moving a row shifts which setting each position maps to.
	 */
	ArrayList<ListItem> pref_list = new ArrayList<ListItem>();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Returns true without adding items, so the action bar shows only the home button.
        return true;
    }
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
    		
        int itemId = item.getItemId();
        		// Home-as-up is turned on in onCreate, so the up arrow closes this screen.
        		if (itemId == android.R.id.home)
        		{
        			finish();
        		}
        		return false;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate and setContentView so the inflated views pick up the stored
		// theme.
		setTheme(RedditAPI.THEME);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preference);
		
		getSupportActionBar().setTitle("PREFERENCE");
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		c = this;
		
		// Loaded before the rows are built so each row starts at its stored index; final so the
		// observer updates and saves this same instance.
		final RedditSettings rs = new RedditSettings();
		rs.loadRedditPreferences(this);
		
		ListView lv = (ListView) findViewById(R.id.list);	
		
		// Arguments are title, option text, type (0 header, 1 option), divider flag, choice array
		// and selected index; headers pass -1 and null choices.
		pref_list.add(new ListItem("DATA SAVER", "", 0, 0, null, -1));
		
		// With null choices, getView shows "Coming Soon" and opens no dialog, but the observer
		// still copies this row's loaded value back on save.
		pref_list.add(new ListItem("Load Thumbnails","Coming Soon", 1, 1, null, rs.loadThumbnails));
		
		pref_list.add(new ListItem("Preload Thread List","Coming Soon", 1, 1, null, rs.preloadThread));
		
		pref_list.add(new ListItem("Preload Comments","Coming Soon", 1, 0, null, rs.preloadComment));
		
		pref_list.add(new ListItem("NOTIFICATION", "", 0, 0, null, -1));
		
		String [] intervals = {"off", "3 minutes", "5 minutes", "10 minutes", "15 minutes", "30 minutes", "1 hour", "2 hours", "6 hours"};
		// The stored value is an index into intervals, not a minute count, e.g. 2 means "5
		// minutes".
		pref_list.add(new ListItem("Check Interval", "", 1, 0, intervals, rs.notificationMinutes));
		
		pref_list.add(new ListItem("CUSTOMIZE", "", 0, 0, null, -1));

		pref_list.add(new ListItem("Theme", "Coming Soon", 1, 0, null, rs.theme));

		pref_list.add(new ListItem("MISCELLANEOUS", "", 0, 0, null, -1));
		
		String [] browsers = {"In-App", "External Browser"};
		// Index 0 is "In-App" and 1 is "External Browser".
		pref_list.add(new ListItem("Open Webpages In", "", 1, 0, browsers, rs.openWebPageIn));
		
		PreferenceListAdapter la = new PreferenceListAdapter(this, pref_list);
		lv.setAdapter(la);

		// Persist the settings and reschedule the message check whenever an option changes
		la.registerDataSetObserver(new DataSetObserver()
		{
			
			@Override
			public void onChanged()
			{
				// Header rows 0, 4, 6 and 8 are skipped; each read position must match the add
				// order above.
				rs.loadThumbnails = pref_list.get(1).selected;
				rs.preloadThread = pref_list.get(2).selected;
				rs.preloadComment = pref_list.get(3).selected;
				
				rs.notificationMinutes = pref_list.get(5).selected;
				
				// Each case number is the index into intervals, with milliseconds = minutes ×
				// 60000, e.g. case 3 "10 minutes" gives 10 × 60000 = 600000. Case 0 ("off") passes
				// -1, and any other index leaves the alarm as it is.
				switch (rs.notificationMinutes)
				{
					case 0:
						MessageService.resetAlarm(c, -1L);
						break;
						
					case 1:
						MessageService.resetAlarm(c, 180000L);
						break;
						
					case 2:
						MessageService.resetAlarm(c, 300000L);
						break;
						
					case 3:
						MessageService.resetAlarm(c, 600000L);
						break;
						
					case 4:
						MessageService.resetAlarm(c, 900000L);
						break;
						
					case 5:
						MessageService.resetAlarm(c, 1800000L);
						break;
						
					case 6:
						MessageService.resetAlarm(c, 3600000L);
						break;
						
					case 7:
						MessageService.resetAlarm(c, 7200000L);
						break;
						
					case 8:
						MessageService.resetAlarm(c, 21600000L);
						break;
						
					default:
						break;
				}
				
				rs.theme = pref_list.get(7).selected;
				rs.openWebPageIn = pref_list.get(9).selected;

				// Saves every field of rs, so settings not shown on this screen are written back
				// with the values loaded in onCreate.
				rs.saveRedditPreferences(c);
				
				
			}
		});
		
	}
	
	//list item
	public class ListItem 
	{
		String header;
	    String option;
	    String [] options;
	    /**
	     * Returned as the view type, so it must be 0 or 1 to fit getViewTypeCount.
	     */
	    int type;
	    /**
	     * Index into options and the value the observer copies out; -1 on headers. Dialog taps
	     * overwrite it.
	     */
	    int selected;
	    int divider; // 0 = no, 1 = yes
	    
	    public ListItem(String head, String o, int t, int d, String [] op, int s)
	    {
	    	this.header = head;
	    	this.type = t;
	    	this.option = o;
	    	this.divider = d;
	    	this.options = op;
	    	this.selected = s;
	    }
	    
	    public String getHeader() 
	    {
	              return this.header;
	    }
	    
	    public void setHeader(String head)
	    {
	              this.header = head;
	    }
	    
	    public String getOption()
	    {
	              return this.option;
	    }
	    
	    public void setOption(String o)
	    {
	              this.option = o;
	    }
	    
	    public int getType()
	    {
	              return this.type;
	    }
	    
	    public void setType(int t)
	    {
	              this.type = t;
	    }
	    
	}
	/**
	 * Caches the looked-up child views for a row; header rows fill only title, and the other
	 * fields stay null.
	 */
	public class ViewHolder 
    { 
	   public TextView title; 
	   public TextView option; 
	   public ImageView divider;
	   public LinearLayout v;
    }  
	/**
	 * The resource id 0 passed to super is never used for inflating, because getView inflates its
	 * own layouts by row type.
	 */
	final class PreferenceListAdapter  extends ArrayAdapter<ListItem>
	{
		public List<ListItem> obj;
		private LayoutInflater mInflater;
		/**
		 * Self-reference so the click listeners in OptionsListAdapter can notify this adapter,
		 * which is what triggers the saving observer.
		 */
		public PreferenceListAdapter pla;
		Context con;
		
	        public PreferenceListAdapter (Context context, List<ListItem> objects) 
	        {
	            super(context, 0, objects);
	            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            obj = objects;
	            con = context;
	            pla = this;
	        }
	        
	        @Override
	        public int getItemViewType(int position)
	        {
	          return obj.get(position).type;
	        }
	        @Override
	        public int getViewTypeCount()
	        {
	        	// Two types match the 0/1 row types, so a recycled convertView always has the same
	        	// layout as the row, and the tag cast gets a holder with the needed fields.
	        	return 2;
	        } 
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {        
	            // Top-level view
	        	View view = convertView;
	        	
	        	// Item to display
	        	final ListItem item = obj.get(position);
	        	
	        	// ViewHolder
	        	ViewHolder holder;
        	
	        	// Type of current item
	        	int type = getItemViewType(position);
        	
        		
	        	if (convertView == null) 
	        	{
	        		if (type == 0)
	        		{
	        			holder = new ViewHolder();
	        			view = mInflater.inflate(R.layout.header_item, null); // Inflate header layout
	        			
	        			holder.title = (TextView) view.findViewById(R.id.title);
	                
	        		}
	        		else
	        		{
	        			holder = new ViewHolder();
	        			view = mInflater.inflate(R.layout.option_item, null); // Inflate option layout
	        			
	        			holder.title = (TextView) view.findViewById(R.id.title);
	        			holder.option = (TextView) view.findViewById(R.id.option);
	        			holder.divider = (ImageView) view.findViewById(R.id.imageView2);
	        			// The option_item root must be a LinearLayout, since the whole row is the
	        			// click target for the dialog.
	        			holder.v = (LinearLayout) view;
	        		}
	        		
	        		view.setTag(holder);
	        	} 
	        	else 
	        	{	
	        		
	        		holder = (ViewHolder) view.getTag();
	        	}
        		
	        	if (type == 0)
	        		holder.title.setText(item.getHeader());
	        	else
	        	{
	        		holder.title.setText(item.getHeader());
	        		
	        		// Visibility is set in both branches because a recycled row keeps whatever the
	        		// previous row left.
	        		if (item.divider == 0)// No divider
	        		{
	        			holder.divider.setVisibility(View.GONE);
	        		}
	        		else
	        		{
	        			holder.divider.setVisibility(View.VISIBLE);
	        		}
	        		
	        		// Null options throw NullPointerException and an index outside the array
	        		// throws ArrayIndexOutOfBoundsException; both end in the "Coming Soon" text, with
	        		// no dialog to open.
	        		try
	        		{
	        			// If this lookup fails, the catch runs before any dialog is built.
	        			holder.option.setText(item.options[item.selected]);
	        			
	        			// A new dialog and list are built on every bind, so after
	        			// notifyDataSetChanged the dialog starts from the current selected index.
	        			final Dialog dialog = new Dialog(con);
		                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		                dialog.setContentView(R.layout.pref_popup);
		                dialog.getWindow().setGravity(Gravity.CENTER);
		                dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		                dialog.setCancelable(true);

	        			OptionsListAdapter ola = new OptionsListAdapter(con, item, Arrays.asList(item.options), item.selected);
	        			
	        			ListView lv = (ListView) dialog.findViewById(R.id.list);
	        			
	        			lv.setAdapter(ola);
	        			
	        			// The listener is replaced on each bind, and the catch clears it, so a
	        			// recycled row never opens another row's dialog.
	        			holder.v.setOnClickListener(new OnClickListener()
	        			{
							
							@Override
							public void onClick(View v)
							{
								dialog.show();
							}
	        			});
	        		}
	        		catch (Exception e)
	        		{
	        			holder.option.setText("Coming Soon");
	        			holder.v.setOnClickListener(null);
	        		}
	        		
	        	}
	        	
	            return view;
	        }
	        
	        class OptionsListAdapter extends ArrayAdapter<String>
	    	{
	    		public List<String> obj;
	    		/**
	    		 * Position whose radio button is checked; starts at the row's saved index.
	    		 */
	    		public int selected;
	    		private LayoutInflater mInflater;
	    		/**
	    		 * Held so listener code can reach this adapter, since inside an anonymous listener
	    		 * "this" is the listener.
	    		 */
	    		public OptionsListAdapter t;
	    		public ListItem theItem;
	    		
	    	        public OptionsListAdapter (Context context, ListItem l, List<String> objects, int s) 
	    	        {
	    	            super(context, 0, objects);
	    	            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	            obj = objects;
	    	            selected = s;
	    	            t = this;
	    	            theItem = l;
	    	        }
	    	        
	    	         
	    	        @Override

	    	        public View getView(int position, View convertView, ViewGroup parent) 
	    	        {        
	    	            // Top-level view
	    	        	View view = convertView;
	    	        	
	    	        	// Item to display
	    	        	final String item = obj.get(position);
	    	        	
	    	        	// ViewHolder
	    	        	ViewHolder2 holder;
	    	        	
	    	        	if (convertView == null) 
	    	        	{
	    	        		holder = new ViewHolder2();
	    	        		view = mInflater.inflate(R.layout.options_item, null); // Inflate  layout
	    	        			
	    	        		holder.label = (TextView) view.findViewById(R.id.label);
	    	        		holder.options = (RadioButton) view.findViewById(R.id.radio);
	    	        		holder.v = (RelativeLayout) view;
	    	        		
	    	        		
	    	        		
	    	        		view.setTag(holder);
	    	        	} 
	    	        	else 
	    	        	{	
	    	        		holder = (ViewHolder2) view.getTag();
	    	        	}
	    	        		
	    	        	holder.label.setText(item);
	    	        	
	    	        	// Both states are set because recycled rows keep their old checked state.
	    	        	if (position == selected)
	        				holder.options.setChecked(true);
	        			else
	        				holder.options.setChecked(false);
	    	        	
	    	        	
	    	        	// A tap on the row and a tap on the radio run the same steps: mark the
	    	        	// choice, redraw the dialog list, store the index in the ListItem, then
	    	        	// notify the outer adapter. The dialog stays open after a choice.
	    	        	holder.v.setOnClickListener(new OnClickListener()
			        			{
	    	        			
								@Override
								public void onClick(View v)
								{
									// indexOf returns the first equal string, which equals
									// position while the choice labels are distinct.
									selected = obj.indexOf(item);
									
									t.notifyDataSetChanged();
									
									theItem.selected = selected;
									
									// Redraws the outer list with the new label and fires the
									// observer, which saves the settings.
									pla.notifyDataSetChanged();
								}
			        			});
	    	        	
	    	        	holder.options.setOnClickListener(new OnClickListener()
			        			{
								@Override
								public void onClick(View v)
								{
									selected = obj.indexOf(item);
									
									t.notifyDataSetChanged();
									
									theItem.selected = selected;
									
									pla.notifyDataSetChanged();
								}
			        			});
	    	        	
	    	        		
	    	            return view;
	    	        }
	    	        
	 	    	   public class ViewHolder2 
	 	    	    { 
	 	    		   public TextView label; 
	 	    		   public RadioButton options; 
	 	    		   public RelativeLayout v;
	 	    	    }  
	    	}
	    }
}

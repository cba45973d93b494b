package com.Belsaren.reddionic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup list of action items shown at a view: one row per item with its title; a click on a
 * row calls the listener with the item's position and action id and dismisses the popup.
 */
public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	Context mContext;
	ArrayList<ActionItem> mItems = new ArrayList<ActionItem>();
	OnActionItemClickListener mListener;

	public QuickAction(Context context, int orientation) {
		mContext = context;
	}

	public void addActionItem(ActionItem item) {
		mItems.add(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		LinearLayout list = new LinearLayout(mContext);
		list.setOrientation(LinearLayout.VERTICAL);
		final PopupWindow window = new PopupWindow(list, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		for (int i = 0; i < mItems.size(); i++) {
			final int pos = i;
			TextView row = new TextView(mContext);
			row.setText(mItems.get(i).title);
			row.setTextColor(Color.BLACK);
			row.setPadding(24, 16, 24, 16);
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onItemClick(QuickAction.this, pos, mItems.get(pos).actionId);
					window.dismiss();
				}
			});
			list.addView(row);
		}
		window.showAsDropDown(anchor);
	}
}

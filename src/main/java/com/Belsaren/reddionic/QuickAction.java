package com.Belsaren.reddionic;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * A popup list of action items shown at a view.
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

	public ActionItem getActionItem(int pos) {
		return mItems.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
	}
}

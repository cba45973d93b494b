package com.Belsaren.reddionic;

import android.graphics.drawable.Drawable;

/**
 * One item of a QuickAction menu: its action id, title and icon.
 */
public class ActionItem {
	int actionId;
	String title;
	Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}

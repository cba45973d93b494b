package com.galsaren.DragNDrop;

/**
 * Takes care of scrolling up/down the drop listview
 */
public interface PositionListener   {
	/**
	 * Implementations scroll the drop list toward position pos.
	 */
	void tryToScrollInAndroid_1point5(int pos);
}

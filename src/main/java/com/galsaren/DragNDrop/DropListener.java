package com.galsaren.DragNDrop;

/**
 * Told when a dragged row is let go.
 */
public interface DropListener {
	/**
	 * The row at position from was dropped at position to.
	 */
	void onDrop(int from, int to);
}

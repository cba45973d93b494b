package com.galsaren.DragNDrop;

/**
 * Told when a dragged row is let go far to the side.
 */
public interface RemoveListener {
	/**
	 * The row at position which is to be removed.
	 */
	void onRemove(int which);
}

package com.galsaren.DragNDrop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose rows can be dragged by their handle to a new place, or off the side to remove them.
 */
public class DragNDropListView extends ListView {
	DropListener mDropListener;
	RemoveListener mRemoveListener;
	DragListener mDragListener;
	PositionListener mPositionListener;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	public void setPositionListener(PositionListener l) {
		mPositionListener = l;
	}
}

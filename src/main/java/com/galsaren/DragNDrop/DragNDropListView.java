package com.galsaren.DragNDrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.Belsaren.reddionic.R;

/**
 * A list whose rows can be dragged by their handle to a new place, or off the side to remove them.
 */
public class DragNDropListView extends ListView {
	DropListener mDropListener;
	RemoveListener mRemoveListener;
	DragListener mDragListener;
	PositionListener mPositionListener;

	boolean mDragging = false;
	int mStartPosition;
	View mDragView;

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

	/**
	 * A press on a row's handle (ImageView01) starts a drag of that row.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = pointToPosition(x, y);
		if (ev.getAction() == MotionEvent.ACTION_DOWN && position != INVALID_POSITION) {
			View row = getChildAt(position - getFirstVisiblePosition());
			Rect handle = new Rect();
			row.findViewById(R.id.ImageView01).getHitRect(handle);
			handle.offset(row.getLeft(), row.getTop());
			if (handle.contains(x, y)) {
				mDragging = true;
				mStartPosition = position;
				mDragView = row;
				mDragListener.onStartDrag(row);
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * While dragging: near the top or bottom edge the list is scrolled a row that way; let go in
	 * the right quarter the row is removed, elsewhere it is dropped on the row under the finger.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragListener.onDrag(x, y, this);
			if (y < getHeight() / 8) {
				mPositionListener.tryToScrollInAndroid_1point5(Math.max(getFirstVisiblePosition() - 1, 0));
			} else if (y > getHeight() * 7 / 8) {
				mPositionListener.tryToScrollInAndroid_1point5(Math.min(getFirstVisiblePosition() + 1, getCount() - 1));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mDragListener.onStopDrag(mDragView);
			if (x > getWidth() * 3 / 4) {
				mRemoveListener.onRemove(mStartPosition);
			} else {
				int to = pointToPosition(x, y);
				mDropListener.onDrop(mStartPosition, to != INVALID_POSITION ? to : (y < 0 ? 0 : getCount() - 1));
			}
			break;
		}
		return true;
	}
}

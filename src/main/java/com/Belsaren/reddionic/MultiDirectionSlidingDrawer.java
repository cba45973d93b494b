/*
 * Lets callers register open and close listeners through its own interfaces. Each setter wraps the
 * given listener in the framework's matching type and hands it to SlidingDrawer, so a later call
 * replaces the earlier listener.
 */
package com.Belsaren.reddionic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * A sliding drawer that tells its listeners when it opens and closes.
 */
public class MultiDirectionSlidingDrawer extends SlidingDrawer {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	/**
	 * The only constructor takes layout attributes, as inflation supplies them.
	 */
	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawerOpenListener(final OnDrawerOpenListener l) {
		super.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				l.onDrawerOpened();
			}
		});
	}

	public void setOnDrawerCloseListener(final OnDrawerCloseListener l) {
		super.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				l.onDrawerClosed();
			}
		});
	}
}

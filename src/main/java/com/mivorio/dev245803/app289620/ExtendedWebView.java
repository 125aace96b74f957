/*
 * Adds a horizontal scroll check to a WebView, telling callers whether the page can still scroll
 * left (negative direction) or right.
 */
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context) {
		super(context);
	}

	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final boolean canScrollInDirection(int direction) {
		int offset = computeHorizontalScrollOffset();
		int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		if (range == 0)
			return false;
		if (direction < 0) {
			return offset > 0;
		} else {
			// With range 100 and offset 99 this returns false, so the last pixel counts as the
			// right edge.
			return offset < range - 1;
		}
	}
}

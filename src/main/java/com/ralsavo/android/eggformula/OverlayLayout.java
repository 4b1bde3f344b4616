package com.ralsavo.android.eggformula;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The playView over the board: each child lies where its own margins put it, as in a FrameLayout,
 * so the wheel, the hand and the flying text do not stack one under another.
 */
public class OverlayLayout extends LinearLayout {

	public OverlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
			child.layout(params.leftMargin, params.topMargin,
					params.leftMargin + child.getMeasuredWidth(), params.topMargin + child.getMeasuredHeight());
		}
	}
}

package com.jalderex.oxfordreferencingstyleguide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Custom {@link RecyclerView} implementation that detaches the contained
 * {@link Adapter} when it is detached from its window.
 */
public class DetachingRecyclerView extends RecyclerView {
	public DetachingRecyclerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Removes the adapter on detach so the view no longer references it. Existing views are
		// removed and recycled, and a reattached view stays empty until an adapter is set again.
		swapAdapter(null, true);
	}
}

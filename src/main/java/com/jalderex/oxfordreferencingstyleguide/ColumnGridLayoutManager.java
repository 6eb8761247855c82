/*
 * Adjusts a grid's column count to the measured width of its RecyclerView. In portrait it picks
 * the count whose cell width comes closest to the screen width divided by the requested count. On
 * attach it keeps a weak reference to the view and recomputes at once. If the view has not been
 * measured yet, it registers a one-shot layout listener that recomputes after layout. Each result
 * goes through setSpanCount, which keeps the spanCount field in step with the superclass, so every
 * later recomputation starts from the last applied count.
 */
package com.jalderex.oxfordreferencingstyleguide;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
	/**
	 * Weak, so the manager does not keep the view alive; it holds null from construction until
	 * attach and again after detach.
	 */
	protected WeakReference<RecyclerView>	recyclerViewRef;
	/**
	 * Written in this class only by setSpanCount, so it mirrors the superclass span count.
	 */
	protected int							spanCount;

	/**
	 * Calculates how many columns can be displayed with the width closest to
	 * the preferred cell width.
	 */
	protected final int computeSpanCount(final int spanCount) {
		// A null view means detached, and the count is returned unchanged.
		final RecyclerView recyclerView = recyclerViewRef.get();
		if (recyclerView == null) {
			return spanCount;
		} else if (recyclerView.getWidth() == 0) {
			// Width is zero before the first layout, so the calculation is deferred to
			// SpanCountUpdater.
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
			return spanCount;
		} else {
			final Context context = recyclerView.getContext();
			if (ScreenUtils.isPortrait(context)) {
				final int availableWidth = recyclerView.getWidth();
				final int preferredCellSize = (ScreenUtils.getScreenWidth(context) / spanCount);
				int diff = Integer.MAX_VALUE;
				int closestSpanCount = spanCount;
				int previousDiff = Integer.MAX_VALUE;
				// Tries spanCount through spanCount + 8 and stops once the difference starts
				// growing; it never picks fewer columns. Example: screen 1080, spanCount 2 gives a
				// preferred 540; with width 1000, 2 columns give 500 (diff 40) and 3 give 333
				// (diff 207), so the loop stops and returns 2.
				for (int i = 0; i < 9; i++) {
					final int candidateSpanCount = spanCount + i;
					final int candidateCellSize = availableWidth / candidateSpanCount;
					final int candidateDiff = Math.abs(candidateCellSize - preferredCellSize);
					
					if (candidateDiff < diff) {
						diff = candidateDiff;
						closestSpanCount = candidateSpanCount;
					} else if (candidateDiff > previousDiff) {
						break;
					}
					
					previousDiff = candidateDiff;
				}
				return closestSpanCount;
			} else {
				return spanCount;
			}
		}
	}

	/**
	 * Constructor for {@link ColumnGridLayoutManager}.
	 * 
	 * @param context
	 *            The {@link Context} instance.
	 * @param spanCount
	 *            The preferred span count. The actual span count may differ
	 *            based on the screen width.
	 */
	public ColumnGridLayoutManager(final Context context, final int spanCount) {
		super(context, spanCount);
		this.recyclerViewRef = new WeakReference<>(null);
	}

	@Override
	public void onAttachedToWindow(final RecyclerView view) {
		super.onAttachedToWindow(view);

		this.recyclerViewRef = new WeakReference<>(view);

		setSpanCount(computeSpanCount(spanCount));
	}

	@Override
	public void onDetachedFromWindow(final RecyclerView view, final RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);

		this.recyclerViewRef = new WeakReference<>(null);
	}

	@Override
	public void setSpanCount(final int spanCount) {
		super.setSpanCount(spanCount);
		this.spanCount = spanCount;
	}

	protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
		private RecyclerView recyclerView;

		/**
		 * Constructor for {@link SpanCountUpdater} instance.
		 * 
		 * @param recyclerView
		 *            The {@link RecyclerView} instance that is observed for
		 *            size changes.
		 */
		public SpanCountUpdater(final RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@Override
		public final void onGlobalLayout() {
			// Removes itself before recomputing so it runs once per registration; versions below
			// Jelly Bean only have the older method name.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}

			((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(spanCount));
		}
	}
}

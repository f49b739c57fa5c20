package unnamed;

import android.widget.AbsListView;

/**
 * Scroll listener that loads more data for an 'Infinite' ListView.
 *
 */

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	// The minimum amount of items to have below your current scroll position
	// before loading more.
	private int visibleThreshold = 5;
	// The current offset index of data you have loaded
	private int pageCount = 0;
	// The total number of items in the dataset after the last load
	private int lastTotalItemCount = 0;
	// True if we are still waiting for the last set of data to load.
	private boolean loading = true;
	// Sets the starting page index
	private int startingPageIndex = 0;

	/**
	 * Starts at -1, so the first callback never counts as scrolling up.
	 */
	protected int firstVisibleItem = -1;
	protected boolean scrollingUp;

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// A shrinking dataset counts as a reset. The counters are rebased, and an empty list waits
		// for the next non-empty count as a completed load.
		if (totalItemCount < lastTotalItemCount) {
			this.pageCount = this.startingPageIndex;
			this.lastTotalItemCount = totalItemCount;
			if (totalItemCount == 0) {
				this.loading = true;
			}
		}

		// If it’s still loading, we check to see if the dataset count has
		// changed, if so we conclude it has finished loading and update the current page
		// number and total item count.
		if (loading && (totalItemCount > lastTotalItemCount)) {
			loading = false;
			lastTotalItemCount = totalItemCount;
			pageCount++;
		}

		// If it isn’t currently loading, we check to see if we have breached
		// the visibleThreshold and need to reload more data.
		// If we do need to reload some more data, we execute onLoadMore to fetch the data.
		if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
			// The subclass returns true while its request is in flight, which blocks further calls
			// until the count grows.
			loading = onLoadMore(totalItemCount);
		}

		//control scrollUP/scrollDOWN
		if (this.firstVisibleItem < firstVisibleItem) {
			this.scrollingUp = false;
		}
		if (this.firstVisibleItem > firstVisibleItem) {
			this.scrollingUp = true;
		}
		this.firstVisibleItem = firstVisibleItem;

	}

	/**
	 * Receives the current total item count. Returns whether a load has started.
	 */
	public abstract boolean onLoadMore(int totalItemsCount);
}

/*
 * Triggers paging in a RecyclerView that uses a GridLayoutManager: each scroll compares item
 * counts, calls the subclass's onLoadMore near the end, then blocks further calls until the item
 * count grows.
 */
package com.elsano.wally.listener;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Blocks loading until the item count grows past mPreviousTotal.
     */
    private boolean mLoading = true;
    private int mPreviousTotal = 0;

    public abstract void onLoadMore();

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = Objects.requireNonNull(recyclerView.getLayoutManager()).getItemCount();
        // The cast throws ClassCastException unless the layout manager is a GridLayoutManager.
        int firstVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (this.mLoading && totalItemCount > this.mPreviousTotal) {
            this.mLoading = false;
            this.mPreviousTotal = totalItemCount;
        }
        // Request the next page once the list is scrolled within 5 items of its end
        if (!this.mLoading && totalItemCount - visibleItemCount <= firstVisibleItem + 5) {
            // For example, with 40 items, 10 visible and first visible at 25, 30 <= 30, so this
            // fires.
            onLoadMore();
            this.mLoading = true;
        }
    }
}

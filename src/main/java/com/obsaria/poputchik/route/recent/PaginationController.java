/*
 * Loads list rows page by page as a ListView scrolls. attach installs a scroll listener that asks
 * the subclass's loadPage for the page after the last loaded one, and the subclass returns rows
 * through updatePage, which appends them and refreshes the adapter. isLoading allows one request
 * at a time, and a page shorter than the page size marks the end.
 */
package com.obsaria.poputchik.route.recent;

import android.widget.AbsListView;
import android.widget.ListView;

import com.obsaria.poputchik.utils.AbstractAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PaginationController<T> {
    private int mPageSize;
    private List<T>  mCurrentData;

    private int mLastPage = Integer.MAX_VALUE;
    private int mLastLoadedPage = -1;

    protected boolean isLoading = false;

    private ListView mListView;

    public PaginationController(int pageSize) {
        mPageSize = pageSize;
        mCurrentData = new ArrayList<>();
    }

    public void attach(ListView listView) {
        mListView = listView;

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastVisibleItem = firstVisibleItem + visibleItemCount;

                // With page size 15 and only page 0 loaded, a first visible item of 0 and 10
                // visible items give 10/15 = 0, which equals the last loaded page, so page 1 is
                // requested at once.
                int lastVisiblePage = lastVisibleItem/mPageSize;
                if (lastVisiblePage < mLastPage && lastVisiblePage == mLastLoadedPage) {
                    loadNextPage();
                }
            }
        });
    }

    private void loadNextPage() {
        if (isLoading) return;
        isLoading = true;
        loadPage(mLastLoadedPage + 1);
    }

    public void updatePage(int page, List<T> data) {
        // A short page, for example 7 of 15 rows for page 2, sets the last page to 2, so the
        // scroll check stops requesting.
        if (data.size() < mPageSize) {
            mLastPage = page;
        }
        // A page at or below the last loaded one is dropped, but the adapter is still refreshed;
        // the adapter must be an AbstractAdapter.
        if (page > mLastLoadedPage) {
            mCurrentData.addAll(data);
            ++mLastLoadedPage;
            isLoading = false;
        }
        ((AbstractAdapter)mListView.getAdapter()).refresh(mCurrentData);
    }

    public void reset() {
        mLastPage = Integer.MAX_VALUE;
        mLastLoadedPage = -1;
        mCurrentData.clear();
        // Goes straight to loadPage, bypassing the isLoading check in loadNextPage.
        loadPage(0);
    }

    protected abstract void loadPage(int page);
}

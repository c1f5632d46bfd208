/*
 * Loads list pages on demand in one or both directions around a starting item id. attach hooks a
 * scroll listener that calls loadNext near the list's end (DIRECT) or start (REVERSE). loadNext
 * computes the offset from the adapter and calls the subclass's loadPage, and the subclass returns
 * the results through updatePage. updatePage merges them in sorted order and keeps the visible
 * rows in place. Per-direction flags block a second request while one is in flight and stop
 * loading after a short page.
 */
package com.obsaria.poputchik.ui.common;

import android.view.View;
import android.widget.AbsListView;

import com.obsaria.poputchik.ui.views.PListView;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;

import java.util.Comparator;
import java.util.List;

public abstract class PaginationController<T extends Comparable<T> & UniqueInterface> {


    private int mPageSize;
    private int mDirection;
    private AbstractAdapter<T> mAdapter;
    private boolean isLoadingDirect = false;
    private boolean isLoadingReverse = false;
    /**
     * Both start true, so scrolling loads nothing until a first page from reset arrives through
     * updatePage and sets them from its size.
     */
    private boolean directLoadingComplete = true;
    private boolean reverseLoadingComplete = true;
    private int mId;
    private PListView mListView;
    private Comparator<T> mComparator;

    public PaginationController(int pageSize, int direction, int id, Comparator<T> comparator) {
        mPageSize = pageSize;
        mDirection = direction;
        mId = id;
        mComparator = comparator;
    }

    /**
     * @param pageSize is the page size
     * @param direction is the pagination direction, a set of {@link Direction} flags
     * @param id is the starting id
     */
    public PaginationController(int pageSize, int direction, int id) {
        this(pageSize, direction, id, null);
    }

    public void detach() {
        isLoadingDirect = false;
        isLoadingReverse = false;
    }

    /**
     * The listener is added only for a different list, so repeated attach calls on the same list,
     * such as one per onStart, do not stack listeners.
     */
    public void attach(PListView listView, AbstractAdapter<T> adapter) {
        if (mListView != listView)
            listView.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Direct example: first visible 10, 5 visible and 19 total give 10 + 10 = 20 > 19, so
            // a page loads.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page when scrolled close to an edge of the list
                if (Direction.eq(Direction.DIRECT, mDirection) && !directLoadingComplete && (firstVisibleItem + visibleItemCount * 2) > totalItemCount)
                    loadNext(Direction.DIRECT);
                // Reverse loads while the first visible row is under half a page; with page size
                // 15 that is rows 0 to 6, by integer division.
                if (Direction.eq(Direction.REVERSE, mDirection) && !reverseLoadingComplete && firstVisibleItem < mPageSize / 2)
                    loadNext(Direction.REVERSE);
            }
        });
        mListView = listView;
        mAdapter = adapter;
    }

    /**
     * Counts the loaded items on the requested side of the start item. With 10 items and the start
     * id at index 3, DIRECT gives 7 and REVERSE gives 3; if the id is not loaded, both give the
     * item count.
     */
    private int offset(int direction) {
        FunList<T> funList = mAdapter.getItems();
        int index = funList.indexOf(new Func1<T, Boolean>() {
            @Override
            public Boolean call(T arg) {
                return arg.getId() == mId;
            }
        });
        if (index == -1)
            index = funList.size();
        else if (Direction.eq(Direction.DIRECT, direction))
            index = funList.size() - index;
        return index;
    }



    public void loadNext(int direction) {
        // Each direction has its own in-flight flag, so BOTH may send two requests at once but
        // never the same direction twice.
        if (Direction.eq(Direction.DIRECT, direction) && !isLoadingDirect) {
            isLoadingDirect = true;
            loadPage(mId, offset(Direction.DIRECT), mPageSize, Direction.DIRECT);
        }
        if (Direction.eq(Direction.REVERSE, direction) && !isLoadingReverse) {
            isLoadingReverse = true;
            loadPage(mId, offset(Direction.REVERSE), mPageSize, Direction.REVERSE);
        }
    }



    public void updatePage(int id, int offset, int limit, int direction, List<T> data) {
        Comparator<T> comparator;
        if (mComparator != null) {
            comparator = mComparator;
        } else {
            comparator = new Comparator<T>() {
                @Override
                public int compare(T lhs, T rhs) {
                    return lhs.compareTo(rhs);
                }
            };
        }
        if (Direction.eq(Direction.DIRECT, direction)) {
            // The first visible position and its top offset are read before addAll and reapplied
            // after it, so the list returns to the same place after the merge.
            int fIndex = mListView.getFirstVisiblePosition();
            View fItem = mListView.getChildAt(0);

            mAdapter.addAll(data, comparator);

            mListView.setSelectionFromTop(fIndex, fItem == null ? 0 : fItem.getTop());
            isLoadingDirect = false;
            // A page shorter than the page size ends loading: with size 15, 9 items closes direct
            // loading and 15 keeps it open.
            directLoadingComplete = data.size() < mPageSize;
        }
        if (Direction.eq(Direction.REVERSE, direction)) {
            int fIndex = mListView.getFirstVisiblePosition();
            View fItem = mListView.getChildAt(0);

            mAdapter.addAll(data, comparator);

            // The position moves down by the number of new items, which keeps the same rows on
            // screen when the merged page sorts above them.
            mListView.setSelectionFromTop(fIndex + data.size(), fItem == null ? 0 : fItem.getTop());
            isLoadingReverse = false;
            reverseLoadingComplete = data.size() < mPageSize;
        }
    }

    public void reset() {
        // After the clear, offset finds no items and each configured direction asks for offset 0.
        mAdapter.clear();
        if (Direction.eq(Direction.DIRECT, mDirection))
            loadNext(Direction.DIRECT);

        if (Direction.eq(Direction.REVERSE, mDirection))
            loadNext(Direction.REVERSE);
    }

    protected abstract void loadPage(int id, int offset, int pageSize, int direction);

    /**
     * Bit flags; eq is true when the two values share any bit, so BOTH matches DIRECT and REVERSE.
     */
    public static final class Direction {
        public static final int DIRECT = 0x01;
        public static final int REVERSE = 0x02;
        public static final int BOTH = DIRECT | REVERSE;
        public static boolean eq(int d1, int d2) {
            return (d1 & d2) != 0;
        }
    }

}

/*
 * Base for fragments that show one list with an empty view, optional header and footer views, and
 * a cover view over the list. The adapter is made in onCreate, so it exists before getContentView
 * attaches it. The first onStart shows progress and asks the subclass to load data through
 * runAsyncRequest, and onRefresh clears the adapter and loads again. onScroll keeps the first
 * visible position and its pixel offset, which onStart reapplies to restore the scroll place when
 * the fragment starts again.
 */
package com.obsaria.poputchik.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.views.EmptyView;
import com.obsaria.poputchik.ui.views.PListView;

public abstract class PBaseListFragment<TAdapter extends AbstractAdapter, TItem> extends ProgressFragment implements AbsListView.OnScrollListener, Refreshable {

    private PListView mListView;
    private EmptyView mEmptyView;
    private TAdapter mAdapter;
    private FrameLayout mTopHolder;
    private FrameLayout mBottomHolder;
    /**
     * The last scroll place from onScroll: the first visible adapter position and that row's top.
     */
    private int mPosition;
    private int mOffset;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lt_base_list, container, false);
        mListView = (PListView) view.findViewById(R.id.my_routes_list);
        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
        mListView.setEmptyView(mEmptyView);

        mTopHolder = (FrameLayout) view.findViewById(R.id.top_holder);
        mBottomHolder = (FrameLayout) view.findViewById(R.id.bottom_holder);

        mListView.addOnScrollListener(this);

        // Subclasses return header and footer views here; null, the default, leaves the holder
        // empty.
        View top = getTopView(inflater, container, savedInstanceState);
        View bottom = getBottomView(inflater, container, savedInstanceState);

        if(top != null)
            mTopHolder.addView(top);
        if(bottom != null)
            mBottomHolder.addView(bottom);

        ViewGroup listFrame = (ViewGroup) view.findViewById(R.id.list_frame);
        // The cover is added to the list frame after the list; by default it is a plain empty
        // View.
        listFrame.addView(getListCover(inflater));

        prepareListView(mListView);
        prepareEmptyView(mEmptyView);

        // mAdapter already exists here because onCreate runs before the view is built.
        mListView.setAdapter(mAdapter);
        return view;
    }

    protected View getTopView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected View getBottomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = createAdapter(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading starts only on the first start; later starts keep the adapter's items and just
        // restore the scroll place.
        if (isFirstStart()) {
            showProgressView(true);
            runAsyncRequest(mAdapter, mListView);
        }
        if(mPosition >= -1) {
            mListView.setSelectionFromTop(mPosition, mOffset);
        }
    }

    @Override
    public void onRefresh() {
        // Clears the old rows first, so refreshed data does not add to them.
        mAdapter.clear();
        runAsyncRequest(mAdapter, mListView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        View fItem = mListView.getChildAt(0);
        int topPos = fItem == null ? 0 : fItem.getBottom();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View fItem = mListView.getChildAt(0);

        // For example, position 12 with its row 40 px above the list top gives mPosition 12 and
        // mOffset -40.
        mPosition = mListView.getFirstVisiblePosition();
        mOffset = fItem != null ? fItem.getTop() : 0;
    }

    protected View getListCover(LayoutInflater inflater) { return new View(getActivity()); }

    protected abstract TAdapter createAdapter(Context context);

    protected abstract void prepareEmptyView(EmptyView emptyView);

    protected abstract void runAsyncRequest(TAdapter adapter, ListView listView);

    protected void prepareListView(PListView listView) {}

    protected PListView getListView() {
        return mListView;
    }

    protected TAdapter getAdapter() {
        return mAdapter;
    }

    public TAdapter getmAdapter() {
        return mAdapter;
    }
}

/*
 * List fragment that fills its adapter page by page through a PaginationController. The inner
 * controller turns each loadPage call into a request built by the subclass, keyed by the
 * subclass's cache key id. Success posts the merge and hides progress through the fragment's view;
 * failure toasts and clears the in-flight flags. The controller is made in onCreate, attached to
 * the list and adapter on each start, and detached on stop.
 */
package com.obsaria.poputchik.ui.common;

import android.os.Bundle;
import android.widget.ListView;

import com.obsaria.poputchik.api.PListResponse;
import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.ui.PToastedRequestListener;

import java.util.Comparator;

public abstract class PaginationListFragment<
        TItem extends UniqueInterface & Comparable<TItem>,
        TAdapter extends AbstractAdapter<TItem>,
        TResponse extends PListResponse<TItem>,
        TCommand extends PRequestBase<TResponse>> extends PBaseListFragment<TAdapter, TItem> {

    protected static final int PAGE_SIZE = 15;
    private FragmentPaginationController mPaginationController;

    public class FragmentPaginationController extends PaginationController<TItem> {

        public FragmentPaginationController(int pageSize, int direction, int id) {
            super(pageSize, direction, id);
        }
        public FragmentPaginationController(int pageSize, int direction, int id, Comparator<TItem> comparator) {
            super(pageSize, direction, id, comparator);
        }

        @Override
        public void loadPage(final int id, final int offset, final int limit, final int direction) {
            TCommand command = createPaginationCommand(id, offset, limit, direction);
            executeOrContinueRequestNoCache(command, getOrCreateCacheKey(getPaginationCommandKey(id, offset, limit, direction)), new PToastedRequestListener<TResponse>(PaginationListFragment.this) {
                @Override
                public void onSuccess(final TResponse response) {
                    // Posting through the fragment's view runs updatePage and the progress change
                    // on the thread that owns that view.
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            updatePage(id, offset, limit, direction, response);
                            showProgressView(false);
                        }
                    });
                }

                @Override
                public void onFailure(PResponse responseBase) {
                    super.onFailure(responseBase);
                    // Clears the in-flight flag, so the next scroll or refresh sends the page again.
                    detach();
                    showProgressView(false);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so the adapter it attaches to already exists.
        mPaginationController = createPaginationController();
    }

    protected abstract PaginationListFragment<TItem, TAdapter, TResponse, TCommand>.FragmentPaginationController createPaginationController();
    protected abstract TCommand createPaginationCommand(int id, int offset, int limit, int direction);
    protected abstract int getPaginationCommandKey(int id, int offset, int limit, int direction);


    @Override
    public void onRefresh() {
        // Refresh goes through reset, which clears the adapter and reloads from offset 0, instead
        // of the base class's clear-and-runAsyncRequest.
        if(mPaginationController != null)
            mPaginationController.reset();
    }

    @Override
    public void onStart() {
        // Attach must come before super.onStart, because the base onStart may call
        // runAsyncRequest, whose reset needs the list and adapter already attached.
        mPaginationController.attach(getListView(), getAdapter());
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPaginationController.detach();
    }

    /**
     * Limits the automatic reset to the first runAsyncRequest of this instance; later loads come
     * from scrolling, refresh or resetList.
     */
    private boolean isNew = true;

    @Override
    protected void runAsyncRequest(TAdapter adapter, ListView listView) {
        if(isNew) {
            isNew = false;
            mPaginationController.reset();
        }
    }

    protected void resetList() {
        mPaginationController.reset();
    }

}

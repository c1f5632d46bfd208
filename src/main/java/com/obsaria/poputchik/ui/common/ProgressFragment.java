/*
 * Wraps a subclass's content view in a layout that also holds a progress view, and switches
 * between showing the content and showing progress. onCreateView inflates the wrapper, puts the
 * view from getContentView into its content frame and installs FullScreenProgress as the strategy
 * that showProgressView calls. setProgressInterface replaces that strategy.
 */
package com.obsaria.poputchik.ui.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.navigation.NavigationFragment;

public abstract class ProgressFragment extends NavigationFragment {
    /**
     * Assigned in onCreateView. A strategy passed to setProgressInterface before that call is
     * overwritten by the default, so custom strategies must be set afterwards.
     */
    private ProgressInterface mProgressInterface;

    /**
     * Show or hide progress view
     *
     * @param active True to show progress view
     */
    public void showProgressView(boolean active) {
        // Relies on onCreateView or setProgressInterface having run first, since the field is null
        // until then.
        mProgressInterface.showProgressView(active);
    }

    protected void setProgressInterface(ProgressInterface progressInterface) {
        mProgressInterface = progressInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lt_progress_fragment, container, false);
        View mProgress = view.findViewById(R.id.progress_view);
        FrameLayout mContent = (FrameLayout) view.findViewById(R.id.content_view);
        mContent.addView(getContentView(inflater, mContent, savedInstanceState));
        // by default use full screen progress
        mProgressInterface = new FullScreenProgress(mProgress, mContent);
        return view;
    }

    /**
     * Subclasses build their screen here. The returned view is added to the content frame.
     */
    protected abstract View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected interface ProgressInterface {
        void showProgressView(boolean active);
    }

    private static class FullScreenProgress implements ProgressInterface {
        private View mProgress;
        private FrameLayout mContent;

        public FullScreenProgress(View progress, FrameLayout content) {
            mProgress = progress;
            mContent = content;
        }

        @Override
        public void showProgressView(boolean active) {
            // Keeps exactly one of the two views visible. GONE, rather than INVISIBLE, makes the
            // hidden one take no space.
            mProgress.setVisibility(active ? View.VISIBLE : View.GONE);
            mContent.setVisibility(active ? View.GONE : View.VISIBLE);
        }
    }
}

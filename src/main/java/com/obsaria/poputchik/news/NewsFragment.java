/*
 * Shows the news feed. onCreate loads all stored News, sorts them and hands the list to a
 * NewsAdapter with this fragment as its listener. On every start and from the action item, a
 * signed-in user triggers an asynchronous request keyed by the newest stored news date; results
 * are sorted, reversed and prepended to the list, and guests only see emulated progress. Taps open
 * route details, a profile or the map, depending on the news type. The subscription under the
 * fragment tag is made when a request runs and dropped in onPause.
 */
package com.obsaria.poputchik.news;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obsaria.poputchik.BaseProgressFragment;
import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.UserUtils;
import com.obsaria.poputchik.db.DBQueryLayer;
import com.obsaria.poputchik.db.HelperFactory;
import com.obsaria.poputchik.db.News;
import com.obsaria.poputchik.db.NewsDAO;
import com.obsaria.poputchik.db.PoputchikProvider;
import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.profile.profile_v15.ProfileFragment;
import com.obsaria.poputchik.route.details.RouteDetailsFragmentBase;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.utils.DBQueryErrorCallback;
import com.obsaria.poputchik.utils.DBQuerySuccessCallback;

import java.util.Collections;
import java.util.List;

public class NewsFragment extends BaseProgressFragment implements INewsListener {

    private DBQueryLayer mAsyncQueryes;
    private NewsDAO mNewsDao;
    private NewsAdapter mAdapter;
    /**
     * Read once in onCreate; guests never start a news request from this fragment.
     */
    private boolean mIsUserGuest = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsUserGuest = UserUtils.isUserGuest(getActivity());
        mAsyncQueryes = DBQueryLayer.getInstance(getBaseActivity());

        mNewsDao = HelperFactory.getHelper().getNewsDAO();
        List<News> news = mNewsDao.getAll();
        // Sorted by News' natural order; new batches are inserted so that they keep this same
        // order.
        Collections.sort(news);

        mAdapter = new NewsAdapter(getActivity(), news, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.screen_news, null);

        View emptyView = contentView.findViewById(android.R.id.empty);
        ListView listView = (ListView) contentView.findViewById(android.R.id.list);
        listView.setEmptyView(emptyView);
        listView.setAdapter(mAdapter);

        contentView.findViewById(R.id.go_to_map_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().onClickMap();
            }
        });

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        enableMenuItem(true);
        getBaseActivity().prepareActionBar(getController(), true, R.string.main_menu_news,
                Integer.MIN_VALUE, true, false);
        onActionItemClick();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the subscribe made under the same tag in getNews.
        unsubscribe(getFragmentTag());
    }

    @Override
    protected void onActionItemClick() {
        // For a signed-in user, the success or error callback enables the item again.
        enableMenuItem(false);
        if (!mIsUserGuest) {
            getNews();
        } else {
            emuleProgress();
        }
    }

    public void getNews() {
        loadServiceTask(new Runnable() {

            @Override
            public void run() {
                subscribe(getFragmentTag());
                enableMenuItem(false);
                // The newest stored news date and the fragment tag are passed with the request,
                // together with both callbacks.
                mAsyncQueryes.getNewsAsync(mNewsDao.getMaxNewsDate(), getFragmentTag(),
                        mOnGetNewsSuccess, mOnGetNewsError);
            }
        });
    }

    private DBQuerySuccessCallback<List<News>> mOnGetNewsSuccess = new DBQuerySuccessCallback<List<News>>() {
        @Override
        public void run(List<News> array) {
            enableMenuItem(true);

            // Sorting and reversing, followed by insertTop's reversal, restores ascending order:
            // [A, B, C] becomes [C, B, A], then the list becomes [A, B, C, older items].
            Collections.sort(array);
            Collections.reverse(array);
            mAdapter.insertTop(array);
        }
    };


    private DBQueryErrorCallback mOnGetNewsError = new DBQueryErrorCallback() {
        @Override
        public void run() {
            enableMenuItem(true);
        }
    };

    @Override
    public void onRouteAddedClick(News news) {
        // Comparing the news author's id with the current user's id decides whether the route
        // opens as the user's own.
        openRouteDetailsFragment(news.getmRouteId(), news.getmUserId());
    }

    @Override
    public void onRouteDeletedClick(News news) {
        getController().onClickMap();
    }

    @Override
    public void onRouteUpdatedClick(News news) {
        openRouteDetailsFragment(news.getmRouteId(), news.getmUserId());
    }

    @Override
    public void onCommentCreatedClick(News news) {
        // The current user is passed as owner, so the comparison in openRouteDetailsFragment is
        // always true for comment news, whoever wrote it.
        openRouteDetailsFragment(news.getmRouteId(), ((PoputchikApp) getActivity().getApplication()).getCurrentUserId());
    }

    private void openRouteDetailsFragment(long routeId, long userId) {
        long currentUserId = ((PoputchikApp) getActivity().getApplication()).getCurrentUserId();
        // Ids are narrowed to int by the casts, so values beyond int range would wrap.
        RouteDetailsFragmentBase frag = RouteDetailsFragmentBase.newInstance(
                userId == currentUserId, (int) routeId, (int) currentUserId, -1
        );
        ((ISliding) getController()).pushFragment(frag, false);
    }

    @Override
    public void onRequestAcceptedClick(News news) {
        // The profile opens only when showDialogDoYouWantRegister returns false.
        if (!UserUtils.showDialogDoYouWantRegister(getBaseActivity())) {
            ProfileFragment.showProfileFragment(getController(), (int) news.getmUserId(), (int) news.getmRouteId(), "", false);
        }
    }

    @Override
    public void onRequestRejectedClick(News news) {
        if (!UserUtils.showDialogDoYouWantRegister(getBaseActivity())) {
            ProfileFragment.showProfileFragment(getController(), (int) news.getmUserId(), (int) news.getmRouteId(), "", false);
        }
    }

    @Override
    public void onCompanionshipDeletedClick(News news) {
        getController().onClickMap();
    }

    @Override
    public void onAdministrationNewsClick(News news) {

    }

    protected User getUser(int userId) {
        // Queries the provider at USER_URI with the user id appended as a path segment and fills a
        // new User from the resulting cursor.
        Cursor cursor = getActivity().getContentResolver().query(
                PoputchikProvider.USER_URI.buildUpon().appendPath(String.valueOf(userId)).build(),
                null, null, null, null);
        User u = new User();
        u.getDataFromCursor(cursor, true, true);

        return u;
    }
}

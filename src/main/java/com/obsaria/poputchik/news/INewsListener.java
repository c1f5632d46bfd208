/*
 * Callbacks a news list uses to report a tapped item, one method per news type; NewsAdapter picks
 * the method from the item's NewsType and passes the tapped News.
 */
package com.obsaria.poputchik.news;

import com.obsaria.poputchik.db.News;

public interface INewsListener {
    void onRouteAddedClick(News news);

    void onRouteDeletedClick(News mRouteDeletedData);

    void onRouteUpdatedClick(News mRouteUpdatedData);

    void onCommentCreatedClick(News mCommentData);

    void onRequestAcceptedClick(News mRequestAcceptedData);

    void onRequestRejectedClick(News mRequestRejectedData);

    void onCompanionshipDeletedClick(News mCompanionshipDeletedData);

    void onAdministrationNewsClick(News mAdministrationNewsData);
}

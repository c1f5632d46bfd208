/*
 * Read-only access to a news item's creation time and NewsType.
 */
package com.obsaria.poputchik.db.v16.news;

public interface BaseNewsModel {

    public long getCreatedAt();
    public News_16.NewsType getNewsType();

}

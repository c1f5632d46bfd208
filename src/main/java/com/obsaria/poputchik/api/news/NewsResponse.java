package com.obsaria.poputchik.api.news;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.news.News_16;

import java.util.ArrayList;

/**
 * Reads a list of News_16 items.
 */
public class NewsResponse extends BaseResponse2 {

    public ArrayList<News_16> getNews() {
        return ((Payload) getPayload());
    }

    @Override
    public Class getPayloadType() {
        return Payload.class;
    }

    /**
     * As a named subclass of ArrayList<News_16>, this class keeps News_16 in its generic
     * superclass, so the element type is still known at runtime.
     */
    static class Payload extends ArrayList<News_16> {
    }
}

package com.obsaria.poputchik.server;

import android.content.Context;

import com.obsaria.poputchik.api.BaseResponse2;

/**
 * Super command run by ServerService: it knows its context and the tag of the client that queued
 * it. The parse commands store the parsed reply under "response".
 */
public class ServerSuperCommand extends SuperCommand {

    private Context mContext;
    private String mClientTag;

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public String getClientTag() {
        return mClientTag;
    }

    public void setClientTag(String clientTag) {
        mClientTag = clientTag;
    }

    public BaseResponse getBaseResponse() {
        return (BaseResponse) getStorage().get("response");
    }

    public BaseResponse2 getBaseResponse2() {
        return (BaseResponse2) getStorage().get("response");
    }
}

/*
 * Lets a JSON-mapped object hand back its inner value, which BaseResponse.unwrapList collects.
 */
package com.obsaria.poputchik.server.response;

public interface JsonWrapper<T> {
    T getContent();
}

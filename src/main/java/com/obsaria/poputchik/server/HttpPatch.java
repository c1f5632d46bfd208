/*
 * Builds PATCH requests on the entity-enclosing base, so they can carry a body like PUT or POST.
 */
package com.obsaria.poputchik.server;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * HTTP PATCH request; httpclient 4.0 has none.
 */
public class HttpPatch extends HttpEntityEnclosingRequestBase {

    public HttpPatch(URI uri) {
        setURI(uri);
    }

    @Override
    public String getMethod() {
        return "PATCH";
    }
}

/*
 * An immutable description of one REST request: host, path, port, protocol, method and body.
 * Instances are built only through Builder, which supplies defaults and rejects a missing path or
 * method. The params list is the one mutable part, refilled by the super command from annotated
 * fields before each use.
 */
package com.obsaria.poputchik.api;

import com.obsaria.poputchik.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RestOptions2 {

    public enum Method { GET, POST, PUT, DELETE, PATCH }

    public enum Protocol { HTTP, HTTPS }

    /**
     * Null means path holds the complete URI and port and protocol are ignored.
     */
    public final String api;
    public final String path;
    public final Object content;
    public final Method method;
    public final Integer port;

    public final Protocol protocol;

    /**
     * Starts empty and is replaced in BaseRestSuperCommand2.getRestOptions.
     */
    public List<BasicNameValuePair> params;

    private RestOptions2(Builder builder) {
        api = builder.api;
        path = builder.path;
        content = builder.content;
        port = builder.port;
        method = builder.method;
        protocol = builder.protocol;
        params = new ArrayList<>();
    }

    @Override
    public String toString() {
        HashMap<String, Object> values = Utils.hashOf(
            "api", api,
            "path", path,
            "content", content,
            "port", port,
            "method", method,
            "protocol", protocol
        );
        return values.toString();
    }

    /**
     * Defaults are no host, empty path, port 80, GET and HTTP. The port stays 80 unless set, even
     * when HTTPS is chosen.
     */
    public static class Builder {
        private String api = null;
        private String path = "";
        private Object content = null;
        private Integer port = 80;
        private Method method = Method.GET;
        private Protocol protocol = Protocol.HTTP;

        public Builder api(String api) {
            this.api = api;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder content(Object content) {
            this.content = content;
            return this;
        }

        public Builder port(Integer port) {
            this.port = port;
            return this;
        }

        public Builder method(Method method) {
            this.method = method;
            return this;
        }

        public Builder protocol(Protocol protocol) {
            this.protocol = protocol;
            return this;
        }

        public RestOptions2 build() {
            if (!isValid()) {
                // The message lists every builder value, making the rejected combination visible.
                throw new IllegalArgumentException(toString());
            }
            return new RestOptions2(this);
        }

        /**
         * api, content, port and protocol may be null here; only path and method are required.
         */
        public boolean isValid() {
            return path != null && method != null;
        }

        @Override
        public String toString() {
            HashMap<String, Object> values = Utils.hashOf(
                    "api", api,
                    "path", path,
                    "content", content,
                    "port", port,
                    "method", method,
                    "protocol", protocol
            );
            return values.toString();
        }
    }

}

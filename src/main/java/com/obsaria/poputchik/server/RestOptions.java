/*
 * Describes one REST request: API base, path, query parameters, port, HTTP method and protocol.
 * Values are collected in Builder, checked in build and copied into the final fields of an
 * immutable-looking RestOptions.
 */
package com.obsaria.poputchik.server;

import android.text.TextUtils;

import com.obsaria.poputchik.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class RestOptions {

    public enum Method {
        GET,
        POST,
        PUT,
        DELETE,
        PATCH
    }

    public enum Protocol {
        HTTP,
        HTTPS
    }

    // Базовый домен
    public final String api;
    // Путь до конкретного обработчика (контроллера)
    // Например /route/get_token
    public final String path;
    // Параметры связанные с конкретным запросом
    // Например rt=...
    public final Map<String, String> params;
    // Номер порта
    public final Integer port;
    public final Method method;
    public final Protocol protocol;

    private RestOptions(Builder builder) {
        api = builder.api;
        path = builder.path;
        // The builder's map reference is stored without a copy, so later param calls on the same
        // builder also change this object's params.
        params = builder.params;
        port = builder.port;
        method = builder.method;
        protocol = builder.protocol;
    }

    /**
     * Defaults are an empty path, an empty map, port 80, GET and HTTP; choosing HTTPS leaves the
     * port at 80 unless port is also set.
     */
    public static class Builder {
        private String api = null;
        private String path = "";
        private Map<String, String> params = new HashMap<>();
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

        /**
         * Replaces the default map; later param calls write into the map that was passed in.
         */
        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder param(String key, Object value) {
            // Values are stored as strings through toString, so a null value throws
            // NullPointerException.
            this.params.put(key, value.toString());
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

        public RestOptions build() {
            if (!isValid()) {
                // The exception message lists the builder's fields, so the failing value shows up
                // in the stack trace.
                throw new IllegalArgumentException(toString());
            }
            return new RestOptions(this);
        }

        public boolean isValid() {
            // Protocol and params are not checked; a null protocol passes validation.
            return !TextUtils.isEmpty(api) &&

                    path != null &&

                    port != null &&

                    method != null;
        }

        @Override
        public String toString() {
            HashMap<String, Object> values = Utils.hashOf(
                    "api", api,
                    "path", path,
                    "params", params,
                    "port", port,
                    "method", method,
                    "protocol", protocol);

            return values.toString();
            
        }
    }

    @Override
    public String toString() {
        HashMap<String, Object> values = Utils.hashOf(
                "api", api,
                "path", path,
                "params", params,
                "port", port,
                "method", method,
                "protocol", protocol);

        return values.toString();
    }
}

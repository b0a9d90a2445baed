// Stand-in for Kalle's KalleConfig: the headers, cookie store, network check, loggers and converter
// that every request uses.
package com.yanzhenjie.kalle;

import com.yanzhenjie.kalle.connect.BroadcastNetwork;
import com.yanzhenjie.kalle.connect.http.LoggerInterceptor;
import com.yanzhenjie.kalle.cookie.DBCookieStore;
import com.yanzhenjie.kalle.simple.Converter;
import com.yanzhenjie.kalle.simple.cache.DiskCacheStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds what the builder set; the header map and logger list stay shared with the builder.
 */
public class KalleConfig {

    final Map<String, String> headers;
    final DBCookieStore cookieStore;
    /**
     * Stored only: no request reads it in this stub, unlike Kalle, which caches answers here.
     */
    final DiskCacheStore cacheStore;
    final BroadcastNetwork network;
    final List<LoggerInterceptor> interceptors;
    final Converter converter;

    private KalleConfig(Builder builder) {
        headers = builder.headers;
        cookieStore = builder.cookieStore;
        cacheStore = builder.cacheStore;
        network = builder.network;
        interceptors = builder.interceptors;
        converter = builder.converter;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final List<LoggerInterceptor> interceptors = new ArrayList<>();
        private DBCookieStore cookieStore;
        private DiskCacheStore cacheStore;
        private BroadcastNetwork network;
        private Converter converter;

        public Builder cookieStore(DBCookieStore cookieStore) {
            this.cookieStore = cookieStore;
            return this;
        }

        public Builder cacheStore(DiskCacheStore cacheStore) {
            this.cacheStore = cacheStore;
            return this;
        }

        public Builder network(BroadcastNetwork network) {
            this.network = network;
            return this;
        }

        public Builder addInterceptor(LoggerInterceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder converter(Converter converter) {
            this.converter = converter;
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public KalleConfig build() {
            return new KalleConfig(this);
        }
    }
}

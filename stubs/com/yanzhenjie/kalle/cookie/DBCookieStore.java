// Stand-in for Kalle's DBCookieStore: keeps the cookies that answers set, in memory, and sends them
// with later requests to the same host.
package com.yanzhenjie.kalle.cookie;

import android.content.Context;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DBCookieStore {
    /**
     * Cookies are lost when the process ends; Kalle's store keeps them in a database.
     */
    private final CookieManager cookies = new CookieManager();

    private DBCookieStore() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public Map<String, List<String>> get(URI uri) throws IOException {
        return cookies.get(uri, Collections.<String, List<String>>emptyMap());
    }

    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        cookies.put(uri, responseHeaders);
    }

    public static class Builder {
        public DBCookieStore build() {
            return new DBCookieStore();
        }
    }
}

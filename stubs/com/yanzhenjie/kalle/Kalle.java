// Stand-in for the Kalle HTTP client (not served): a small working client on HttpURLConnection.
// POST sends a JSON body or form params, GET sends its params in the query; the configured headers
// and cookies go with each request. The request runs on the calling thread and its answer, turned
// into a SimpleResponse by the configured converter, reaches the callback on the main looper.
package com.yanzhenjie.kalle;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.kalle.connect.http.LoggerInterceptor;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a request from a static entry point and runs it with the one config passed to setConfig,
 * which must come first or execute fails on a null config.
 */
public class Kalle {

    private static KalleConfig config;

    public static void setConfig(KalleConfig kalleConfig) {
        config = kalleConfig;
    }

    public static Request post(String url) {
        return new Request("POST", url);
    }

    public static Request get(String url) {
        return new Request("GET", url);
    }

    public static class Request {
        private final String method;
        private final String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private JsonBody body;

        Request(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Request body(JsonBody body) {
            this.body = body;
            return this;
        }

        public Request param(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Request param(String key, int value) {
            return param(key, String.valueOf(value));
        }

        /**
         * Does the network exchange on the calling thread, not in the background as Kalle's
         * perform does, so on Android call it off the main thread.
         */
        public void perform(final SimpleCallback<String> callback) {
            final SimpleResponse<String, String> response = execute();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(response);
                }
            });
        }

        private SimpleResponse<String, String> execute() {
            if (!config.network.isAvailable()) {
                return SimpleResponse.failed("network unavailable");
            }
            try {
                String query = encode(params);
                boolean post = method.equals("POST");
                URI uri = URI.create(post || query.isEmpty() ? url : url + "?" + query);
                HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
                connection.setRequestMethod(method);
                for (Map.Entry<String, String> header : config.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                for (Map.Entry<String, List<String>> cookie : config.cookieStore.get(uri).entrySet()) {
                    for (String value : cookie.getValue()) {
                        connection.addRequestProperty(cookie.getKey(), value);
                    }
                }
                if (post) {
                    byte[] content = body != null ? body.bytes() : query.getBytes(StandardCharsets.UTF_8);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            body != null ? body.contentType() : "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(content);
                    }
                }
                int code = connection.getResponseCode();
                String text = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
                config.cookieStore.put(uri, connection.getHeaderFields());
                // Loggers only get one summary line after the answer; Kalle's interceptors can
                // also change the request.
                for (LoggerInterceptor interceptor : config.interceptors) {
                    interceptor.log(method + " " + uri + " -> " + code + " " + text);
                }
                return config.converter.convert(code, text);
            } catch (IOException e) {
                return SimpleResponse.failed(e.toString());
            }
        }

        private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            return sb.toString();
        }

        private static String read(InputStream in) throws IOException {
            if (in == null) {
                return "";
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        }
    }
}

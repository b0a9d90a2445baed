package com.solnevik.api.config;

import android.app.Application;

import com.yanzhenjie.kalle.simple.Converter;
import com.yanzhenjie.kalle.simple.SimpleResponse;

/**
 * Kalle's converter for the game API: a 2xx body is the success, any other answer the failure
 * text.
 */
public class JsonConverter implements Converter {

    /**
     * The application is not used.
     */
    public JsonConverter(Application application) {
    }

    @Override
    public SimpleResponse<String, String> convert(int code, String body) {
        if (code >= 200 && code < 300) {
            return SimpleResponse.succeed(body);
        }
        // A missing or empty failure body becomes "HTTP " and the code, for example "HTTP 500", so
        // the failure text is never empty.
        return SimpleResponse.failed(body == null || body.isEmpty() ? "HTTP " + code : body);
    }
}

// Stand-in for Kalle's JsonBody: a JSON request body in the given charset.
package com.yanzhenjie.kalle;

import java.nio.charset.Charset;

public class JsonBody {
    private final String json;
    private final Charset charset;

    public JsonBody(String json, Charset charset) {
        this.json = json;
        this.charset = charset;
    }

    String contentType() {
        return "application/json; charset=" + charset.name();
    }

    byte[] bytes() {
        return json.getBytes(charset);
    }
}

// Stand-in for Kalle's converter hook: turns an HTTP answer into a SimpleResponse.
package com.yanzhenjie.kalle.simple;

public interface Converter {
    SimpleResponse<String, String> convert(int code, String body);
}

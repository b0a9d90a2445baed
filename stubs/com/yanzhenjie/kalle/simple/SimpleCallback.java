// Stand-in for Kalle's SimpleCallback: receives a request's answer on the main looper.
package com.yanzhenjie.kalle.simple;

public abstract class SimpleCallback<S> {
    public abstract void onResponse(SimpleResponse<S, String> response);
}

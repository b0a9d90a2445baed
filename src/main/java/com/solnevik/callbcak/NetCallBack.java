package com.solnevik.callbcak;

/**
 * Answer of a game API request made from Java.
 */
public interface NetCallBack {
    void success(String data);

    void failed(String error);
}

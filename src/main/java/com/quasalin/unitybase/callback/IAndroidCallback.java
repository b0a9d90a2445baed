package com.quasalin.unitybase.callback;

/**
 * Answer to Unity: result 1 with the value, or 2 with the reason.
 */
public interface IAndroidCallback {
    /**
     * result is 1 or 2. On 2, message gives the reason, such as a refused permission.
     */
    void onResult(int result, String message);
}

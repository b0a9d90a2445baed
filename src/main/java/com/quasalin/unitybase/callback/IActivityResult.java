/*
 * A listener that BaseActivity calls for each activity result it receives.
 */
package com.quasalin.unitybase.callback;

import android.content.Intent;

public interface IActivityResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

// Stand-in for Google sign-in's GoogleSignIn. The sign-in screen's result Intent carries the
// account (EXTRA_ID, EXTRA_EMAIL, EXTRA_DISPLAY_NAME, EXTRA_PHOTO_URL); a result without one fails
// with ApiException (the status in EXTRA_STATUS, else CANCELED). The last account signed in is kept
// for this process.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    public static final String EXTRA_STATUS = "status";

    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        if (data != null && data.hasExtra(EXTRA_ID)) {
            String photo = data.getStringExtra(EXTRA_PHOTO_URL);
            lastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                    data.getStringExtra(EXTRA_DISPLAY_NAME), photo == null ? null : Uri.parse(photo));
            source.setResult(lastAccount);
        } else {
            int status = data == null ? CommonStatusCodes.CANCELED : data.getIntExtra(EXTRA_STATUS, CommonStatusCodes.CANCELED);
            source.setException(new ApiException(status, "sign-in failed"));
        }
        return source.getTask();
    }

    /**
     * The account lives in a static field, so it is gone once the process ends. The real library
     * keeps the signed-in account across launches.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }
}

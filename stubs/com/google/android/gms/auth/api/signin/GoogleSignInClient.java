// Stand-in for Google sign-in's GoogleSignInClient. The sign-in screen is an activity started for
// a result; silent sign-in succeeds only for an account signed in before.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putStringArrayListExtra("scopes", options.scopes)
                .putExtra("email", options.email)
                .putExtra("profile", options.profile);
    }

    /**
     * Answers at once from the account kept in this process. The real client can restore a stored
     * sign-in through Google's servers.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        GoogleSignInAccount account = GoogleSignIn.lastAccount;
        if (account != null) {
            source.setResult(account);
        } else {
            source.setException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
        }
        return source.getTask();
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.lastAccount = null;
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}

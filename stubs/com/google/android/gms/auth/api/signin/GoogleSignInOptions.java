// Stand-in for Google sign-in's GoogleSignInOptions: the scopes and profile data a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * This DEFAULT_SIGN_IN asks for no profile, whereas the real default requests the user's ID
     * and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().build();
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new Builder().requestScopes(new Scope("https://www.googleapis.com/auth/games_lite")).build();

    final ArrayList<String> scopes;
    final boolean email;
    final boolean profile;

    private GoogleSignInOptions(Builder builder) {
        scopes = new ArrayList<>(builder.scopes);
        email = builder.email;
        profile = builder.profile;
    }

    public static class Builder {
        private final List<String> scopes = new ArrayList<>();
        private boolean email;
        private boolean profile;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            email = options.email;
            profile = options.profile;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestScopes(Scope scope) {
            scopes.add(scope.toString());
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}

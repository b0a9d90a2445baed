// Stand-in for Play Games' PlayersClient: the player id tied to the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<String> getCurrentPlayerId() {
        // Ids come from a string hash here, so two accounts can share one.
        String key = account.getEmail() != null ? account.getEmail() : account.getDisplayName();
        return Games.done("player-" + Integer.toHexString(String.valueOf(key).hashCode()));
    }
}

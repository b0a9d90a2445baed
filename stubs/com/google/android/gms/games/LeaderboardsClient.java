// Stand-in for Play Games' LeaderboardsClient: each player's best score per leaderboard, in memory.
// Loads are logged under "PlayGames" with their time span and collection; the leaderboard screens
// are Intents for Play Games' own activities.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    private static final Map<String, Map<String, Long>> BEST = new HashMap<>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        Map<String, Long> board = BEST.computeIfAbsent(leaderboardId, k -> new HashMap<>());
        board.merge(account.getId(), score, Math::max);
    }

    /**
     * The timeSpan and collection arguments are only logged here. The rank counts the stored best
     * scores above this player's, across every account in the process, whereas Play Games ranks
     * within the requested time span and collection.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        Log.i("PlayGames", "loadCurrentPlayerLeaderboardScore " + leaderboardId + " " + timeSpan + " " + collection);
        Map<String, Long> board = BEST.get(leaderboardId);
        Long mine = board == null ? null : board.get(account.getId());
        if (mine == null) {
            return Games.done(new AnnotatedData<LeaderboardScore>(null));
        }
        long rank = 1;
        for (long other : board.values()) {
            if (other > mine) rank++;
        }
        String icon = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
        return Games.done(new AnnotatedData<>(new LeaderboardScore(rank, mine, account.getDisplayName(), icon)));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Games.done(new Intent(ACTION_VIEW_LEADERBOARDS));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan, int collection) {
        return Games.done(new Intent(ACTION_VIEW_LEADERBOARDS).putExtra("leaderboardId", leaderboardId)
                .putExtra("timeSpan", timeSpan).putExtra("collection", collection));
    }
}

// Stand-in for Play Games' LeaderboardScore: one player's score on a leaderboard.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final long rank;
    private final long rawScore;
    private final String holderName;
    private final String holderIconUrl;

    public LeaderboardScore(long rank, long rawScore, String holderName, String holderIconUrl) {
        this.rank = rank;
        this.rawScore = rawScore;
        this.holderName = holderName;
        this.holderIconUrl = holderIconUrl;
    }

    /**
     * Plain digits here, where Play Games returns a localized, formatted rank string.
     */
    public String getDisplayRank() {
        return String.valueOf(rank);
    }

    public String getDisplayScore() {
        return String.valueOf(rawScore);
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getScoreHolderDisplayName() {
        return holderName;
    }

    public String getScoreHolderIconImageUrl() {
        return holderIconUrl;
    }
}

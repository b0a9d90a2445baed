// Stand-in for Play Games' SnapshotMetadataChange: the description a commit gives a saved game.
package com.google.android.gms.games.snapshot;

/**
 * Description only; Play Games' change also carries played time and cover.
 */
public class SnapshotMetadataChange {
    private final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static class Builder {
        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}

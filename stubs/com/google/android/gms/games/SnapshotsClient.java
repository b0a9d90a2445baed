// Stand-in for Play Games' SnapshotsClient: the player's saved games, kept in memory for the
// process. Opening a saved game that another device changed meanwhile (a test's own call,
// writeFromAnotherDevice, stands in for that device) meets a conflict between the two versions;
// resolving it keeps the version given. The select screen is an Intent for Play Games' own activity
// that lists the saved games.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SELECT_SNAPSHOT";
    public static final String EXTRA_SNAPSHOTS = "snapshots";
    private static final int STATUS_SNAPSHOT_NOT_FOUND = 26570;
    private static final int STATUS_SNAPSHOT_CONFLICT_MISSING = 26576;

    /** Committed saved games per player, by name. */
    private static final Map<String, Map<String, Snapshot>> SAVED = new HashMap<>();
    /** Versions that another device wrote, not yet seen here, per player and name. */
    private static final Map<String, Map<String, Snapshot>> OTHER_DEVICE = new HashMap<>();
    private static final Map<String, String> CONFLICTS = new HashMap<>();
    private static int nextConflict = 1;

    private final String playerId;

    SnapshotsClient(String playerId) {
        this.playerId = playerId;
    }

    /** Test hook: another device saved this version of the player's saved game. */
    public static void writeFromAnotherDevice(String playerId, String name, byte[] data, long lastModified) {
        OTHER_DEVICE.computeIfAbsent(playerId, k -> new HashMap<>())
                .put(name, new Snapshot(new SnapshotMetadata(name, "another device", lastModified), data));
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    private Map<String, Snapshot> saved() {
        return SAVED.computeIfAbsent(playerId, k -> new HashMap<>());
    }

    private static Snapshot copy(Snapshot snapshot) throws IOException {
        return new Snapshot(snapshot.getMetadata().freeze(), snapshot.getSnapshotContents().readFully());
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        try {
            Snapshot stored = saved().get(name);
            if (stored == null) {
                if (!createIfNotFound) {
                    return Games.failed(new ApiException(STATUS_SNAPSHOT_NOT_FOUND, "snapshot not found: " + name));
                }
                stored = new Snapshot(new SnapshotMetadata(name, "", 0), new byte[0]);
                saved().put(name, stored);
            }
            Snapshot other = OTHER_DEVICE.computeIfAbsent(playerId, k -> new HashMap<>()).remove(name);
            if (other != null) {
                String conflictId = "conflict-" + nextConflict++;
                CONFLICTS.put(conflictId, name);
                return Games.done(new DataOrConflict<Snapshot>(null, new SnapshotConflict(conflictId, copy(stored), other)));
            }
            return Games.done(new DataOrConflict<>(copy(stored), null));
        } catch (IOException e) {
            return Games.failed(e);
        }
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        return open(metadata.getUniqueName(), false);
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        String name = CONFLICTS.remove(conflictId);
        if (name == null) {
            return Games.failed(new ApiException(STATUS_SNAPSHOT_CONFLICT_MISSING, "no conflict " + conflictId));
        }
        try {
            saved().put(name, copy(snapshot));
        } catch (IOException e) {
            return Games.failed(e);
        }
        return open(name, false);
    }

    /**
     * A change built without a description stores a null description here, whereas Play Games
     * leaves any field the change does not set as it was.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        try {
            String name = snapshot.getMetadata().getUniqueName();
            SnapshotMetadata metadata = new SnapshotMetadata(name, change.getDescription(), System.currentTimeMillis());
            saved().put(name, new Snapshot(metadata, snapshot.getSnapshotContents().readFully()));
            snapshot.getSnapshotContents().close();
            return Games.done(metadata);
        } catch (IOException e) {
            return Games.failed(e);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        snapshot.getSnapshotContents().close();
        return Games.done(null);
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        ArrayList<SnapshotMetadata> list = new ArrayList<>();
        for (Snapshot snapshot : saved().values()) {
            if (list.size() < maxSnapshots) {
                list.add(snapshot.getMetadata().freeze());
            }
        }
        return Games.done(new Intent(ACTION_SELECT_SNAPSHOT).putExtra("title", title).putExtra("allowAdd", allowAddButton)
                .putExtra("allowDelete", allowDelete).putParcelableArrayListExtra(EXTRA_SNAPSHOTS, list));
    }
}

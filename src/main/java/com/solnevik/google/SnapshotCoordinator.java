/*
 * Wraps SnapshotsClient open and close calls so that each snapshot name is held open at most once
 * through this coordinator. A name enters the shared open set when an open starts. It leaves when
 * that open fails, or when commitAndClose or discardAndClose of the snapshot completes, whatever
 * their outcome, and leaving completes every task waitForClosed handed out for that name. A second
 * open of a held name fails at once with IllegalStateException without reaching the client.
 * resolveConflict and getSelectSnapshotIntent only pass through and leave the set alone. All state
 * is guarded by the instance lock.
 */
package com.solnevik.google;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The one gate for opening and closing snapshots, so that one name is never open twice: an open
 * of a name that is open fails, and waitForClosed completes once no open of that name is
 * outstanding.
 */
public class SnapshotCoordinator {
    /**
     * Created lazily by getInstance and kept for the process, so every caller shares one open set.
     */
    private static SnapshotCoordinator instance;

    /**
     * Names whose open has started and whose close has not yet completed.
     */
    private final Set<String> open = new HashSet<>();
    /**
     * Pending waitForClosed tasks per held name; setClosed removes the whole list and completes
     * each of its tasks together.
     */
    private final Map<String, List<TaskCompletionSource<Result>>> waiting = new HashMap<>();

    public static synchronized SnapshotCoordinator getInstance() {
        if (instance == null) {
            instance = new SnapshotCoordinator();
        }
        return instance;
    }

    public synchronized Task<Result> waitForClosed(String name) {
        TaskCompletionSource<Result> source = new TaskCompletionSource<>();
        // A name not held completes at once with a null result, so callers can chain on the
        // returned task either way.
        if (open.contains(name)) {
            waiting.computeIfAbsent(name, k -> new ArrayList<>()).add(source);
        } else {
            source.setResult(null);
        }
        return source.getTask();
    }

    private synchronized boolean setOpen(String name) {
        // Set.add returns false for a name already present, which is what turns a second open into
        // a failure.
        return open.add(name);
    }

    private synchronized void setClosed(String name) {
        open.remove(name);
        // Every waiter for the name is completed with a null result, then forgotten.
        List<TaskCompletionSource<Result>> sources = waiting.remove(name);
        if (sources != null) {
            for (TaskCompletionSource<Result> source : sources) {
                source.setResult(null);
            }
        }
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, String name, boolean createIfNotFound) {
        if (!setOpen(name)) {
            return alreadyOpen(name);
        }
        // Only a failed open releases the name here; a successful one keeps it held until
        // commitAndClose or discardAndClose completes.
        return closeOnFailure(client.open(name, createIfNotFound), name);
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, SnapshotMetadata metadata) {
        // Keyed by the unique name, so this open and the name-based one guard the same slot.
        String name = metadata.getUniqueName();
        if (!setOpen(name)) {
            return alreadyOpen(name);
        }
        return closeOnFailure(client.open(metadata), name);
    }

    private static Task<SnapshotsClient.DataOrConflict<Snapshot>> alreadyOpen(String name) {
        TaskCompletionSource<SnapshotsClient.DataOrConflict<Snapshot>> source = new TaskCompletionSource<>();
        source.setException(new IllegalStateException(name + " is already open"));
        return source.getTask();
    }

    private <T> Task<T> closeOnFailure(Task<T> task, final String name) {
        return task.addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(Task<T> task) {
                if (!task.isSuccessful()) {
                    setClosed(name);
                }
            }
        });
    }

    private <T> Task<T> closeWhenDone(Task<T> task, final String name) {
        return task.addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(Task<T> task) {
                // Released on success and failure alike, since the close attempt is over either
                // way.
                setClosed(name);
            }
        });
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        return closeWhenDone(client.commitAndClose(snapshot, change), snapshot.getMetadata().getUniqueName());
    }

    public Task<?> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        return closeWhenDone(client.discardAndClose(snapshot), snapshot.getMetadata().getUniqueName());
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflict(SnapshotsClient client, String conflictId, Snapshot snapshot) {
        // Not wrapped, so resolving a conflict neither adds nor releases the name.
        return client.resolveConflict(conflictId, snapshot);
    }

    public Task<Intent> getSelectSnapshotIntent(SnapshotsClient client, String title, boolean allowAdd, boolean allowDelete, int max) {
        return client.getSelectSnapshotIntent(title, allowAdd, allowDelete, max);
    }
}

// Stand-in for Play Games' SnapshotContents: the bytes of an open saved game, unreadable once it is
// closed.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] data;
    private boolean closed;

    SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    public boolean writeBytes(byte[] content) {
        if (closed) {
            return false;
        }
        data = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        if (closed) {
            throw new IOException("snapshot is closed");
        }
        return data.clone();
    }

    public void close() {
        closed = true;
    }
}

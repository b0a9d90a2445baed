// Stand-in for Play Games' SnapshotMetadata: a saved game's name, description and last change.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only a name and a timestamp can be read back; there is no getDescription here, unlike Play
 * Games' SnapshotMetadata.
 */
public class SnapshotMetadata implements Parcelable {
    private final String uniqueName;
    private final String description;
    private final long lastModifiedTimestamp;

    public SnapshotMetadata(String uniqueName, String description, long lastModifiedTimestamp) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public SnapshotMetadata freeze() {
        return new SnapshotMetadata(uniqueName, description, lastModifiedTimestamp);
    }

    @Override
    public String toString() {
        return "SnapshotMetadata{" + uniqueName + ", " + description + ", " + lastModifiedTimestamp + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uniqueName);
        out.writeString(description);
        out.writeLong(lastModifiedTimestamp);
    }

    public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString(), in.readString(), in.readLong());
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}

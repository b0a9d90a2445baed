// Stand-in for Kalle's DiskCacheStore: names the cache folder. The game API's answers are not
// cached, so nothing is written there.
package com.yanzhenjie.kalle.simple.cache;

public class DiskCacheStore {
    private final String folder;

    private DiskCacheStore(String folder) {
        this.folder = folder;
    }

    public static Builder newBuilder(String folder) {
        return new Builder(folder);
    }

    public static class Builder {
        private final String folder;

        Builder(String folder) {
            this.folder = folder;
        }

        public DiskCacheStore build() {
            return new DiskCacheStore(folder);
        }
    }
}

// Stand-in for the coolerfall Android-HttpDownloadManager library (not served here): one file to
// fetch, where to put it, how often to retry and report, and whom to tell.
package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

public final class DownloadRequest {
    final String url;
    final String destinationFilePath;
    final int retryTime;
    final long retryIntervalMillis;
    final long progressIntervalMillis;
    final DownloadCallback downloadCallback;

    private DownloadRequest(Builder b) {
        url = b.url;
        destinationFilePath = b.destinationFilePath;
        retryTime = b.retryTime;
        retryIntervalMillis = b.retryIntervalMillis;
        progressIntervalMillis = b.progressIntervalMillis;
        downloadCallback = b.downloadCallback;
    }

    public static class Builder {
        private String url;
        private String destinationFilePath;
        private int retryTime = 1; // how many times a failed transfer is tried again
        private long retryIntervalMillis = 3000;
        private long progressIntervalMillis = 100;
        private DownloadCallback downloadCallback;

        public Builder url(String u) { url = u; return this; }
        public Builder retryTime(int times) { retryTime = times; return this; }
        public Builder retryInterval(long t, TimeUnit unit) { retryIntervalMillis = unit.toMillis(t); return this; }
        public Builder progressInterval(long t, TimeUnit unit) { progressIntervalMillis = unit.toMillis(t); return this; }
        public Builder priority(Priority priority) { return this; } // accepted and ignored
        public Builder destinationFilePath(String path) { destinationFilePath = path; return this; }
        public Builder downloadCallback(DownloadCallback callback) { downloadCallback = callback; return this; }

        public DownloadRequest build() {
            if (url == null || destinationFilePath == null) {
                throw new IllegalArgumentException("url and destinationFilePath are required");
            }
            return new DownloadRequest(this);
        }
    }
}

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
    final Priority priority;
    final DownloadCallback downloadCallback;

    private DownloadRequest(Builder builder) {
        this.url = builder.url;
        this.destinationFilePath = builder.destinationFilePath;
        this.retryTime = builder.retryTime;
        this.retryIntervalMillis = builder.retryIntervalMillis;
        this.progressIntervalMillis = builder.progressIntervalMillis;
        this.priority = builder.priority;
        this.downloadCallback = builder.downloadCallback;
    }

    public static class Builder {
        private String url;
        private String destinationFilePath;
        private int retryTime = 1;
        private long retryIntervalMillis = 3000;
        private long progressIntervalMillis = 100;
        private Priority priority = Priority.NORMAL;
        private DownloadCallback downloadCallback;

        public Builder() {
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** How many times a failed transfer is tried again. */
        public Builder retryTime(int retryTime) {
            this.retryTime = Math.max(0, retryTime);
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            this.retryIntervalMillis = Math.max(0, unit.toMillis(interval));
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            this.progressIntervalMillis = Math.max(0, unit.toMillis(interval));
            return this;
        }

        public Builder priority(Priority priority) {
            this.priority = priority == null ? Priority.NORMAL : priority;
            return this;
        }

        public Builder destinationFilePath(String destinationFilePath) {
            this.destinationFilePath = destinationFilePath;
            return this;
        }

        public Builder downloadCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
            return this;
        }

        public DownloadRequest build() {
            if (url == null || url.isEmpty()) {
                throw new IllegalArgumentException("url is required");
            }
            if (destinationFilePath == null || destinationFilePath.isEmpty()) {
                throw new IllegalArgumentException("destinationFilePath is required");
            }
            return new DownloadRequest(this);
        }
    }
}

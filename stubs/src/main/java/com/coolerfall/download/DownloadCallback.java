// Stand-in for the coolerfall Android-HttpDownloadManager library (not served here): what a
// download reports, always on the main looper. statusCode in onFailure is the HTTP status, or 0
// when there was no HTTP answer (network or file error).
package com.coolerfall.download;

public abstract class DownloadCallback {
    public void onStart(int downloadId, long totalBytes) {
    }

    public void onRetry(int downloadId) {
    }

    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
    }

    public void onSuccess(int downloadId, String filePath) {
    }

    public void onFailure(int downloadId, int statusCode, String errMessage) {
    }
}

// Stand-in for the coolerfall Android-HttpDownloadManager library (not served here): a download's
// priority. Accepted and ignored; downloads start in the order they are added.
package com.coolerfall.download;

public enum Priority {
    LOW,
    NORMAL,
    HIGH
}

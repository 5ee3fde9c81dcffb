// Stand-in for the coolerfall Android-HttpDownloadManager library (not served here): the order
// in which queued downloads start.
package com.coolerfall.download;

public enum Priority {
    LOW,
    NORMAL,
    HIGH
}

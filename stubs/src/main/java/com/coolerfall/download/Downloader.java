// Stand-in for the coolerfall Android-HttpDownloadManager library (not served here): how the
// bytes of one url are fetched. Each download asks for its own Connection.
package com.coolerfall.download;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface Downloader {
    Connection newConnection(String url);

    interface Connection extends Closeable {
        /** Sends the request and returns the HTTP status code. */
        int start() throws IOException;

        /** The body length, or -1 when unknown; valid after start. */
        long contentLength();

        /** The body; valid after start. */
        InputStream byteStream() throws IOException;

        /** Aborts the request from any thread. */
        void cancel();

        @Override
        void close();
    }
}

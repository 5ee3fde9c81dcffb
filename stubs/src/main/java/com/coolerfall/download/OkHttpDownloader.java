// Stand-in for the coolerfall Android-HttpDownloadManager library (not served here): a
// Downloader that fetches through an OkHttpClient with plain GET requests.
package com.coolerfall.download;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class OkHttpDownloader implements Downloader {
    private final OkHttpClient client;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpDownloader create(OkHttpClient client) {
        return new OkHttpDownloader(client);
    }

    @Override
    public Connection newConnection(String url) {
        return new OkHttpConnection(client.newCall(new Request.Builder().url(url).get().build()));
    }

    private static final class OkHttpConnection implements Connection {
        private final Call call;
        private Response response;

        OkHttpConnection(Call call) {
            this.call = call;
        }

        @Override
        public int start() throws IOException {
            response = call.execute();
            return response.code();
        }

        @Override
        public long contentLength() {
            ResponseBody body = response == null ? null : response.body();
            return body == null ? -1 : body.contentLength();
        }

        @Override
        public InputStream byteStream() throws IOException {
            ResponseBody body = response == null ? null : response.body();
            if (body == null) {
                throw new IOException("No response body");
            }
            return body.byteStream();
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public void close() {
            if (response != null) {
                response.close();
            }
        }
    }
}

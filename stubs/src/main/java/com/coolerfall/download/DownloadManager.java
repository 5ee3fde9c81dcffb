// Stand-in for the coolerfall Android-HttpDownloadManager library (not served here): downloads
// files for real through an OkHttpClient on a pool of threadPoolSize threads. Each transfer goes
// to "<destination>.tmp" (parent folders created) and is renamed into place when complete.
// Network errors and HTTP 5xx answers are retried retryTime times, retryInterval apart; other
// non-2xx answers fail at once with their status code. Every report is posted to the main looper.
// cancel(id) aborts the OkHttp call, deletes the partial file, and nothing more is reported;
// release() does that for every download and stops the threads.
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.*;
import java.util.Map;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import okhttp3.*;

public final class DownloadManager {
    private final OkHttpClient client;
    private final ThreadPoolExecutor pool;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** Downloads neither cancelled nor finished; whoever removes one decides its outcome. */
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    private DownloadManager(Builder builder) {
        client = builder.downloader != null ? builder.downloader.client : new OkHttpClient();
        int threads = Math.max(1, builder.threadPoolSize);
        pool = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, "download");
            thread.setDaemon(true);
            return thread;
        });
        pool.allowCoreThreadTimeOut(true);
    }

    /** Queues the request and returns its id (always above 0). */
    public int add(DownloadRequest request) {
        Task task = new Task(nextId.getAndIncrement(), request);
        tasks.put(task.id, task);
        pool.execute(task);
        return task.id;
    }

    /** Stops the download; false when the id is unknown or its outcome was already reported. */
    public boolean cancel(int downloadId) {
        Task task = tasks.remove(downloadId);
        if (task != null) task.cancel();
        return task != null;
    }

    /** Cancels every download and stops the threads; the manager takes no more requests. */
    public void release() {
        for (Integer id : tasks.keySet()) cancel(id);
        pool.shutdownNow();
    }

    private final class Task implements Runnable {
        final int id;
        final DownloadRequest request;
        final File target, temp;
        final CountDownLatch cancelled = new CountDownLatch(1);
        Call call; // guarded by this, as is moved
        boolean moved;
        int status; // HTTP status of the last attempt, 0 when there was no answer

        Task(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
            this.target = new File(request.destinationFilePath);
            this.temp = new File(request.destinationFilePath + ".tmp");
        }

        synchronized void cancel() {
            cancelled.countDown();
            if (call != null) call.cancel();
            temp.delete();
            if (moved) target.delete(); // complete, but its success was not reported yet
        }

        boolean isCancelled() { return cancelled.getCount() == 0; }

        @Override
        public void run() {
            try {
                for (int attempt = 0; ; attempt++) {
                    try {
                        transfer();
                        return;
                    } catch (IOException | RuntimeException e) {
                        boolean retry = e instanceof IOException && (status == 0 || status >= 500);
                        if (isCancelled() || !retry || attempt >= request.retryTime) {
                            int code = status;
                            String message = e.getMessage() != null ? e.getMessage() : e.toString();
                            report(true, cb -> cb.onFailure(id, code, message)); // dropped if cancelled
                            return;
                        }
                    }
                    if (cancelled.await(request.retryIntervalMillis, TimeUnit.MILLISECONDS)) return;
                    report(false, cb -> cb.onRetry(id));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                temp.delete();
            }
        }

        /** One attempt; returns quietly when done or cancelled, throws when the attempt failed. */
        private void transfer() throws IOException {
            status = 0;
            Call current;
            synchronized (this) {
                if (isCancelled()) return;
                current = call = client.newCall(new Request.Builder().url(request.url).build());
            }
            try (Response response = current.execute()) {
                if (!response.isSuccessful()) {
                    status = response.code();
                    throw new IOException("HTTP " + status);
                }
                long total = response.body().contentLength();
                report(false, cb -> cb.onStart(id, total));
                OutputStream out;
                synchronized (this) { // so that a cancelled download never recreates its folder
                    if (isCancelled()) return;
                    target.getAbsoluteFile().getParentFile().mkdirs();
                    out = new FileOutputStream(temp);
                }
                long written = 0, lastProgress = 0;
                try (InputStream in = response.body().byteStream(); OutputStream o = out) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                        o.write(buffer, 0, n);
                        written += n;
                        long now = System.nanoTime();
                        if (lastProgress == 0 || now - lastProgress >= request.progressIntervalMillis * 1_000_000) {
                            lastProgress = now;
                            long soFar = written;
                            report(false, cb -> cb.onProgress(id, soFar, total));
                        }
                    }
                }
                synchronized (this) {
                    if (isCancelled()) return;
                    if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                        throw new IOException("Cannot move the download to " + target);
                    }
                    moved = true;
                }
                report(true, cb -> cb.onSuccess(id, target.getPath()));
            }
        }

        /** Posts a report to the main looper, where it is dropped if the download was cancelled. */
        private void report(boolean last, Consumer<DownloadCallback> report) {
            main.post(() -> {
                boolean live = last ? tasks.remove(id) != null : tasks.containsKey(id);
                if (live && request.downloadCallback != null) report.accept(request.downloadCallback);
            });
        }
    }

    public static class Builder {
        private OkHttpDownloader downloader;
        private int threadPoolSize = 3;

        public Builder context(Context context) { return this; } // accepted; not needed here
        public Builder downloader(OkHttpDownloader d) { downloader = d; return this; }
        public Builder threadPoolSize(int size) { threadPoolSize = size; return this; }
        public DownloadManager build() { return new DownloadManager(this); }
    }
}

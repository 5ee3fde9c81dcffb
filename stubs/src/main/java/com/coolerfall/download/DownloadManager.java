// Stand-in for the coolerfall Android-HttpDownloadManager library (not served here): downloads
// files for real through a Downloader on a pool of worker threads, higher priority first. Each
// transfer goes to "<destination>.tmp" and is renamed into place when complete. Network errors
// and HTTP 5xx answers are retried retryTime times, retryInterval apart; other non-2xx answers
// fail at once with their status code. Every report is posted to the main looper. cancel(id)
// stops the transfer (checked between chunks, and the request is aborted), deletes the partial
// file, and nothing more is reported for that id.
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;

public final class DownloadManager {
    /** Status reported when there was no HTTP answer (network or file error). */
    private static final int NO_HTTP_STATUS = 0;
    private static final int BUFFER_SIZE = 8192;
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger(1);

    private final Downloader downloader;
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicLong nextOrder = new AtomicLong();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<Integer, Task>();

    private DownloadManager(Builder builder) {
        this.downloader = builder.downloader != null
                ? builder.downloader : OkHttpDownloader.create(new OkHttpClient());
        int threads = Math.max(1, builder.threadPoolSize);
        this.executor = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "download-" + THREAD_COUNT.getAndIncrement());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        this.executor.allowCoreThreadTimeOut(true);
    }

    /** Queues the request and returns its id (always above 0). */
    public int add(DownloadRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request is null");
        }
        int id = nextId.getAndIncrement();
        Task task = new Task(id, request, nextOrder.getAndIncrement());
        tasks.put(id, task);
        executor.execute(task);
        return id;
    }

    /** Stops the download; false when the id is unknown or its result was already reported. */
    public boolean cancel(int downloadId) {
        Task task = tasks.get(downloadId);
        return task != null && task.cancel();
    }

    /** A non-2xx HTTP answer. */
    private static final class StatusException extends IOException {
        private static final long serialVersionUID = 1L;
        final int status;

        StatusException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    private final class Task implements Runnable, Comparable<Task> {
        private final int id;
        private final DownloadRequest request;
        private final long order;
        private final DownloadCallback callback;
        private final Object lock = new Object();
        private boolean cancelled;
        private boolean finished;
        private boolean startReported;
        private Downloader.Connection connection;

        Task(int id, DownloadRequest request, long order) {
            this.id = id;
            this.request = request;
            this.order = order;
            this.callback = request.downloadCallback;
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.request.priority.ordinal() - request.priority.ordinal();
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }

        boolean cancel() {
            Downloader.Connection current;
            synchronized (lock) {
                if (cancelled || finished) {
                    return false;
                }
                cancelled = true;
                current = connection;
                lock.notifyAll();
            }
            tasks.remove(id);
            executor.remove(this);
            if (current != null) {
                current.cancel();
            }
            return true;
        }

        private boolean isCancelled() {
            synchronized (lock) {
                return cancelled;
            }
        }

        @Override
        public void run() {
            File destination = new File(request.destinationFilePath);
            File partial = new File(destination.getPath() + ".tmp");
            int retries = 0;
            while (true) {
                try {
                    if (transfer(destination, partial)) {
                        reportSuccess(destination);
                    } else {
                        partial.delete();
                    }
                    return;
                } catch (IOException e) {
                    partial.delete();
                    if (isCancelled()) {
                        return;
                    }
                    int status = e instanceof StatusException
                            ? ((StatusException) e).status : NO_HTTP_STATUS;
                    boolean retryable = status == NO_HTTP_STATUS || status >= 500;
                    if (!retryable || retries >= request.retryTime) {
                        reportFailure(status, e.getMessage() != null ? e.getMessage() : e.toString());
                        return;
                    }
                    retries++;
                    if (!waitForRetry()) {
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRetry(id);
                        }
                    });
                }
            }
        }

        /** Returns true when the file was moved into place, false when cancelled. */
        private boolean transfer(File destination, File partial) throws IOException {
            Downloader.Connection current = downloader.newConnection(request.url);
            synchronized (lock) {
                if (cancelled) {
                    return false;
                }
                connection = current;
            }
            try {
                int status = current.start();
                if (status < 200 || status >= 300) {
                    throw new StatusException(status);
                }
                final long total = current.contentLength();
                if (!startReported) {
                    startReported = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart(id, total);
                        }
                    });
                }
                File parent = destination.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create folder " + parent);
                }
                long intervalNanos = TimeUnit.MILLISECONDS.toNanos(request.progressIntervalMillis);
                long lastReport = 0;
                boolean reported = false;
                long written = 0;
                InputStream in = current.byteStream();
                OutputStream out = new FileOutputStream(partial);
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        if (isCancelled()) {
                            return false;
                        }
                        out.write(buffer, 0, count);
                        written += count;
                        long now = System.nanoTime();
                        if (!reported || now - lastReport >= intervalNanos) {
                            reported = true;
                            lastReport = now;
                            final long soFar = written;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(id, soFar, total);
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                }
                if (total >= 0 && written < total) {
                    throw new IOException("Connection closed after " + written + " of " + total + " bytes");
                }
                synchronized (lock) {
                    if (cancelled) {
                        return false;
                    }
                    if (destination.exists() && !destination.delete()) {
                        throw new IOException("Cannot replace " + destination);
                    }
                    if (!partial.renameTo(destination)) {
                        throw new IOException("Cannot move download to " + destination);
                    }
                }
                return true;
            } finally {
                synchronized (lock) {
                    connection = null;
                }
                current.close();
            }
        }

        /** Waits retryInterval; false when cancelled (or interrupted) meanwhile. */
        private boolean waitForRetry() {
            long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(request.retryIntervalMillis);
            synchronized (lock) {
                while (!cancelled) {
                    long left = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
                    if (left <= 0) {
                        return true;
                    }
                    try {
                        lock.wait(left);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        cancelled = true;
                        tasks.remove(id);
                        return false;
                    }
                }
                return false;
            }
        }

        private void reportSuccess(final File destination) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (cancelled) {
                            // Cancelled after the move but before this report: undo the move.
                            destination.delete();
                            return;
                        }
                        finished = true;
                    }
                    tasks.remove(id);
                    if (callback != null) {
                        callback.onSuccess(id, destination.getPath());
                    }
                }
            });
        }

        private void reportFailure(final int status, final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (cancelled) {
                            return;
                        }
                        finished = true;
                    }
                    tasks.remove(id);
                    if (callback != null) {
                        callback.onFailure(id, status, message);
                    }
                }
            });
        }

        /** Posts a report to the main looper unless there is no callback or it was cancelled. */
        private void post(final Runnable report) {
            if (callback == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        report.run();
                    }
                }
            });
        }
    }

    public static class Builder {
        private Downloader downloader;
        private int threadPoolSize = 3;

        public Builder() {
        }

        /** Accepted for the library's API; this stand-in needs no context. */
        public Builder context(Context context) {
            return this;
        }

        public Builder downloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}

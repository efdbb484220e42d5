package com.norvario.core.base.coordinators;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Background work and connectivity: runs tasks off the UI thread, tracks caller-started threads so
 * they can be interrupted, and reports whether the device is online.
 */
public class NetworkCoordinator {

    /**
     * A block that may throw, retried by retry.
     */
    public interface Attempt {
        void run() throws Exception;
    }

    /**
     * How many times retry runs a block before giving up.
     */
    private static final int MAX_ATTEMPTS = 3;

    private static NetworkCoordinator instance;

    public CoordinatorActivity mAct;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "NetworkCoordinator");
        t.setDaemon(true);
        return t;
    });
    private final Vector<Thread> threads = new Vector<>();
    private final Vector<Task> tasks = new Vector<>();

    public NetworkCoordinator(CoordinatorActivity mAct) {
        this.mAct = mAct;
        instance = this;
    }

    public static NetworkCoordinator getInstance() {
        return instance;
    }

    /**
     * Runs the block until it completes without throwing, at most MAX_ATTEMPTS times.
     *
     * @return the number of failed attempts (0 when the first one succeeded)
     */
    public static int retry(Attempt attempt) {
        int failures = 0;
        while (failures < MAX_ATTEMPTS) {
            try {
                attempt.run();
                return failures;
            } catch (Exception e) {
                failures++;
                OCVLog.d("OCV - Network", "Attempt " + failures + " failed: " + e);
            }
        }
        return failures;
    }

    /**
     * True when a network connection is up. When it is not, the cached-data notice is shown.
     */
    public boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) mAct.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            mAct.runOnUiThread(() -> {
                try {
                    mAct.showCacheMessage();
                } catch (RuntimeException e) {
                    OCVLog.d("OCV - Network", "No cache message view: " + e);
                }
            });
        }
        return connected;
    }

    /**
     * Runs pre on the UI thread, then background on a worker thread, then post on the UI thread.
     * pre and post may be null. As with an AsyncTask, the background steps run one at a time, in
     * the order they were started. cancelTasks stops the steps that have not started yet.
     */
    public void runAsync(Runnable pre, Runnable background, Runnable post) {
        final Task task = new Task();
        tasks.add(task);
        Runnable start = () -> {
            if (task.cancelled) {
                return;
            }
            if (pre != null) {
                pre.run();
            }
            task.future = executor.submit(() -> {
                try {
                    if (!task.cancelled && background != null) {
                        background.run();
                    }
                } catch (RuntimeException e) {
                    OCVLog.e("OCV - Async Error", String.valueOf(e));
                }
                mainHandler.post(() -> {
                    tasks.remove(task);
                    if (!task.cancelled && post != null) {
                        post.run();
                    }
                });
            });
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            mainHandler.post(start);
        }
    }

    /**
     * Tracks a thread the caller has started, so cancelThreads can interrupt it.
     */
    public void addThread(Thread thread) {
        threads.removeIf(t -> !t.isAlive());
        threads.add(thread);
    }

    public void cancelThreads() {
        for (Thread thread : new Vector<>(threads)) {
            thread.interrupt();
        }
        threads.clear();
    }

    /**
     * Cancels the runAsync tasks that are still pending or running; their post steps do not run.
     */
    public void cancelTasks() {
        for (Task task : new Vector<>(tasks)) {
            task.cancelled = true;
            Future<?> future = task.future;
            if (future != null) {
                future.cancel(true);
            }
        }
        tasks.clear();
    }

    private static final class Task {
        volatile boolean cancelled;
        volatile Future<?> future;
    }
}

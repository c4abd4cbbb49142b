/*
 * Runs one background job: executeOnExecutor moves status from PENDING to RUNNING, calls
 * onPreExecute, then submits a worker that runs doInBackground unless the task is already
 * cancelled. The result, or the cancellation, reaches the main thread as one posted callback,
 * guarded by resultPosted so that cancel and the worker's finally block cannot both deliver it.
 * Status turns FINISHED only after that callback has run.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A background task in the style of AsyncTask: doInBackground runs on an executor, while
 * onPreExecute, onProgressUpdate, onPostExecute and onCancelled run on the main thread. A task
 * runs once.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> {
    public enum TaskStatus {
        PENDING,
        RUNNING,
        FINISHED
    }

    /**
     * Shared by every task started through execute, so those tasks run one at a time in the order
     * they were submitted.
     */
    private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set by whichever of cancel or the worker posts first; the other then posts nothing.
     */
    private final AtomicBoolean resultPosted = new AtomicBoolean();
    private volatile TaskStatus status = TaskStatus.PENDING;
    private Future<?> future;

    /**
     * An executor running tasks on threadCount threads.
     */
    public static ExecutorService newExecutor(int threadCount) {
        return threadCount <= 1 ? Executors.newSingleThreadExecutor()
                : Executors.newFixedThreadPool(threadCount);
    }

    protected void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final TaskStatus getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Stops the task: onPostExecute is then not called, onCancelled is. With
     * mayInterruptIfRunning a running doInBackground is interrupted.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        // Not yet executed: only the flag is set, and a later execute skips doInBackground and
        // ends in onCancelled.
        if (future == null) {
            return true;
        }
        boolean stopped = future.cancel(mayInterruptIfRunning);
        // Whether or not the worker had started, exactly one of this call and its finally block
        // gets to post, and since cancelled is already set, the main thread receives onCancelled.
        if (stopped) {
            postResult(null);
        }
        return stopped;
    }

    /**
     * Runs the task on the shared serial executor.
     */
    @SafeVarargs
    public final BaseAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    /**
     * Must be called on the main thread; onPreExecute runs before this returns.
     */
    @SafeVarargs
    public final BaseAsyncTask<Params, Progress, Result> executeOnExecutor(ExecutorService executor,
                                                                        final Params... params) {
        // A task runs only once; a second execute throws, even after the first run has finished.
        if (status != TaskStatus.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        }
        status = TaskStatus.RUNNING;
        onPreExecute();
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    if (!isCancelled()) {
                        result = doInBackground(params);
                    }
                } catch (RuntimeException e) {
                    // A thrown exception counts as cancellation, so the main thread gets
                    // onCancelled instead of onPostExecute(null), while the exception still
                    // propagates into the Future.
                    cancelled.set(true);
                    throw e;
                } finally {
                    // Runs on success, skip and failure alike, so each worker that starts posts
                    // exactly one outcome.
                    postResult(result);
                }
            }
        });
        return this;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (isCancelled()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, because cancel may arrive after the post but
                // before it runs.
                if (!isCancelled()) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    private void postResult(final Result result) {
        if (!resultPosted.compareAndSet(false, true)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Decided when the callback runs, so a cancel that comes between the post and the
                // run still yields onCancelled.
                if (isCancelled()) {
                    onCancelled();
                } else {
                    onPostExecute(result);
                }
                status = TaskStatus.FINISHED;
            }
        });
    }
}

/*
 * Runs work in the AsyncTask style on a shared thread pool. executeOnExecutor calls onPreExecute
 * on the caller's thread, then hands the executor a FutureTask that wraps doInBackground. Results
 * and errors come back as Messages to a Handler on the main looper or a given one, which calls
 * onPostExecute, onCancelledWithResult or onError there. Each instance runs once, moving from
 * PENDING to RUNNING to FINISHED, and the worker thread, the future callback and the handler share
 * the cancelled and taskInvoked flags.
 */
package com.belnorex.yyad.utils;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ParallelAsyncTask<Params, Progress, Result> {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * With 8 processors the pool has core = max(2, min(7, 4)) = 4 threads and max = 8 * 2 + 1 =
     * 17; with 2 processors, core = 2 and max = 5.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    private static final int maximumPoolSize = cpuCount * 2 + 1;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "ParalAsyncTask #" + count.getAndIncrement());
        }
    };

    /**
     * Threads beyond the core count start only once this 128-slot queue is full. When the queue is
     * full and the pool is at its maximum, the executor rejects the task.
     */
    private static final BlockingQueue<Runnable> taskQueue =
            new LinkedBlockingQueue<>(128);

    public static final Executor parallelExecutor;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS, taskQueue, threadFactory);
        // Lets idle core threads exit after 30 seconds as well, so the pool can shrink to zero.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        parallelExecutor = threadPoolExecutor;
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

    private volatile Status status = Status.PENDING;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set once the worker starts. finishTask uses it to post a result only for tasks cancelled
     * before they ran, so message 1 is posted once.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final WorkerCallable<Params, Result> worker;
    private final FutureTask<Result> future;

    private final Handler handler;

    private static volatile Executor defaultExecutor = parallelExecutor;

    /**
     * One handler on the main looper, shared by all tasks and created on first use under the class
     * lock.
     */
    private static InternalHandler mainHandler;

    public ParallelAsyncTask() {
        this(null);
    }

    public ParallelAsyncTask(@Nullable Looper looper) {
        // A null looper or the main looper uses the shared main handler. Any other looper gets its
        // own handler, and callbacks then run on that looper's thread.
        if (looper == null || looper == Looper.getMainLooper()) {
            handler = getMainHandler();
        } else {
            handler = new InternalHandler(looper);
        }

        worker = new WorkerCallable<Params, Result>() {
            @Override
            public Result call() throws Exception {
                taskInvoked.set(true);

                Result result = null;
                try {
                    // Lowers the worker thread's priority so UI threads are scheduled first.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    result = doInBackground(params);
                    Binder.flushPendingCommands();
                } catch (Throwable tr) {
                    // A failure marks the task cancelled, so the null result posted in finally
                    // goes to onCancelledWithResult, and done() also posts the exception to
                    // onError.
                    cancelled.set(true);
                    throw tr;
                } finally {
                    // Runs in every case, so once the worker has started the handler always gets
                    // message 1.
                    postResult(result);
                }
                return result;
            }
        };

        future = new FutureTask<Result>(worker) {
            @Override
            @SuppressWarnings("unchecked")
            protected void done() {
                try {
                    // get() rethrows a failure in doInBackground as an ExecutionException, which
                    // the last catch handles.
                    Result r = get();
                    finishTask(r);
                } catch (InterruptedException e) {
                    Log.w("ParalAsyncTask", e);
                } catch (CancellationException e) {
                    // Cancelled futures end up here. If the worker never started, finishTask posts
                    // null so onCancelledWithResult still runs.
                    finishTask(null);
                } catch (Exception e) {
                    postException(e);
                }
            }
        };
    }

    // message 3: deliver an error to onError
    private void postException(Exception e) {
        getHandler().obtainMessage(3, new TaskMessage(this, e)).sendToTarget();
    }

    private void finishTask(Result r) {
        if (!taskInvoked.get()) {
            postResult(r);
        }
    }

    private static Handler getMainHandler() {
        synchronized (ParallelAsyncTask.class) {
            if (mainHandler == null) {
                mainHandler = new InternalHandler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    // message 1: deliver the result to dispatchResult
    private Result postResult(Result result) {
        @SuppressWarnings("unchecked")
        Message message = getHandler().obtainMessage(1,
                new TaskMessage<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    private Handler getHandler() {
        return handler;
    }

    /**
     * Picks the callback from the cancelled flag. status becomes FINISHED only when that callback
     * returns normally; otherwise its exception goes to onError.
     */
    private void dispatchResult(Result result) {
        try {
            if (isCancelled()) {
                onCancelledWithResult(result);
            } else {
                onPostExecute(result);
            }
            status = Status.FINISHED;
        } catch (Exception e) {
            onError(e);
        }

    }

    @MainThread
    protected void onCancelledWithResult(Result result) {
        onCancelled();
    }

    @MainThread
    protected void onCancelled() {

    }

    @MainThread
    protected void onPreExecute() {

    }

    @MainThread
    protected void onPostExecute(Result result) {

    }

    @MainThread

    protected void onError(Throwable e) {

    }


    @WorkerThread
    protected abstract Result doInBackground(Params... params) throws Exception;


    @MainThread
    protected void onProgressUpdate(Progress... values) {
    }


    @MainThread
    public final ParallelAsyncTask<Params, Progress, Result> execute(
            Params... params) {
        return executeOnExecutor(defaultExecutor, params);
    }

    @MainThread
    public final ParallelAsyncTask<Params, Progress, Result> executeOnExecutor(
            Executor exec, Params... params) {
        // RUNNING or FINISHED throws, so a second execute fails whether or not the first run has
        // finished.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }

        status = Status.RUNNING;
        // Runs on the calling thread before the work is queued, so it finishes before
        // doInBackground starts.
        onPreExecute();

        // The params are stored on the worker before the task is submitted, and handing it to the
        // executor makes them visible to the pool thread.
        worker.params = params;
        exec.execute(future);

        return this;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled, so any result posted afterwards goes to
        // onCancelledWithResult.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    private static class InternalHandler extends Handler {
        public InternalHandler(Looper looper) {
            super(looper);
        }

        @Override
        @SuppressWarnings(value = {"unchecked", "raw"})
        public void handleMessage(Message msg) {

            TaskMessage result = (TaskMessage) msg.obj;
            switch (msg.what) {
                case 1:
                    // Results travel as a one-element varargs array, so the value is data[0].
                    result.owner.dispatchResult(result.data[0]);
                    break;
                case 2:
                    result.owner.onProgressUpdate(result.data);
                    break;
                case 3:
                    result.owner.onError(result.error);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Carries the owning task to the handler together with either a data array or an error.
     */
    private static class TaskMessage<Data> {
        TaskMessage(ParallelAsyncTask task, Data... data) {
            this.owner = task;
            this.data = data;
            this.error = null;
        }

        TaskMessage(ParallelAsyncTask task, Throwable e) {
            this.owner = task;
            this.data = null;
            this.error = e;
        }

        final Data[] data;
        final ParallelAsyncTask owner;
        final Throwable error;
    }

    private static abstract class WorkerCallable<Params, Result> implements
            Callable<Result> {
        Params[] params;
    }
}

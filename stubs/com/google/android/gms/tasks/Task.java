// Stand-in for Google Play services' Task (the Tasks API is not served): a result that completes
// once, successfully or with an exception. Listeners run on the main looper after completion, in
// the order they were added.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    Task() {
    }

    synchronized void complete(TResult value, Exception error) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
        exception = error;
        for (Runnable runnable : waiting) {
            post(runnable);
        }
        waiting.clear();
    }

    private synchronized void whenComplete(Runnable runnable) {
        if (complete) {
            post(runnable);
        } else {
            waiting.add(runnable);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            // This wraps the failure in a plain RuntimeException, where Play Games throws
            // RuntimeExecutionException.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /**
     * The activity is ignored, so the listener stays registered. In Play Games it is removed when
     * the activity stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (isSuccessful()) {
                    listener.onSuccess(result);
                }
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (!isSuccessful()) {
                    listener.onFailure(exception);
                }
            }
        });
        return this;
    }

    /** The returned task completes as the task that the continuation makes from this one. */
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            final Continuation<TResult, Task<TContinuationResult>> continuation) {
        final TaskCompletionSource<TContinuationResult> source = new TaskCompletionSource<>();
        whenComplete(new Runnable() {
            @Override
            public void run() {
                try {
                    final Task<TContinuationResult> next = continuation.then(Task.this);
                    next.whenComplete(new Runnable() {
                        @Override
                        public void run() {
                            source.getTask().complete(next.result, next.exception);
                        }
                    });
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}

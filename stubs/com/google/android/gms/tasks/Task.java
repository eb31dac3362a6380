// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks, not served here).
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * The result of an operation that has already finished: either a value or an exception. Each
 * listener of the matching kind gets it posted to the main thread, also when added later.
 */
public class Task<T> {
    private final T result;
    private final Exception exception;

    /**
     * A finished task; a non-null exception means it failed.
     */
    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
        }
        return this;
    }
}

// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks, not served here).
package com.google.android.gms.tasks;

/**
 * Receives the value of a successful Task.
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}

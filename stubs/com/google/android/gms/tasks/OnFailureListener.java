// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks, not served here).
package com.google.android.gms.tasks;

/**
 * Receives the exception of a failed Task.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}

/*
 * Callback that delivers a Bitmap once it has been obtained.
 */
package com.galvivik.tshirt.print.listeners;

import android.graphics.Bitmap;

public interface GetBitmapListener {
    void onBitmapGot(Bitmap bitmap);
}

package com.galvivik.lib;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads a picture into a Bitmap through Picasso.
 */
public class PicassoUtils {

    // Picasso keeps only a weak reference to a Target, so each one is held here until it is done.
    private static final Set<Target> targets = new HashSet<>();

    /**
     * Loads url (any address Picasso takes: http, file://, content://) and hands the bitmap to the
     * listener on the main thread, or null if the load failed.
     */
    public static void setBitmap(String url, final BitmapListener bitmapListener) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.remove(this);
                bitmapListener.onBitmapGot(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                targets.remove(this);
                bitmapListener.onBitmapGot(null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets.add(target);
        Picasso.get().load(url).into(target);
    }

    public interface BitmapListener {
        void onBitmapGot(Bitmap bitmap);
    }
}

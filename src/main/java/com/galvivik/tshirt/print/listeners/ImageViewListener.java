/*
 * Callback fired on a double tap; it carries no arguments.
 */
package com.galvivik.tshirt.print.listeners;

public interface ImageViewListener {
    void onDoubleTap();
}

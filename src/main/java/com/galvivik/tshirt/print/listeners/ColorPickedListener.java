/*
 * Callback that receives the picked color as an int.
 */
package com.galvivik.tshirt.print.listeners;

public interface ColorPickedListener {
    void onColorPicked(int color);
}

/*
 * Callback that receives the Typeface chosen when the font changes.
 */
package com.galvivik.tshirt.print.listeners;

import android.graphics.Typeface;

public interface FontChangedListener {
    void onFontChanged(Typeface typeface);
}

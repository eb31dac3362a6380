/*
 * Holds the settings of one text item and the StickerView that shows it.
 */
package com.galvivik.tshirt.print.model;

import android.graphics.Typeface;

import com.galvivik.tshirt.print.stickerview.view.StickerView;

public class TextAdded {

    public String text;
    public Typeface font;
    public int gravity;
    /**
     * A boxed Float, so the size may be null.
     */
    public Float size;
    public int colorText;
    public int colorStroke;
    /**
     * The constructor leaves this null until it is assigned.
     */
    public StickerView stickerView;

    public TextAdded(String text, Typeface font, int gravity, Float size, int colorText, int colorStroke) {
        this.text = text;
        this.font = font;
        this.gravity = gravity;
        this.size = size;
        this.colorText = colorText;
        this.colorStroke = colorStroke;
    }


}

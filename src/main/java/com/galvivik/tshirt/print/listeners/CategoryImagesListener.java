package com.galvivik.tshirt.print.listeners;

import com.galvivik.tshirt.print.model.Images;

import java.util.List;

/**
 * Receives a list of Images together with the type that was requested; the type is boxed and may
 * be null.
 */
public interface CategoryImagesListener {
    void onImagesGot(List<Images> images, Integer type);
}

package com.galvivik.tshirt.print.listeners;

import com.galvivik.tshirt.print.model.Images;

import java.util.List;

/**
 * Receives a list of Images together with an error code, which is null when the request succeeded.
 */
public interface CategoryImagesListener {
    void onImagesGot(List<Images> images, Integer error);
}

package com.galvivik.tshirt.print.listeners;

import com.galvivik.tshirt.print.model.Category;

import java.util.List;

/**
 * Listener called when the categories are got.
 */
public interface PresetCategoriesListener {

    /**
     * The categories are got.
     *
     * @param categories The categories got.
     * @param error      Error code, or null when the categories were got.
     */
    void onCategoriesGot(List<Category> categories, Integer error);
}

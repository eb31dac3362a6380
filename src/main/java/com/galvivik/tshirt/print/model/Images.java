/*
 * Data holder for one image record, filled by Firebase DataSnapshot.getValue through the
 * no-argument constructor and public fields.
 */
package com.galvivik.tshirt.print.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Stored keys with no matching field are ignored, so the read does not fail on them.
 */
@IgnoreExtraProperties
public class Images {
    public String category;
    public String urlImage;
    public String nameImage;
    public boolean thumbnail;
    public String type;

    public Images() {
        // Default Constructor, this is required for calls to DataSnapshot.getValue(Images.class).
    }

    public Images(String category, String urlImage, String nameImage, boolean thumbnail, String type) {
        this.category = category;
        this.urlImage = urlImage;
        this.nameImage = nameImage;
        this.thumbnail = thumbnail;
        this.type = type;
    }
}

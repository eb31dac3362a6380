package com.galvivik.tshirt.print.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Categories of the Gallery class to assign some Category.
 */
@IgnoreExtraProperties
public class Category {
    /**
     * The public field names are the database keys, so renaming a field changes the key it reads
     * and writes. Unknown keys are ignored on read.
     */
    public String urlImage; // URL of the image to put in this Category.
    public String name; // Name assigned to the Category.
    public String nameImage; // Name given to the Image.
    public HashMap<String, String> namePackages; // Map of names.
    public int count; // The quantity of Images in the category.
    public boolean background; // Is a background Category.
    public boolean foreground; // Is a foreground category.

    /**
     * Default Constructor.
     * Required for use of DataSnapshot.getValue(Category.class);
     */
    public Category() {
        // Default Constructor, this is required for calls to DataSnapshot.getValue(Category.class).
    }

    /**
     * Constructor with all the fields.
     *
     * @param background   Is a background Category (true) or not (false).
     * @param count        The quantity of Images in the category.
     * @param foreground   Is a foreground Category (true) or not (false).
     * @param urlImage     URL of the image to put in this Category.
     * @param name         Name assigned to the Category.
     * @param nameImage    Name given to the Image.
     * @param namePackages Map of names.
     */
    public Category(boolean background, int count, boolean foreground,
                          String urlImage, String name, String nameImage,
                          HashMap<String, String> namePackages) {
        this.background = background;
        this.count = count;
        this.foreground = foreground;
        this.urlImage = urlImage;
        this.name = name;
        this.nameImage = nameImage;
        this.namePackages = namePackages;
    }

    /**
     * Convert the fields to a Map.
     *
     * @return Object of type Map<String, Object> with all the fields.
     */
    @Exclude
    public Map<String, Object> toMap() {
        // Keys must match the field names so a map written here reads back into the same fields.
        // count is boxed to Integer.
        HashMap<String, Object> result = new HashMap<>();
        result.put("background", background);
        result.put("count", count);
        result.put("foreground", foreground);
        result.put("urlImage", urlImage);
        result.put("name", name);
        result.put("nameImage", nameImage);
        result.put("namePackages", namePackages);
        return result;
    }
}

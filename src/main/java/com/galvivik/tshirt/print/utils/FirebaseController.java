package com.galvivik.tshirt.print.utils;

import android.app.Activity;
import android.util.Log;

import com.galvivik.tshirt.print.listeners.CategoryImagesListener;
import com.galvivik.tshirt.print.listeners.PresetCategoriesListener;
import com.galvivik.tshirt.print.model.Category;
import com.galvivik.tshirt.print.model.Images;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the preset categories and images from the database and their pictures from storage.
 * Results reach the listeners on the main thread; a failure hands on null and an error code.
 */
public class FirebaseController {

    // A download of the category thumbnails archive is running.
    public static boolean downloadingImageCategories = false;
    // A download of a page archive is running.
    public static boolean downloadingPage = false;

    // Error code when a record is missing or its file cannot be had from storage.
    private static final int ERROR_NOT_FOUND = -1;
    private static final long MAX_ZIP_BYTES = 10 * 1024 * 1024;
    private static final String TAG = "FirebaseController";

    public interface DownloadCompletedListener {
        void onDownloadCompletedGot();
    }

    /**
     * Categories flagged for the type ("background" or "foreground"), in key order.
     */
    public static void getPresetCategories(Activity activity, final String type, final PresetCategoriesListener l) {
        FirebaseDatabase.getInstance().getReference("categories").orderByKey()
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        List<Category> categories = new ArrayList<>();
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            Category category = child.getValue(Category.class);
                            if ("background".equals(type) && category.background || "foreground".equals(type) && category.foreground) {
                                categories.add(category);
                            }
                        }
                        l.onCategoriesGot(categories, null);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        l.onCategoriesGot(null, databaseError.getCode());
                    }
                });
    }

    /**
     * Thumbnail records of the category and type, in key order.
     */
    public static void getCategoryImages(Activity activity, final String type, Category category, final CategoryImagesListener l) {
        FirebaseDatabase.getInstance().getReference("images").orderByChild("category").equalTo(category.name)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        List<Images> list = new ArrayList<>();
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            Images images = child.getValue(Images.class);
                            if (images.thumbnail && type.equals(images.type)) {
                                list.add(images);
                            }
                        }
                        l.onImagesGot(list, null);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        l.onImagesGot(null, databaseError.getCode());
                    }
                });
    }

    /**
     * The full-size record of the thumbnail's category and name, with urlImage turned from a
     * storage path into a download URL.
     */
    public static void getImage(Activity activity, final Images thumbnail, final CategoryImagesListener l) {
        FirebaseDatabase.getInstance().getReference("images").orderByChild("category").equalTo(thumbnail.category)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            final Images images = child.getValue(Images.class);
                            if (!images.thumbnail && thumbnail.nameImage.equals(images.nameImage)) {
                                FirebaseStorage.getInstance().getReference().child(images.urlImage).getDownloadUrl()
                                        .addOnSuccessListener(uri -> {
                                            images.urlImage = uri.toString();
                                            l.onImagesGot(Collections.singletonList(images), null);
                                        })
                                        .addOnFailureListener(e -> {
                                            Log.e(TAG, "getImage", e);
                                            l.onImagesGot(null, ERROR_NOT_FOUND);
                                        });
                                return;
                            }
                        }
                        l.onImagesGot(null, ERROR_NOT_FOUND);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        l.onImagesGot(null, databaseError.getCode());
                    }
                });
    }

    /**
     * Downloads the category's thumbnails archive (its urlImage) and unzips it into the cache
     * folder, where "<category name>.png" then is.
     */
    public static void getCategoryZip(Activity activity, Category category, DownloadCompletedListener l) {
        downloadingImageCategories = true;
        downloadZip(activity, category.urlImage, () -> downloadingImageCategories = false, l);
    }

    /**
     * Downloads the page archive "<name>.zip" and unzips it into the cache folder, where the
     * "<nameImage>.png" thumbnails of the page then are.
     */
    public static void getPageZip(Activity activity, String name, DownloadCompletedListener l) {
        downloadingPage = true;
        downloadZip(activity, name + ".zip", () -> downloadingPage = false, l);
    }

    /**
     * Unzips the storage file into the cache folder. done runs either way (it clears the
     * download flag); l only on success, because callers redraw and a redraw with the file still
     * missing would start the download again.
     */
    private static void downloadZip(final Activity activity, final String path, final Runnable done, final DownloadCompletedListener l) {
        FirebaseStorage.getInstance().getReference().child(path).getBytes(MAX_ZIP_BYTES)
                .addOnSuccessListener(bytes -> {
                    try {
                        Utils.unzip(bytes, activity.getCacheDir().getPath());
                        done.run();
                        l.onDownloadCompletedGot();
                    } catch (IOException e) {
                        Log.e(TAG, "unzip " + path, e);
                        done.run();
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "download " + path, e);
                    done.run();
                });
    }
}

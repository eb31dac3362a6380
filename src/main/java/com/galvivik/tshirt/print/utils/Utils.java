/*
 * Static helpers shared by the app's screens. They decode picked images at a size close to the
 * screen and save or cache bitmaps as image files. They upload a design with order options as a
 * multipart form, show a common error dialog and swap in the main menu fragment. They also pick a
 * currency code from the device locale and zip or unzip files. The upload path writes the bitmap
 * to app-private storage on one worker thread, then switches to the UI thread to start the network
 * call on a second worker thread; threads that report a result post it through
 * Activity.runOnUiThread, so listeners and toasts run on the main thread. The only field is a
 * constant, so no state is shared between calls.
 */
package com.galvivik.tshirt.print.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvivik.lib.MultipartUtility;
import com.galvivik.tshirt.print.R;
import com.galvivik.tshirt.print.dialogs.GenericDialog;
import com.galvivik.tshirt.print.fragments.MenuFragment;
import com.galvivik.tshirt.print.listeners.GenericDialogListener;
import com.galvivik.tshirt.print.listeners.UploadRapanuiListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Various static utility methods
 *
 */
public class Utils {

    public static final boolean AMAZON_MODE_ON = false;

    /**
     * Load image from external User storage and scale to avoid exceed app memory
     *
     * @param selectedImage image URI
     * @param activity reference
     * @return image bitmap
     */
    public static Bitmap decodeUri(Uri selectedImage, Activity activity) {
        Bitmap bitmap = null;
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the image's dimensions are read in this first pass, so no pixel memory is
        // allocated; the stream is opened a second time below because this one has been consumed.
        o.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(in, null, o);
        } catch (IOException ignored) {}

        // Get screen size
        int width_tmp, width, height;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The Point-based getSize is tried first; on a platform where that method is missing, the
        // older getWidth and getHeight calls give the same screen size.
        try {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } catch (java.lang.NoSuchMethodError ignored) { // Older device
            width = display.getWidth();
            height = display.getHeight();
        }

        width_tmp = o.outWidth;
        int height_tmp = o.outHeight;
        int scale = 1;

        // The scale doubles while both halved sides stay at least as large as the screen, so the
        // decoded image is never smaller than the screen in either dimension. Example with an
        // 8000x6000 image on a 1080x1920 screen: 4000 and 3000 both pass, so the image halves and
        // scale becomes 2; then 2000 passes but 1500 is below 1920, so the loop stops at scale 2.
        // Zero or negative bounds stop the loop at once with scale 1.
        while (true) {
            if (width_tmp / 2 < width || height_tmp / 2 < height) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // inSampleSize is a power of two here, so each side is decoded at 1/scale of its size;
        // bitmap stays null if the second open or the decode fails.
        o2.inSampleSize = scale;
        try (InputStream in = activity.getContentResolver().openInputStream(selectedImage)) {
            bitmap = BitmapFactory.decodeStream(in, null, o2);
        } catch (IOException ignored) {}
        return bitmap;
    }

    /**
     * Show the default error
     *
     * @param context reference
     * @param fragmentManager reference to relaunch fragment
     */
    public static void showErrorDialog(Context context, FragmentManager fragmentManager) {
        try {
            GenericDialog genericDialog = new GenericDialog();
            // The dialog gets the shared error text and an OK label, with no cancel label and no
            // listener; an IllegalStateException while building or showing it is swallowed, so
            // nothing appears in that case.
            genericDialog.setData(context.getResources().getString(R.string.rapanui_error1), context.getResources().getString(R.string.ok), null, null);
            genericDialog.show(fragmentManager, "genericDialog");
        } catch (IllegalStateException ignored) {}
    }

    /**
     * Scale a Bitmap to fit the screen
     *
     * @param activity reference
     * @param bitmap bitmap to scale
     * @return scaled bitmap
     */
    public static Bitmap scaleToScreen(Activity activity, Bitmap bitmap) {
        Bitmap newBitmap = null;
        if (bitmap != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The width becomes the screen width and the height keeps the aspect ratio through
            // integer arithmetic, multiplied before dividing. Example: a 500x1000 bitmap on a
            // 1080-wide screen gives 1080 * 1000 / 500 = 2160, so the result is 1080x2160. A null
            // bitmap returns null.
            newBitmap = Bitmap.createScaledBitmap(bitmap, size.x, size.x * bitmap.getHeight() / bitmap.getWidth(), false);
        }
        return newBitmap;
    }

    /**
     * Set the Main Menu fragment
     *
     * @param fragmentManager reference to show fragment
     */
    public static void setMenuFragment(FragmentManager fragmentManager) {
        // Pending commits are run first so that findFragmentByTag can see a MenuFragment added by
        // an earlier commit that has not executed yet.
        fragmentManager.executePendingTransactions();
        Fragment fragment = fragmentManager.findFragmentByTag("MenuFragment");
        // Both branches replace whatever is in content_frame and push a back stack entry named
        // MenuFragment, so each call adds one entry; the only difference is that an instance
        // already found by tag is reused instead of a new one being created.
        if (fragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragment = new MenuFragment();
            fragmentTransaction.replace(R.id.content_frame, fragment, "MenuFragment");
            fragmentTransaction.addToBackStack("MenuFragment");
            fragmentTransaction.commit();
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment, "MenuFragment");
            fragmentTransaction.addToBackStack("MenuFragment");
            fragmentTransaction.commit();
        }
    }

    /**
     * Update gallery with the new image
     *
     * @param activity reference to relauch
     * @param file called file
     */
    private static void sendBroadcastGalleryUpdated(final Activity activity, final File file) {
        // From KitKat on, only the saved file's path is scanned. Older versions broadcast
        // ACTION_MEDIA_MOUNTED for the whole external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } else {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Save a Bitmap to external User folder
     *
     * @param activity reference to relaunch
     * @param savedBitmap bitmap to save
     */
    public static void savePoster(final Activity activity, final Bitmap savedBitmap) {
        Thread thread = new Thread() {
            public void run() {
                // Posters go under the public Downloads directory, in a folder named after the
                // app, which is created if it is absent or is not a directory.
                final File rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + activity.getString(R.string.app_name));
                if (!rootDir.exists() || !rootDir.isDirectory()) {
                    rootDir.mkdirs();
                }
                // Name format is the app name, a space, the current millisecond clock and .png, so
                // saves made in different milliseconds get distinct names.
                final File file = new File(rootDir, activity.getString(R.string.app_name) + " " + System.currentTimeMillis() + ".png");
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // written becomes true only when compress reports success and the stream has been
                // flushed and closed without an exception; any failure leaves it false, and the UI
                // thread then shows the error dialog.
                boolean written = false;
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    boolean compressed = savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    written = compressed;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final boolean saved = written;
                // The gallery scan and toast, or the error when the file was not written, are
                // posted back to the UI thread, since Toast needs a thread with a looper.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!saved) {
                            showError(activity);
                            return;
                        }
                        sendBroadcastGalleryUpdated(activity, file);
                        Toast.makeText(activity, R.string.tshirt_saved, Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Calls the specified URL for order the uploaded poster
     *
     * @param activity reference to relaunch
     * @param colour selected
     * @param item item code
     * @param currency_code currency code
     * @param savedBitmap bitmap to upload
     */
    public static void loadToRapanui(final Activity activity, final String colour, final String item,
                                     final String currency_code, final Bitmap savedBitmap,
                                     final UploadRapanuiListener uploadRapanuiListener) {
        Thread t = new Thread() {
            public void run() {
                try {
                    final File rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + activity.getString(R.string.app_name));
                    if (!rootDir.exists() || !rootDir.isDirectory()) {
                        rootDir.mkdirs();
                    }
                    // The file sent for upload lives in app-private files storage, named with the
                    // app name, a space, the millisecond clock and .png.
                    final File file = new File(activity.getFilesDir(), activity.getString(R.string.app_name) + " " + System.currentTimeMillis() + ".png");

                    // saveToFolder compresses the bitmap into a private file and recycles it, so
                    // the caller must not draw the bitmap after this call; the returned name is
                    // then read back and copied in 1 KB chunks into the .png file.
                    String fileName = saveToFolder(activity, savedBitmap);
                    FileInputStream is = activity.openFileInput(fileName);
                    OutputStream outStream = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = is.read(buffer)) != - 1) {
                        outStream.write(buffer, 0, length);
                    }
                    is.close();
                    outStream.close();

                    // The gallery scan and the upload start are posted to the UI thread;
                    // uploadImage then starts its own worker thread, so the network call does not
                    // block the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendBroadcastGalleryUpdated(activity, file);
                            // The anonymous listener forwards both callbacks unchanged to the
                            // caller's listener.
                            uploadImage(activity, file, colour, item, currency_code, new UploadRapanuiListener() {
                                @Override
                                public void onUploaded(String url) {
                                    uploadRapanuiListener.onUploaded(url);
                                }

                                @Override
                                public void onProgress(int percent) {
                                    uploadRapanuiListener.onProgress(percent);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // Any exception while saving or copying ends here, and the listener receives
                    // null, the same failure signal that uploadImage uses.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("loadToRapanui", e.getCause() + e.getMessage());
                            uploadRapanuiListener.onUploaded(null);
                        }
                    });
                }
            }
        };
        t.start();
    }

    /**
     * Upload the file to Rapanui server with the selected options
     *
     * @param activity reference to relaunch
     * @param fileToUpload image to upload
     * @param colour selected
     * @param item item code
     * @param currency_code currency code
     * @param uploadRapanuiListener handling methods
     */
    private static void uploadImage(final Activity activity, final File fileToUpload, final String colour, final String item,
                                    final String currency_code,
                                    final UploadRapanuiListener uploadRapanuiListener) {
        // The multipart request runs on its own thread because Android does not allow network
        // calls on the main thread.
        Thread s = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final String charset = "UTF-8";
                    final String requestURL = "https://teemill.com/api-access-point";
                    MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                    // The form carries four text fields, an api_key read from a string resource
                    // plus the colour, item code and currency code passed in. The PNG is sent as
                    // the image part.
                    multipart.addFormField("api_key", activity.getString(R.string.rapanui_id));
                    multipart.addFormField("colour", colour);
                    multipart.addFormField("item_code", item);
                    multipart.addFormField("currency_code", currency_code);
                    multipart.addFilePart("image", fileToUpload);

                    // finish completes the request and returns the server's response text, which
                    // is passed unchanged to onUploaded on the UI thread; any exception in
                    // building or sending the request makes onUploaded receive null instead.
                    final String response = multipart.finish();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadRapanuiListener.onUploaded(response);
                        }
                    });
                } catch (Exception ex) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadRapanuiListener.onUploaded(null);
                        }
                    });
                }
            }
        });
        s.start();
    }

    /**
     * Save a Bitmap file to internal app folder
     *
     * @param context reference
     * @param bitmapImage bitmap to save
     * @return image name
     */
    private static String saveToFolder(Activity context, Bitmap bitmapImage) {
        try {
            // The name is the app name followed directly by the millisecond clock, with no space
            // or extension; MODE_PRIVATE overwrites a file of the same name.
            String fileName = context.getString(R.string.app_name) + System.currentTimeMillis();
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The bitmap is recycled once written, so its pixel memory is released before the copy
            // and upload start.
            bitmapImage.recycle();
            return fileName;
        } catch (Exception e) {
            // Any failure while opening, writing or closing returns null in place of a file name.
            return null;
        }
    }

    /**
     * Show default error when upload fails
     *
     * @param activity reference
     */
    public static void showError(Activity activity) {
        final GenericDialog genericDialog;
        try {
            genericDialog = new GenericDialog();
            // The OK button dismisses the dialog through the captured reference, which is assigned
            // before any click can happen; cancel does nothing.
            genericDialog.setData(activity.getString(R.string.rapanui_error1), activity.getString(R.string.ok), null, new GenericDialogListener() {
                @Override
                public void onClickGenDialogBtnOk() {
                    genericDialog.dismiss();
                }

                @Override
                public void onClickGenDialogBtnCancel() {
                }
            });
            // The activity must be a FragmentActivity; any other type throws a ClassCastException
            // here, which is not caught.
            genericDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "GenericDialog");
        } catch (IllegalStateException ignored) {}
    }

    /**
     * Return the coin code by actual country code
     *
     * @return coin code
     */
    public static String getCoin() {
        // The country part of the default locale is lowercased and matched. For example, de_DE
        // gives "de" and so EUR, en_GB gives GBP, and a country not listed, such as "jp", falls
        // back to USD.
        String country = Locale.getDefault().getCountry().toLowerCase();
        String coin;
        switch (country) {
            case "gb":
                coin = "GBP";
                break;
            case "ru":
                coin = "RUB";
                break;
            case "us":
                coin = "USD";
                break;
            case "at":
            case "be":
            case "cy":
            case "de":
            case "ee":
            case "es":
            case "fi":
            case "fr":
            case "gr":
            case "ie":
            case "it":
            case "lt":
            case "lu":
            case "lv":
            case "mc":
            case "mt":
            case "nl":
            case "pt":
            case "si":
            case "sk":
            case "sm":
                coin = "EUR";
                break;
            default:
                coin = "USD";
                break;
        }
        return coin;
    }

    /**
     * Set all characters to upper in a {@link TextView}
     *
     * @param textView to change
     */
    public static void toUpperCase(TextView textView) {
        if (textView != null) {
            // Uppercasing uses the default locale, so results follow local rules; under a Turkish
            // locale, for example, "i" becomes a dotted capital I. A null view is ignored.
            textView.setText(textView.getText().toString().toUpperCase(Locale.getDefault()));
        }
    }

    /*
    Zip a set of files and returns the zip File
     */
    public static File zip(final Context context, final String[] files) throws IOException {
        // The archive is always written to zip_categories.zip in the private imageDir directory,
        // which getDir creates if needed, so each call overwrites the previous archive.
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File zipFile = new File(directory, "zip_categories.zip");
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            byte[] data = new byte[8192];
            // Null paths in the array are skipped; every other path must name a readable file, or
            // the FileNotFoundException is passed to the caller.
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    FileInputStream fi = new FileInputStream(files[i]);
                    BufferedInputStream origin = new BufferedInputStream(fi, 8192);
                    try {
                        ZipEntry entry;
                        // Each entry keeps only the part after the last slash, so
                        // "/data/x/cat1.png" is stored as "cat1.png"; two paths with the same
                        // final name make putNextEntry throw a ZipException.
                        entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                        out.putNextEntry(entry);
                        int count;
                        while ((count = origin.read(data, 0, 8192)) != -1) {
                            out.write(data, 0, count);
                        }
                    } finally {
                        origin.close();
                    }
                }
            }
        } finally {
            // The zip stream is closed even when an entry fails, and the exception then reaches
            // the caller.
            out.close();
        }
        return zipFile;
    }

    /**
     * Decompress a zipped folder, logging any error
     *
     * @param _zipFile origin
     * @param _targetLocation destination
     */
    public static void unzip(String _zipFile, String _targetLocation) throws IOException {
        BufferedOutputStream dest;
        ZipInputStream zipIS;
        // create target location folder if not exist
        try {
            // A trailing slash is added because entry names are joined to the target by plain
            // string concatenation.
            if (!_targetLocation.endsWith("/")) {
                _targetLocation = _targetLocation + "/";
            }
            dirChecker(_targetLocation);
            // If the folder cannot be prepared or the archive cannot be opened, the error is
            // logged and the method returns without extracting anything.
            zipIS = new ZipInputStream(new BufferedInputStream(new FileInputStream(_zipFile), 8192));
        } catch (Exception e) {
            Log.e("Unzip exception", "Unzip exception", e);
            return;
        }
        try {
            try {
                // The separator is added so that a sibling folder whose name starts with the
                // target's name does not pass the prefix check. Example: with target /data/t/, an
                // entry "../x" resolves to /data/x and is skipped, and /data/tother/a fails
                // because it does not start with /data/t/.
                String targetPath = new File(_targetLocation).getCanonicalPath() + File.separator;
                ZipEntry ze;
                int count;
                byte[] buffer = new byte[8192];
                while ((ze = zipIS.getNextEntry()) != null) {
                    File file = new File(_targetLocation + ze.getName());
                    // skip entries that would end up outside the target folder
                    if (!file.getCanonicalPath().startsWith(targetPath)) {
                        continue;
                    }
                    // create dir if required while unzipping
                    if (ze.isDirectory()) {
                        // Directory entries only create folders; no file is written for them.
                        dirChecker(_targetLocation + ze.getName());
                    } else {
                        // Parent folders are created here because an archive can list a file
                        // before its directory entry, or may have no directory entries at all.
                        File parentFile = file.getParentFile();
                        if (parentFile != null && !parentFile.isDirectory()) {
                            parentFile.mkdirs();
                        }
                        // Existing files are overwritten, not appended to.
                        FileOutputStream fout = new FileOutputStream(file, false);
                        dest = new BufferedOutputStream(fout, 8192);
                        try {
                            // ZipInputStream.read returns -1 at the end of the current entry, not
                            // the whole archive, so this loop copies exactly one entry.
                            while ((count = zipIS.read(buffer, 0, 8192)) != -1) {
                                dest.write(buffer, 0, count);
                            }
                            zipIS.closeEntry();
                        } finally {
                            dest.flush();
                            dest.close();
                        }
                    }
                }
            } finally {
                zipIS.close();
            }
        } catch (Exception e) {
            // Any Exception during extraction is only logged; files already written stay in place,
            // and the caller gets no sign of failure.
            Log.e("Unzip exception", "Unzip exception", e);
        }
    }

    /**
     * Extracts the same way as the path-based unzip, but reads the archive from an in-memory byte
     * array. A null array fails while the stream is set up, and that failure is only logged.
     */
    public static void unzip(byte[] _zipFile, String _targetLocation) throws IOException {
        BufferedOutputStream dest;
        ZipInputStream zis;
        // create target location folder if not exist
        try {
            if (!_targetLocation.endsWith("/")) {
                _targetLocation = _targetLocation + "/";
            }
            dirChecker(_targetLocation);
            zis = new ZipInputStream(new ByteArrayInputStream(_zipFile));
        } catch (Exception e) {
            Log.e("Unzip exception", "Unzip exception", e);
            return;
        }
        try {
            try {
                // The same canonical-prefix check as the path-based unzip keeps every written file
                // inside the target folder.
                String targetPath = new File(_targetLocation).getCanonicalPath() + File.separator;
                ZipEntry ze;
                int count;
                byte[] buffer = new byte[8192];
                while ((ze = zis.getNextEntry()) != null) {
                    File file = new File(_targetLocation + ze.getName());
                    // skip entries that would end up outside the target folder
                    if (!file.getCanonicalPath().startsWith(targetPath)) {
                        continue;
                    }
                    // create dir if required while unzipping
                    if (ze.isDirectory()) {
                        dirChecker(_targetLocation + ze.getName());
                    } else {
                        File parentFile = file.getParentFile();
                        if (parentFile != null && !parentFile.isDirectory()) {
                            parentFile.mkdirs();
                        }
                        FileOutputStream fout = new FileOutputStream(file, false);
                        dest = new BufferedOutputStream(fout, 8192);
                        try {
                            while ((count = zis.read(buffer, 0, 8192)) != -1) {
                                dest.write(buffer, 0, count);
                            }
                            // closeEntry runs only after the entry has been copied in full; the
                            // output is flushed and closed even if the copy throws.
                            zis.closeEntry();
                        } finally {
                            dest.flush();
                            dest.close();
                        }
                    }
                }
            } finally {
                zis.close();
            }
        } catch (Exception e) {
            Log.e("Unzip exception", "Unzip exception", e);
        }
    }

    /**
     * Create the app dir
     *
     * @param dir dir to create
     */
    private static void dirChecker(String dir) {
        File f = new File(dir);
        if (!f.isDirectory()) {
            // The result of mkdirs is not checked; if creation fails, the failure only shows up
            // later when a file inside the folder cannot be opened.
            f.mkdirs();
        }
    }

    /**
     * Save a {@link Bitmap} to internal app storage
     *
     * @param context reference
     * @param bitmap to save
     * @param filename name to save
     */
    public static void saveImageToCache(final Context context, final Bitmap bitmap, final String filename, final int type) {
        // The write runs on a background thread, so the method returns before the file is
        // complete, and errors are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                // A type of 1 selects JPEG, and any other value selects PNG; both use quality 100.
                Bitmap.CompressFormat format = type == 1 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
                try {
                    // The file name is used exactly as given, with no extension added.
                    File file = new File(context.getCacheDir(), filename);
                    out = new FileOutputStream(file);
                    bitmap.compress(format, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Check whether a {@link File} has been downloaded
     *
     * @param context reference
     * @param filename name to check
     * @return true if exists, false otherwhise
     */
    public static boolean isFileDownloaded(Context context, String filename) {
        // ".png" is appended to the name, so a file saved through saveImageToCache as "cat1.png"
        // is found by passing "cat1" here.
        return new File(context.getCacheDir(), filename + ".png").exists();
    }
}

/*
 * Exercises Utils under Robolectric: a zip round trip unpacked from both a path and a byte array,
 * unzip dropping entries that would land outside the target folder, a cached bitmap being reported
 * as downloaded, and the currency picked from the default locale. Tests use the Robolectric
 * application for cache folders. The default locale is kept before each test and restored after
 * it, so the locale changes in coinFollowsTheCountry do not reach other tests.
 */
package com.galvivik.tshirt.print.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Job 22, the file helpers, and the currency rule of the shop upload.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test, so this holds the default in force before that test's
     * body runs.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void zipAndBothUnzipsRoundTrip() throws Exception {
        File source = Files.createTempDirectory("src").toFile();
        // A null path sits between the two real files; the later listing of exactly two names
        // shows that it adds no entry.
        File zip = Utils.zip(app, new String[]{write(source, "Colors.png", "colors").getPath(), null,
                write(source, "Shapes.png", "shapes").getPath()});

        File fromFile = new File(app.getCacheDir(), "fromFile");
        Utils.unzip(zip.getPath(), fromFile.getPath());
        assertEquals("colors", read(new File(fromFile, "Colors.png")));
        assertEquals("shapes", read(new File(fromFile, "Shapes.png")));

        File fromBytes = new File(app.getCacheDir(), "fromBytes");
        Utils.unzip(Files.readAllBytes(zip.toPath()), fromBytes.getPath());
        // Both files appear at the top of the target, so entries carry only the file name and not
        // the temporary source folder.
        assertArrayEquals(new String[]{"Colors.png", "Shapes.png"}, sortedNames(fromBytes));
    }

    private static String[] sortedNames(File dir) {
        String[] names = dir.list();
        java.util.Arrays.sort(names);
        return names;
    }

    @Test
    public void unzipSkipsEntriesOutsideTheTarget() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // With the target at base/target, "../outside.png" would resolve to base/outside.png;
            // "dir/inside.png" also needs its subfolder created.
            for (String name : new String[]{"../outside.png", "dir/inside.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        File base = Files.createTempDirectory("base").toFile();
        File target = new File(base, "target");
        Utils.unzip(bytes.toByteArray(), target.getPath());
        assertEquals("dir/inside.png", read(new File(target, "dir/inside.png")));
        assertFalse(new File(base, "outside.png").exists());

        // The file is created empty and then overwritten with the archive, so the path-based unzip
        // meets the same two entries.
        File zip = write(base, "evil.zip", "");
        Files.write(zip.toPath(), bytes.toByteArray());
        File target2 = new File(base, "target2");
        Utils.unzip(zip.getPath(), target2.getPath());
        assertTrue(new File(target2, "dir/inside.png").exists());
        assertFalse(new File(base, "outside.png").exists());
    }

    @Test
    public void savedCacheImageCountsAsDownloaded() throws Exception {
        assertFalse(Utils.isFileDownloaded(app, "Stars_1"));
        // The image is saved as "Stars_1.png", but the check asks for "Stars_1" without the
        // extension.
        Utils.saveImageToCache(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "Stars_1.png", 2);
        // Polls up to 200 times, 10 ms apart (about 2 s), in case the save finishes after the call
        // returns.
        for (int i = 0; i < 200 && !Utils.isFileDownloaded(app, "Stars_1"); i++) {
            Thread.sleep(10);
        }
        assertTrue(Utils.isFileDownloaded(app, "Stars_1"));
    }

    @Test
    public void coinFollowsTheCountry() {
        // Each row is language, country and expected coin; Japan and an empty country both expect
        // USD.
        String[][] cases = {{"en", "GB", "GBP"}, {"ru", "RU", "RUB"}, {"en", "US", "USD"}, {"de", "DE", "EUR"},
                {"sk", "SK", "EUR"}, {"ja", "JP", "USD"}, {"en", "", "USD"}};
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0], c[1]));
            assertEquals(c[1], c[2], Utils.getCoin());
        }
    }
}

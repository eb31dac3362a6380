// Stand-in for Firebase Storage (not served here): serves the files of a local folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A path in the storage folder. Each operation reads the file at once and returns a finished Task
 * that fails when the file is missing or unreadable.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * The file's content; fails when it is longer than maxBytes.
     */
    public Task<byte[]> getBytes(long maxBytes) {
        File file = getFile();
        try {
            if (file.length() > maxBytes) {
                throw new IOException(path + " is larger than " + maxBytes + " bytes");
            }
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * A file: URI of the file.
     */
    public Task<Uri> getDownloadUrl() {
        File file = getFile();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("No object at " + path));
        }
        return Tasks.forResult(Uri.fromFile(file.getAbsoluteFile()));
    }

    private File getFile() {
        return new File(System.getProperty("firebase.storage.dir", "stubs/data/storage"), path);
    }
}

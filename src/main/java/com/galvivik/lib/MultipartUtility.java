package com.galvivik.lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Posts a multipart/form-data request: open it, add the fields and files, then finish() to read
 * the answer. Blocking, so use it off the main thread.
 */
public class MultipartUtility {

    private static final String LINE_END = "\r\n";
    private final String boundary;
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream out;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The current time keeps the boundary unlikely to occur inside a part.
        boundary = "----MultipartBoundary" + System.currentTimeMillis();
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        out = connection.getOutputStream();
    }

    /**
     * Adds a text field.
     */
    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END
                + "Content-Type: text/plain; charset=" + charset + LINE_END
                + LINE_END + value + LINE_END);
    }

    /**
     * Adds a file as it is on disk, with a content type guessed from its name.
     */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        String type = URLConnection.guessContentTypeFromName(fileName);
        write("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_END
                + "Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_END
                + "Content-Transfer-Encoding: binary" + LINE_END + LINE_END);
        try (InputStream in = new FileInputStream(uploadFile)) {
            copy(in, out);
        }
        write(LINE_END);
    }

    /**
     * Closes the request and returns the response body.
     *
     * @throws IOException on a network error or a status other than 2xx
     */
    public String finish() throws IOException {
        write("--" + boundary + "--" + LINE_END);
        out.close();
        try {
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("Server returned status " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                copy(in, body);
            }
            return body.toString(charset);
        } finally {
            connection.disconnect();
        }
    }

    // Text parts go out in the request's charset.
    private void write(String text) throws IOException {
        out.write(text.getBytes(charset));
    }

    private static void copy(InputStream in, OutputStream to) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            to.write(buffer, 0, read);
        }
    }
}

/*
 * Tests MultipartUtility against an HTTP server on the loopback address, and the upload path in
 * Utils.loadToRapanui when no design is given. startServer binds to port 0 so the system picks a
 * free port. Its handler echoes the request's Content-Type header followed by the raw body, so the
 * string finish returns shows exactly what was posted. The server is kept in a field so the @After
 * method stops it after each test, pass or fail.
 */
package com.galvivik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galvivik.tshirt.print.listeners.UploadRapanuiListener;
import com.galvivik.tshirt.print.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Job 21: the upload posts a multipart form to the shop (here a server on this machine) and
 * hands back its answer; a failure hands on null.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Set by startServer; stays null in a test that starts none, which stopServer checks for.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 closes at once without waiting for open exchanges, freeing the port.
            server.stop(0);
        }
    }

    private String startServer(int status) throws IOException {
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The echo begins with the Content-Type header, so the multipart boundary is the first
            // thing in the answer.
            String answer = exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(body, StandardCharsets.UTF_8);
            // A response length of 0 selects chunked transfer, so the body size need not be known
            // before writing.
            exchange.sendResponseHeaders(status, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        // The "/" context matches every path, so the path only needs to look like the real one.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api-access-point";
    }

    @Test
    public void postsTheFieldsAndTheImageAndReturnsTheAnswer() throws Exception {
        File image = File.createTempFile("design", ".png");
        // Four bytes are enough: the test only looks for "PNG" in the echoed body.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        MultipartUtility multipart = new MultipartUtility(startServer(200), "UTF-8");
        multipart.addFormField("api_key", "key");
        // The body check below expects this to be "USD".
        multipart.addFormField("currency_code", Utils.getCoin());
        multipart.addFilePart("image", image);
        String answer = multipart.finish();

        assertTrue(answer, answer.startsWith("multipart/form-data; boundary="));
        // A field's value sits between the blank line ending its headers and the next boundary,
        // which starts with "--".
        assertTrue(answer, answer.contains("name=\"api_key\"") && answer.contains("\r\n\r\nkey\r\n--"));
        assertTrue(answer, answer.contains("\r\n\r\nUSD\r\n--"));
        assertTrue(answer, answer.contains("name=\"image\"; filename=\"" + image.getName() + "\""));
        assertTrue(answer, answer.contains("Content-Type: image/png"));
        assertTrue(answer, answer.contains("PNG"));
    }

    @Test
    public void anErrorStatusOrAFailedSaveGivesTheErrorPath() throws Exception {
        // This server answers 500 to every request.
        MultipartUtility multipart = new MultipartUtility(startServer(500), "UTF-8");
        multipart.addFormField("colour", "White");
        try {
            multipart.finish();
            fail("an error status must throw");
        } catch (IOException expected) {
            // The IOException message is expected to carry the status code.
            assertTrue(expected.getMessage().contains("500"));
        }

        // A design that cannot be saved never reaches the shop: the listener gets null.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The sentinel "none" tells "not called yet" apart from a call with null.
        final String[] uploaded = {"none"};
        // Null is passed in the design's place; the listener is expected to receive null rather
        // than a URL.
        Utils.loadToRapanui(activity, "White", "RNA1", "USD", null, new UploadRapanuiListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onUploaded(String url) {
                uploaded[0] = url;
            }
        });
        // Polls up to 200 times, about two seconds, idling the main looper so a result posted back
        // to it is delivered.
        for (int i = 0; i < 200 && "none".equals(uploaded[0]); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(null, uploaded[0]);
    }
}

/*
 * Starts a local HTTP server on a free port and checks HttpHelper and LSHttpHelper against it:
 * fetching text, downloading a file into a folder, and creating and deleting files and folders.
 * The server answers /version.txt with two lines, /game.apk with fixed bytes, /flaky.txt with an
 * empty body on its first two calls and "ready" from the third, and 404 for any other path. The
 * flaky counter lets a test see how many requests a retrying fetch made.
 */
package com.bradelin.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;
    private final AtomicInteger flakyCalls = new AtomicInteger();
    /**
     * Fixed bytes served as /game.apk, which the downloaded files must match byte for byte.
     */
    private static final byte[] APK = {80, 75, 3, 4, 0, 1, 2, 3};

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The "&&" short-circuits, so the counter grows only on /flaky.txt requests: calls 1
            // and 2 fall through to the empty body, and call 3 gets "ready".
            byte[] body = path.equals("/version.txt") ? "1.0.4\nbuild 7".getBytes(StandardCharsets.UTF_8)
                    : path.equals("/game.apk") ? APK
                    : path.equals("/flaky.txt") && flakyCalls.incrementAndGet() > 2 ? "ready".getBytes(StandardCharsets.UTF_8)
                    : path.equals("/flaky.txt") ? new byte[0] : null;
            // A length of -1 tells HttpServer to send no body, which both the 404 and the empty
            // flaky answers need, since a length of 0 would mean a chunked body of any size.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void textIsFetchedAndAMissingPageGivesEmptyText() throws Exception {
        // HttpGetString joins the lines without the newline, while OkHttpGetString returns the
        // body exactly as sent; both give an empty string for a 404.
        assertEquals("1.0.4build 7", HttpHelper.HttpGetString(base + "/version.txt"));
        assertEquals("1.0.4build 7", LSHttpHelper.HttpGetString(base + "/version.txt"));
        assertEquals("1.0.4\nbuild 7", HttpHelper.OkHttpGetString(base + "/version.txt"));
        assertEquals("", HttpHelper.HttpGetString(base + "/none.txt"));
        assertEquals("", HttpHelper.OkHttpGetString(base + "/none.txt"));
    }

    @Test
    public void lsHelperRetriesUntilItGetsText() throws Exception {
        // The LS helper keeps asking while the body is empty, so three requests means two empty
        // answers and then the text.
        assertEquals("ready", LSHttpHelper.OkHttpGetString(base + "/flaky.txt"));
        assertEquals(3, flakyCalls.get());
    }

    @Test
    public void filesAreDownloadedIntoTheFolderAndAMissingOneIsAnError() throws Exception {
        // The downloads folder does not exist yet, so the download calls must create it.
        File dir = new File(tmp.getRoot(), "downloads");
        assertEquals(HttpHelper.LSHttpSuccess, HttpHelper.HttpGetFile(base + "/game.apk", dir.getPath(), "a.apk"));
        assertEquals(LSHttpHelper.LSHttpSuccess, LSHttpHelper.OkHttpGetFile(base + "/game.apk", dir.getPath(), "b.apk"));
        assertArrayEquals(APK, Files.readAllBytes(new File(dir, "a.apk").toPath()));
        assertArrayEquals(APK, Files.readAllBytes(new File(dir, "b.apk").toPath()));

        // A 404 gives LSHttpError from both download calls, and neither leaves a c.apk behind.
        assertEquals(HttpHelper.LSHttpError, HttpHelper.HttpGetFile(base + "/none.apk", dir.getPath(), "c.apk"));
        assertEquals(HttpHelper.LSHttpError, HttpHelper.OkHttpGetFile(base + "/none.apk", dir.getPath(), "c.apk"));
        assertFalse(new File(dir, "c.apk").exists());
    }

    @Test
    public void filesAndFoldersAreCreatedAndDeleted() throws Exception {
        File dir = HttpHelper.CreateDir(new File(tmp.getRoot(), "cache").getPath());
        File file = HttpHelper.CreateFile(new File(dir, "a.txt").getPath());
        assertTrue(file.isFile());
        assertTrue(new HttpHelper().DeleteFile(file.getPath()));
        // The file is already gone, so a second delete of the same path returns false.
        assertFalse(new LSHttpHelper().DeleteFile(file.getPath()));

        // Runs once for each helper class, calling its static DeleteFilesInDir by reflection; each
        // round refills the folder with a subfolder holding b.txt and a loose c.txt.
        for (Class<?> helper : new Class<?>[]{HttpHelper.class, LSHttpHelper.class}) {
            // CreateDir returns a File, which the string concatenation turns into its path.
            LSHttpHelper.CreateFile(LSHttpHelper.CreateDir(new File(dir, "sub").getPath()) + "/b.txt");
            HttpHelper.CreateFile(dir + "/c.txt");
            assertEquals(true, helper.getMethod("DeleteFilesInDir", File.class).invoke(null, dir));
            assertTrue(dir.isDirectory());
            // The folder itself is kept, but everything in it is removed, including the subfolder
            // and its file.
            assertEquals(0, dir.list().length);
        }
    }
}

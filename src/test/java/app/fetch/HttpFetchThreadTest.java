/*
 * Drives HttpFetchThread against a JDK HttpServer on the loopback address. handle records each
 * request as "method path content-type x-requested-with body" in arrival order, so tests can check
 * requests by index. Responses vary by path: /old redirects to /new, /big serves 12000 bytes,
 * /gzip and /quoted serve windows-1251 text, /missing returns 404, and any other path returns a
 * small JSON. Each test waits for its fetch thread and then reads the Reply callback.
 */
package app.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests as HttpFetchThread builds them and replies as it reads them, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpFetchThreadTest {
    HttpServer server;
    String base;
    final List<String> requests = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // These queue fields are static, so they are cleared to keep earlier tests' fetches from
        // affecting scheduling.
        HttpFetchThread.runningQueue.clear();
        HttpFetchThread.pendingQueue.clear();
        HttpFetchThread.activeCount = 0;
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        // Missing headers show as "null" and an empty body leaves a trailing space, which the
        // expected strings in the tests include.
        requests.add(ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("Content-Type")
                + " " + ex.getRequestHeaders().getFirst("X-Requested-With") + " "
                + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] body;
        if (path.equals("/old")) {
            ex.getResponseHeaders().set("Location", base + "new");
            // A length of -1 sends the 302 with no body. The client's follow-up request to /new is
            // recorded as its own entry, which is why /new is at index 3 after /old at index 2.
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        } else if (path.equals("/big")) {
            // 12000 bytes is more than the 10 KB limit the tests pass, so the reader must cut the
            // body.
            body = new byte[12000];
            java.util.Arrays.fill(body, (byte) 'a');
        } else if (path.equals("/gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                // The body is compressed and encoded in windows-1251, so the client must both
                // unzip it and decode it in the declared charset to get the original text.
                gzip.write("Привет".getBytes(Charset.forName("windows-1251")));
            }
            body = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=windows-1251");
        } else if (path.equals("/quoted")) {
            body = "Привет".getBytes(Charset.forName("windows-1251"));
            // The charset name is in quotes, which the client must strip before decoding.
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=\"windows-1251\"");
        } else
            body = "{\"data\":{}}".getBytes(StandardCharsets.UTF_8);
        // The 404 reply still carries the JSON body, and the test expects that body to be
        // delivered with the code.
        ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Keeps the last body and code from the callback; the mode argument is ignored.
     */
    static final class Reply extends HttpCallback {
        String body;
        int code;

        @Override
        public void onResult(String body, int code, int mode) {
            this.body = body;
            this.code = code;
        }
    }

    /**
     * A null post makes a GET request; maxKb is the size limit and 0 is the mode. join waits at
     * most 10 s, and a fetch still running after that leaves the reply with a null body and code
     * 0.
     */
    Reply fetch(String path, int maxKb, String post) throws InterruptedException {
        Reply reply = new Reply();
        HttpFetchThread thread = new HttpFetchThread(base + path, reply, maxKb, 0, post);
        thread.schedule();
        thread.join(10000);
        return reply;
    }

    @Test
    public void buildsGetAndJsonPostRequestsAndFollowsRedirects() throws Exception {
        assertEquals(200, fetch("plain", 10, null).code);
        assertEquals(200, fetch("send", 10, "{\"a\":1}").code);
        Reply moved = fetch("old", 10, null);
        assertEquals(200, moved.code);
        assertEquals("{\"data\":{}}", moved.body);
        // A GET sends text/plain UTF-8, no X-Requested-With header and an empty body. A POST sends
        // JSON with the XMLHttpRequest header.
        assertEquals("GET /plain text/plain; charset=utf-8 null ", requests.get(0));
        assertEquals("POST /send application/json; charset=UTF-8 XMLHttpRequest {\"a\":1}", requests.get(1));
        assertEquals("GET /new text/plain; charset=utf-8 null ", requests.get(3));
        // a redirected POST sends its body again
        assertEquals("{\"data\":{}}", fetch("old", 10, "{\"b\":2}").body);
        // Index 4 is the POST to /old; index 5 shows the redirect repeated as a POST with the same
        // body.
        assertEquals("POST /new application/json; charset=UTF-8 XMLHttpRequest {\"b\":2}", requests.get(5));
    }

    @Test
    public void readsRepliesUpToTheSizeLimitInTheirCharset() throws Exception {
        int length = fetch("big", 10, null).body.length();
        // 10 * 1024 = 10240 characters, with one fewer allowed at the cut.
        assertTrue(length >= 10 * 1024 - 1 && length <= 10 * 1024);
        assertEquals("Привет", fetch("gzip", 10, null).body);
        assertEquals("Привет", fetch("quoted", 10, null).body);
        Reply missing = fetch("missing", 10, null);
        assertEquals(404, missing.code);
        // A 404 reply still delivers its body to the callback.
        assertTrue(missing.body.contains("data"));
    }
}

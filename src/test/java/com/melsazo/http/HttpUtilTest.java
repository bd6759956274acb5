/*
 * Runs HttpUtil against a local MockWebServer and inspects the requests it records. A new server
 * starts before each test and shuts down after it, and url points at its /items path. Each test
 * enqueues responses before calling HttpUtil, because the server answers requests in enqueue
 * order, and takeRequest returns requests in arrival order.
 */
package com.melsazo.http;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpUtilTest {
    private final MockWebServer server = new MockWebServer();

    @BeforeEach
    void start() throws IOException {
        server.start();
    }

    @AfterEach
    void stop() throws IOException {
        server.shutdown();
    }

    private String url() {
        return server.url("/items").toString();
    }

    @Test
    void getsWithQueryParamsAndHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("done"));
        // The params map becomes the query string, with the space encoded as %20, and the last map
        // is sent as headers.
        assertEquals("done", HttpUtil.fetch(url(), "GET", new HashMap<>(Map.of("q", "a b")), null, new HashMap<>(Map.of("X-Token", "t1"))));
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/items?q=a%20b", request.getPath());
        assertEquals("t1", request.getHeader("X-Token"));
    }

    @Test
    void postsFormWithParamsAndFiles() throws Exception {
        server.enqueue(new MockResponse());
        // Form params and each FileParam share one multipart/form-data body; two files may use the
        // same field name, and every part carries a Content-Length, such as 6 for report.
        HttpUtil.fetch(url(), "POST", new HashMap<>(Map.of("name", "report")), null, null, List.of(
                new HttpUtil.FileParam("doc", "a.txt", "first".getBytes(), "text/plain"),
                new HttpUtil.FileParam("doc", "b.txt", "second".getBytes(), "text/plain")));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("Content-Disposition: form-data; name=\"name\"\r\nContent-Length: 6\r\n\r\nreport\r\n"), body);
        assertTrue(body.contains("Content-Disposition: form-data; name=\"doc\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\nContent-Length: 5\r\n\r\nfirst\r\n"), body);
        assertTrue(body.contains("Content-Disposition: form-data; name=\"doc\"; filename=\"b.txt\"\r\nContent-Type: text/plain\r\nContent-Length: 6\r\n\r\nsecond\r\n"), body);
        server.enqueue(new MockResponse());
        // A single FileParam is accepted too, with null params.
        HttpUtil.fetch(url(), "POST", null, null, null, new HttpUtil.FileParam("doc", "c.txt", "third".getBytes(), "text/plain"));
        request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertTrue(request.getBody().readUtf8().contains("filename=\"c.txt\"\r\nContent-Type: text/plain\r\nContent-Length: 5\r\n\r\nthird\r\n"));
    }

    @Test
    void sendsJsonBody() throws Exception {
        server.enqueue(new MockResponse());
        // The JSONObject is sent as compact JSON text with a UTF-8 JSON content type.
        HttpUtil.fetch(url(), "PUT", null, new JSONObject().put("id", 7), null);
        RecordedRequest request = server.takeRequest();
        assertEquals("PUT", request.getMethod());
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("{\"id\":7}", request.getBody().readUtf8());
    }

    @Test
    void parsesJsonIntoMapAndList() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"a\":1,\"b\":{\"c\":[true,\"x\"]}}"));
        server.enqueue(new MockResponse().setBody("[1,{\"d\":2}]"));
        // Nested objects and arrays come back as plain maps and lists, and the two enqueued bodies
        // are served in order, with the first going to toMap.
        assertEquals(Map.of("a", 1, "b", Map.of("c", List.of(true, "x"))), HttpUtil.toMap(url()));
        assertEquals(List.of(1, Map.of("d", 2)), HttpUtil.toList(url()));
    }
}

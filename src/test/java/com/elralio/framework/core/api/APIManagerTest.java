/*
 * Checks how the API manager hands answers to annotated callbacks, using a loopback HttpServer
 * that is started before each test and reached as the http proxy for the host in ECHO. The server
 * echoes the request's code parameter back as the JSON code and its token parameter as the
 * message. Each test therefore chooses success or failure per request and can read the token that
 * was sent from resp.getMessage(). Tests send through the send helper, block in waitCompleted
 * until every target has logged "completed", and then compare each ordered calls list.
 */
package com.elralio.framework.core.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elralio.framework.AppTestBase;
import com.elralio.framework.core.KsfcFramework;
import com.elralio.framework.core.cache.PreferencesManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The API layer's rules, against a tiny server that answers the code it is asked for and echoes the token. */
public class APIManagerTest extends AppTestBase {
    /**
     * Requests for this URL are answered by tiny because startTiny points the http proxy port at
     * it; the server treats the echo path like any other path.
     */
    private static final String ECHO = "http://api.example/echo";
    private HttpServer tiny;
    /**
     * JUnit 4 makes a new instance for each test, so this count of /open/getToken answers starts
     * at zero every time; it also numbers the issued tokens T1, T2 and so on.
     */
    private final AtomicInteger tokensIssued = new AtomicInteger();

    /** Declares onApiCompleted in the superclass, as BaseActivity does. */
    static class Target {
        /**
         * Ordered log of what the manager invoked on this target; tests compare the whole list, so
         * order and repeats both matter.
         */
        final List<String> calls = new ArrayList<>();
        APIResponse resp;

        /**
         * It sits on the base class, so the tests expect the manager to find onApiCompleted on a
         * superclass of the annotated target.
         */
        void onApiCompleted() {
            calls.add("completed");
        }
    }

    static class TwoArgs extends Target {
        /**
         * Private, with a boolean second parameter; the tests expect it on every answer, with
         * success carried in the flag.
         */
        @APICallback(url = ECHO)
        private void on(APIResponse r, boolean success) {
            resp = r;
            calls.add("callback " + success);
        }
    }

    static class OneArg extends Target {
        /**
         * One-parameter form; the first test expects it only when the answer succeeds.
         */
        @APICallback(url = ECHO)
        public void on(APIResponse r) {
            resp = r;
            calls.add("callback");
        }
    }

    @Before
    public void startTiny() throws IOException {
        tiny = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tiny.createContext("/", ex -> {
            Map<String, String> p = new HashMap<>();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Query and body are merged so that GET and POST parameters are read the same way; a
            // null raw query adds a harmless key "null", and split drops the empty piece left by
            // an empty body.
            for (String kv : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
                String[] pair = kv.split("=", 2);
                p.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
            // For example, code=2004 with token=T1 gives {"code":2004,"message":"T1"};
            // code=garbage gives an HTML page that cannot be parsed as JSON; successive token
            // requests give datas T1, then T2.
            String out = ex.getRequestURI().getPath().equals("/open/getToken")
                    ? "{\"code\":1000,\"message\":\"\",\"datas\":\"T" + tokensIssued.incrementAndGet() + "\"}"
                    : "garbage".equals(p.get("code")) ? "<html>not json</html>"
                    : "{\"code\":" + p.get("code") + ",\"message\":\"" + p.get("token") + "\"}";
            byte[] b = out.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        tiny.start();
        System.setProperty("http.proxyPort", "" + tiny.getAddress().getPort());
    }

    @After
    public void stopTiny() {
        tiny.stop(0);
    }

    /**
     * A null token leaves the parameter out entirely, which differs from an empty string, a case
     * the last test checks separately.
     */
    private static <T extends Target> T send(T target, String code, String token, boolean get) {
        APIParams p = new APIParams();
        p.put("code", code);
        if (token != null) {
            p.put("token", token);
        }
        if (get) {
            APIManager.getInstance().doGet(ECHO, p, target);
        } else {
            APIManager.getInstance().doPost(ECHO, p, target);
        }
        return target;
    }

    private static void waitCompleted(Target... targets) {
        // Passes only once every target has logged "completed"; the need-login test waits
        // separately for the entry that follows it.
        waitUntil("the answers", () -> {
            for (Target t : targets) {
                if (!t.calls.contains("completed")) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void twoArgumentCallbackAlwaysOneArgumentOnlyOnSuccessThenCompleted() {
        TwoArgs okTwo = send(new TwoArgs(), "1000", null, false);
        OneArg okOne = send(new OneArg(), "1000", null, false);
        TwoArgs badTwo = send(new TwoArgs(), "2004", null, false);
        OneArg badOne = send(new OneArg(), "2004", null, false);
        waitCompleted(okTwo, okOne, badTwo, badOne);
        assertEquals(asList("callback true", "completed"), okTwo.calls);
        assertEquals(asList("callback", "completed"), okOne.calls);
        assertEquals(asList("callback false", "completed"), badTwo.calls);
        // A failed answer gives the one-argument callback nothing, only the completion.
        assertEquals(asList("completed"), badOne.calls);
        assertEquals(2004, badTwo.resp.getCode());
        // The response keeps the request it answered, with the parameters exactly as they were
        // sent.
        assertEquals("2004", badTwo.resp.getRequest().getParams().get("code"));
    }

    @Test
    public void failedConnectionOrUnreadableAnswerIsNoSuccessWithEmptyMessage() throws IOException {
        TwoArgs garbage = send(new TwoArgs(), "garbage", null, false);
        waitCompleted(garbage);
        int closed;
        // Binds a port and closes it at once, so nothing listens there and the next request fails
        // to connect; startTiny sets the proxy port again before the next test.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        System.setProperty("http.proxyPort", "" + closed);
        TwoArgs refused = send(new TwoArgs(), "1000", null, false);
        waitCompleted(refused);
        for (TwoArgs t : asList(garbage, refused)) {
            assertEquals(asList("callback false", "completed"), t.calls);
            assertFalse(t.resp.isSuccess());
            assertEquals("", t.resp.getMessage());
        }
    }

    @Test
    public void code9001CallsTheNeedLoginListenerAfterTheCallback() {
        TwoArgs t = new TwoArgs();
        // The listener writes into t's log, so a call caused by any other request would still show
        // up in t.calls.
        KsfcFramework.getConfig().setNeedLoginListener(() -> t.calls.add("need login"));
        send(t, "9001", null, false);
        // The listener fires after "completed", so waiting only for completion could let the
        // assert run too early.
        waitUntil("need login", () -> t.calls.contains("need login"));
        assertEquals(asList("callback false", "completed", "need login"), t.calls);
        TwoArgs other = send(new TwoArgs(), "4008", null, false);
        waitCompleted(other);
        // Still three entries: code 4008 did not call the need-login listener.
        assertEquals(3, t.calls.size());
    }

    @Test
    public void appTokenFetchedOnceAndSentWhereTheCallerPutNone() {
        // An empty stored token forces the manager to fetch one for these requests.
        PreferencesManager.getInstance("token").put("token", "");
        TwoArgs post = send(new TwoArgs(), "1000", null, false);
        TwoArgs get = send(new TwoArgs(), "1000", null, true);
        TwoArgs empty = send(new TwoArgs(), "1000", "", false);
        TwoArgs own = send(new TwoArgs(), "1000", "mine", false);
        waitCompleted(post, get, empty, own);
        // Four requests, yet only one getToken request reached the server.
        assertEquals(1, tokensIssued.get());
        assertEquals("T1", PreferencesManager.getInstance("token").get("token"));
        // The echoed messages show the token that was sent: T1 where the caller gave none or an
        // empty one, and the caller's own "mine" left unchanged.
        assertEquals(asList("T1", "T1", "T1", "mine"), asList(post.resp.getMessage(), get.resp.getMessage(),
                empty.resp.getMessage(), own.resp.getMessage()));
    }
}

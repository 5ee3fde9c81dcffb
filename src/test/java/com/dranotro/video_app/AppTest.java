/*
 * Robolectric base for the tests: Host.server() is called once per class, and before each test
 * Host.startProviders runs and FileProvider's cached roots are cleared. After each test, requests
 * point back at that server's base URL and every server opened by answering is stopped. Helpers
 * give a refusing address, an answering address and a timed idle.
 */
package com.dranotro.video_app;

import androidx.core.content.FileProvider;

import com.dranotro.video_app.retrofit.RetrofitClient;
import com.dranotro.video_app.start.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the app under Robolectric against the stand-in server, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    private final List<HttpServer> servers = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @Before
    public void startProviders() throws ReflectiveOperationException {
        Host.startProviders();
        // Each test gets new data folders; FileProvider would keep the roots of an earlier test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void backToTheStandIn() {
        // Requests are pointed back before the extra servers stop, so nothing later aims at a
        // closed port.
        serveFrom(Host.server().baseUrl());
        servers.forEach(s -> s.stop(0));
    }

    /** Points the app's requests, the status ones too, at url from now on. */
    protected static void serveFrom(String url) {
        System.setProperty("video_app.server", url);
        RetrofitClient.statusApiServices = null;
    }

    /** An address on this machine where nothing listens, so that every request fails. */
    protected static String nowhere() throws IOException {
        // Port 0 lets the system pick a free port; the socket closes on return, so that port then
        // has no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** The address of a server on this machine that answers every request with json. */
    protected String answering(String json) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The header gets the byte count, which can differ from json.length() for non-ASCII
            // text.
            byte[] b = json.getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Runs the main looper for about millis of real time, for answers that bring no sign. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // waitFor returns once the condition holds, so the call ends just after end passes.
        Host.waitFor(() -> System.currentTimeMillis() > end);
    }
}

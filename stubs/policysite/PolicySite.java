/*
 * Serves the policy page over loopback HTTP for tests. port() starts the one shared server on its
 * first call and returns that server's port.
 */
package policysite;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the site that hosts the privacy policy: an HTTP server on this machine (loopback,
 * a free port) that serves /privacy-policy from the page file, stubs/policysite/privacy-policy.html
 * or the one that the system property policysite.page names, read at each request.
 */
public final class PolicySite {
    private static HttpServer server;

    private PolicySite() {
    }

    public static synchronized int port() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/privacy-policy", exchange -> {
                byte[] page = Files.readAllBytes(Paths.get(System.getProperty("policysite.page", "stubs/policysite/privacy-policy.html")));
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(page);
                }
            });
            server.start();
        }
        return server.getAddress().getPort();
    }
}

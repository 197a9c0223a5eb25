/*
 * Sends https requests for docs.example to the local PolicySite server.
 */
package policysite.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

/**
 * Stand-in for the policy site's host on the network: with the JVM setting
 * -Djava.protocol.handler.pkgs=policysite, https URLs go through this handler, which sends those
 * for docs.example to PolicySite on this machine. No other host is reached.
 */
public class Handler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (!"docs.example".equals(url.getHost())) throw new UnknownHostException(url.getHost());
        return new URL("http", "127.0.0.1", policysite.PolicySite.port(), url.getFile()).openConnection();
    }
}

/*
 * Part of the stand-in servers (stubs/): the HTTP server on 127.0.0.1 that ApiServer and
 * MarketServer share, written for tests and local runs.
 */
package stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

abstract class StubServer {
    private HttpServer server;

    /** Binds 127.0.0.1 on the port (0 picks a free one) and serves the given paths. */
    final synchronized void serve(int port, Map<String, HttpHandler> routes) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        routes.forEach(server::createContext);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** For example "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}

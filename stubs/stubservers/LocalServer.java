// Shared base of the local stand-in servers (BoardServer, ImageSearchServer): an HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver), never a fixed IP. Parameters come from the query string
// and an urlencoded body. answer() gives a byte[] (sent as image/png), any other object (sent as
// JSON by Gson) or null (404); an IllegalArgumentException gives 400 {"result":"error","message":..}, other errors 500.
package stubservers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

abstract class LocalServer {
    private volatile HttpServer server;

    abstract Object answer(String method, String path, Map<String, String> params) throws IOException;

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", this::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** "http://127.0.0.1:PORT/" */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery(), body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String pair : ((q == null ? "" : q) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        int status = 200;
        Object out;
        try {
            out = answer(ex.getRequestMethod(), ex.getRequestURI().getPath(), p);
            if (out == null) throw new IllegalStateException("not found");
        } catch (RuntimeException e) {
            status = e instanceof IllegalArgumentException ? 400 : e instanceof IllegalStateException ? 404 : 500;
            JsonObject o = new JsonObject();
            o.addProperty("result", "error");
            o.addProperty("message", String.valueOf(e.getMessage()));
            out = o;
        }
        boolean png = out instanceof byte[];
        byte[] b = png ? (byte[]) out : new Gson().toJson(out).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", png ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static void run(LocalServer s, String[] args) throws Exception {
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getClass().getSimpleName() + " listening on " + s.getBaseUrl());
        Thread.currentThread().join();
    }
}

// Small working replacement, on this machine, for the app's board server (the WhatTodayServer
// behind util.RetrofitBuilder): an HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver), JSON by
// Gson, state in memory (lost on stop). Never a fixed IP: the base URL is
// http://127.0.0.1:<port>/ with the port given to start(port) (0 = any free port).
//
// Protocol (all text UTF-8; parameters may come in the query string or, for POST, in an
// application/x-www-form-urlencoded body; both are read):
//
//   GET /board?mode=getList&boardName=NAME[&idx=ID]
//     200, a JSON array of at most 20 posts of board NAME, newest first (highest id first).
//     With idx: only the posts older than the post with that id (id < ID), i.e. the next page.
//     An unknown board gives []. Each post:
//       {"id": 12, "boardName": "NAME", "nickName": "...", "content": "...",
//        "regDate": "yyyy-MM-dd HH:mm:ss", "count": <total posts on that board>}
//     Missing boardName: 400. (POST with mode=getList in the form works the same.)
//
//   POST /board   form fields: mode=write, boardName, nickName, content
//     200, {"result":"ok", "id":..., "boardName":..., "nickName":..., "content":...,
//           "regDate":..., "count":...}  (the new post, with the board's new count)
//     Empty or blank content, or missing boardName: 400 {"result":"error","message":"..."}.
//     A missing nickName is stored as "".
//
//   Any other mode: 400 {"result":"error",...}; any other path: 404; other methods: 405.
//   Ids are one increasing sequence over all boards, starting at 1.
//
// Start: new BoardServer().start(port) returns the port (getBaseUrl() gives the URL), stop() ends
// it. From the command line: java -cp <classes>:<gson.jar> stubservers.BoardServer [port]
// (or -Dboard.port=PORT); it prints "BoardServer listening on http://127.0.0.1:PORT/".
package stubservers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BoardServer {
    public static final int PAGE_SIZE = 20;

    private static final class Post {
        final long id;
        final String boardName;
        final String nickName;
        final String content;
        final String regDate;

        Post(long id, String boardName, String nickName, String content, String regDate) {
            this.id = id;
            this.boardName = boardName;
            this.nickName = nickName;
            this.content = content;
            this.regDate = regDate;
        }
    }

    private final Gson gson = new Gson();
    /** Per board, its posts in the order written (oldest first). */
    private final Map<String, List<Post>> boards = new HashMap<>();
    private long nextId = 1;
    private HttpServer server;
    private ExecutorService executor;

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            return getPort();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "BoardServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public synchronized int getPort() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Adds a post (what POST mode=write does) and returns it as JSON, with the board's count. */
    public synchronized JsonObject write(String boardName, String nickName, String content) {
        if (boardName == null || boardName.isEmpty()) {
            throw new IllegalArgumentException("boardName is required");
        }
        if (content == null || content.trim().isEmpty()) {
            throw new IllegalArgumentException("content is empty");
        }
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Post p = new Post(nextId++, boardName, nickName == null ? "" : nickName, content, date);
        List<Post> list = boards.get(boardName);
        if (list == null) {
            list = new ArrayList<>();
            boards.put(boardName, list);
        }
        list.add(p);
        return toJson(p, list.size());
    }

    /** The page of getList (idx null: the newest). */
    public synchronized JsonArray list(String boardName, Long idx) {
        JsonArray out = new JsonArray();
        List<Post> list = boards.get(boardName);
        if (list == null) {
            return out;
        }
        for (int i = list.size() - 1; i >= 0 && out.size() < PAGE_SIZE; i--) {
            Post p = list.get(i);
            if (idx == null || p.id < idx) {
                out.add(toJson(p, list.size()));
            }
        }
        return out;
    }

    private static JsonObject toJson(Post p, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("boardName", p.boardName);
        o.addProperty("nickName", p.nickName);
        o.addProperty("content", p.content);
        o.addProperty("regDate", p.regDate);
        o.addProperty("count", count);
        return o;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"/board".equals(path) && !"/board/".equals(path)) {
                send(ex, 404, error("no such path: " + path));
                return;
            }
            String method = ex.getRequestMethod();
            if (!"GET".equals(method) && !"POST".equals(method)) {
                send(ex, 405, error("method not allowed: " + method));
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equals(method)) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            String mode = params.get("mode");
            String boardName = params.get("boardName");
            if ("getList".equals(mode)) {
                if (boardName == null || boardName.isEmpty()) {
                    send(ex, 400, error("boardName is required"));
                    return;
                }
                Long idx = null;
                String idxText = params.get("idx");
                if (idxText != null && !idxText.isEmpty()) {
                    try {
                        idx = Long.parseLong(idxText.trim());
                    } catch (NumberFormatException e) {
                        send(ex, 400, error("idx is not a number: " + idxText));
                        return;
                    }
                }
                send(ex, 200, gson.toJson(list(boardName, idx)));
            } else if ("write".equals(mode)) {
                if (!"POST".equals(method)) {
                    send(ex, 405, error("write needs POST"));
                    return;
                }
                JsonObject item;
                try {
                    item = write(boardName, params.get("nickName"), params.get("content"));
                } catch (IllegalArgumentException e) {
                    send(ex, 400, error(e.getMessage()));
                    return;
                }
                JsonObject out = new JsonObject();
                out.addProperty("result", "ok");
                for (Map.Entry<String, com.google.gson.JsonElement> e : item.entrySet()) {
                    out.add(e.getKey(), e.getValue());
                }
                send(ex, 200, gson.toJson(out));
            } else {
                send(ex, 400, error("unknown mode: " + mode));
            }
        } catch (RuntimeException e) {
            send(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "error");
        o.addProperty("message", message);
        return gson.toJson(o);
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** Adds the name=value pairs of a query string or urlencoded form body (later ones win). */
    static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("board.port", 0);
        BoardServer s = new BoardServer();
        s.start(port);
        System.out.println("BoardServer listening on " + s.getBaseUrl());
        Thread.currentThread().join();
    }
}

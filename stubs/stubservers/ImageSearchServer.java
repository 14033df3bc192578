// Small working replacement, on this machine, for the image search server behind the app's
// wallpaper.NaverApi: an HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver), JSON by Gson, with
// a small in-memory index of its own 30 images (3 each of 고양이 cat, 강아지 dog, 토끼 rabbit,
// 햄스터 hamster, 여우 fox, 판다 panda, 펭귄 penguin, 다람쥐 squirrel, 사자 lion, 호랑이 tiger) that
// it also serves as plain solid-colour PNGs (a distinct colour each). Never a fixed IP: the base
// URL is http://127.0.0.1:<port>/ with the port given to start(port) (0 = any free port).
//
// Protocol:
//   GET /v1/search/image?query=Q[&start=S][&display=D]      (other headers, e.g. the
//       X-Naver-Client-Id/-Secret ones, are ignored; "sort" and "filter" are ignored)
//     An entry matches when any whitespace-separated word of Q occurs in its title (ignoring
//     case). start is 1-based (default 1, at least 1), display is the page size (default 10,
//     1..100). 200:
//       {"lastBuildDate": "...", "total": <matches>, "start": S, "display": <items returned>,
//        "items": [{"title": "...", "link": "http://127.0.0.1:PORT/img/N.png",
//                   "thumbnail": "http://127.0.0.1:PORT/img/thumb/N.png",
//                   "sizeheight": "480", "sizewidth": "320"}, ...]}
//     (sizes are strings, as the real API gives them; items in index order; a start past the
//     matches gives "items": []). Missing or blank query: 400 {"errorMessage": "...",
//     "errorCode": "SE01"}; a start or display that is not a number: 400 the same way.
//   GET /img/N.png         the full image N (1..30), sizewidth x sizeheight, image/png
//   GET /img/thumb/N.png   its 100x100 thumbnail, image/png
//   Anything else: 404.
//
// Start: new ImageSearchServer().start(port) returns the port (getBaseUrl() gives the URL),
// stop() ends it. From the command line: java -cp <classes>:<gson.jar> stubservers.ImageSearchServer
// [port] (or -Dimagesearch.port=PORT); it prints "ImageSearchServer listening on
// http://127.0.0.1:PORT/".
package stubservers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ImageSearchServer {
    public static final int THUMB_SIZE = 100;

    private static final String[][] ANIMALS = {
            {"고양이", "cat"}, {"강아지", "dog"}, {"토끼", "rabbit"}, {"햄스터", "hamster"},
            {"여우", "fox"}, {"판다", "panda"}, {"펭귄", "penguin"}, {"다람쥐", "squirrel"},
            {"사자", "lion"}, {"호랑이", "tiger"},
    };
    private static final String[] KINDS = {"귀여운 %s %s 사진", "%s %s 배경화면", "아기 %s baby %s"};

    private static final Pattern IMG = Pattern.compile("/img/(thumb/)?(\\d+)\\.png");

    private static final class Entry {
        final int n;
        final String title;
        final int width;
        final int height;
        final int rgb;

        Entry(int n, String title, int width, int height, int rgb) {
            this.n = n;
            this.title = title;
            this.width = width;
            this.height = height;
            this.rgb = rgb;
        }
    }

    private final Gson gson = new Gson();
    private final List<Entry> index = new ArrayList<>();
    private final Map<String, byte[]> pngCache = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public ImageSearchServer() {
        int n = 1;
        int total = ANIMALS.length * KINDS.length;
        for (String[] animal : ANIMALS) {
            for (String kind : KINDS) {
                String title = String.format(kind, animal[0], animal[1]);
                int width = 320 + 80 * (n % 3);
                int height = 480 - 80 * (n % 2);
                int rgb = hueToRgb((n - 1) / (double) total);
                index.add(new Entry(n, title, width, height, rgb));
                n++;
            }
        }
    }

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            return getPort();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ImageSearchServer");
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

    /** The search result, as the HTTP GET /v1/search/image gives it. */
    public JsonObject search(String query, int start, int display) {
        String[] words = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<Entry> matches = new ArrayList<>();
        for (Entry e : index) {
            String title = e.title.toLowerCase(Locale.ROOT);
            for (String w : words) {
                if (!w.isEmpty() && title.contains(w)) {
                    matches.add(e);
                    break;
                }
            }
        }
        String base = getBaseUrl();
        JsonArray items = new JsonArray();
        for (int i = start - 1; i < matches.size() && items.size() < display; i++) {
            Entry e = matches.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("title", e.title);
            o.addProperty("link", base + "img/" + e.n + ".png");
            o.addProperty("thumbnail", base + "img/thumb/" + e.n + ".png");
            o.addProperty("sizeheight", String.valueOf(e.height));
            o.addProperty("sizewidth", String.valueOf(e.width));
            items.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("lastBuildDate", new Date().toString());
        out.addProperty("total", matches.size());
        out.addProperty("start", start);
        out.addProperty("display", items.size());
        out.add("items", items);
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
                BoardServer.send(ex, 405, error("method not allowed", "SE00"));
                return;
            }
            String path = ex.getRequestURI().getPath();
            if ("/v1/search/image".equals(path) || "/v1/search/image.json".equals(path)) {
                Map<String, String> params = new HashMap<>();
                BoardServer.parseForm(ex.getRequestURI().getRawQuery(), params);
                String query = params.get("query");
                if (query == null || query.trim().isEmpty()) {
                    BoardServer.send(ex, 400, error("Incorrect query request (query)", "SE01"));
                    return;
                }
                int start;
                int display;
                try {
                    start = Math.max(1, intParam(params, "start", 1));
                    display = Math.min(100, Math.max(1, intParam(params, "display", 10)));
                } catch (NumberFormatException e) {
                    BoardServer.send(ex, 400, error("Invalid start or display value", "SE01"));
                    return;
                }
                BoardServer.send(ex, 200, gson.toJson(search(query, start, display)));
                return;
            }
            Matcher m = IMG.matcher(path);
            if (m.matches()) {
                int n = Integer.parseInt(m.group(2));
                if (n >= 1 && n <= index.size()) {
                    Entry e = index.get(n - 1);
                    boolean thumb = m.group(1) != null;
                    byte[] png = png(e, thumb);
                    ex.getResponseHeaders().set("Content-Type", "image/png");
                    ex.sendResponseHeaders(200, png.length);
                    OutputStream os = ex.getResponseBody();
                    os.write(png);
                    os.close();
                    return;
                }
            }
            BoardServer.send(ex, 404, error("Not found: " + path, "SE404"));
        } catch (RuntimeException e) {
            BoardServer.send(ex, 500, error(String.valueOf(e), "SE99"));
        } finally {
            ex.close();
        }
    }

    private static int intParam(Map<String, String> params, String name, int dflt) {
        String v = params.get(name);
        return v == null || v.trim().isEmpty() ? dflt : Integer.parseInt(v.trim());
    }

    private String error(String message, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("errorMessage", message);
        o.addProperty("errorCode", code);
        return gson.toJson(o);
    }

    private synchronized byte[] png(Entry e, boolean thumb) throws IOException {
        String key = e.n + (thumb ? "t" : "");
        byte[] b = pngCache.get(key);
        if (b == null) {
            b = solidPng(thumb ? THUMB_SIZE : e.width, thumb ? THUMB_SIZE : e.height, e.rgb);
            pngCache.put(key, b);
        }
        return b;
    }

    /** A saturated, bright colour of the given hue (0..1). */
    static int hueToRgb(double hue) {
        double h = (hue - Math.floor(hue)) * 6;
        int sector = (int) h;
        double f = h - sector;
        double v = 0.9, s = 0.6;
        double pp = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
        double r, g, b;
        switch (sector) {
            case 0: r = v; g = t; b = pp; break;
            case 1: r = q; g = v; b = pp; break;
            case 2: r = pp; g = v; b = t; break;
            case 3: r = pp; g = q; b = v; break;
            case 4: r = t; g = pp; b = v; break;
            default: r = v; g = pp; b = q; break;
        }
        return ((int) Math.round(r * 255) << 16) | ((int) Math.round(g * 255) << 8) | (int) Math.round(b * 255);
    }

    /** A width x height PNG (8-bit RGB) of one colour, encoded by hand (no AWT needed). */
    static byte[] solidPng(int width, int height, int rgb) throws IOException {
        byte[] raw = new byte[(1 + 3 * width) * height];
        int p = 0;
        for (int y = 0; y < height; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            z.write(buf, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, width);
        putInt(ihdr, 4, height);
        ihdr[8] = 8;  // bit depth
        ihdr[9] = 2;  // colour type: RGB
        ihdr[10] = 0; // compression
        ihdr[11] = 0; // filter
        ihdr[12] = 0; // interlace
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("imagesearch.port", 0);
        ImageSearchServer s = new ImageSearchServer();
        s.start(port);
        System.out.println("ImageSearchServer listening on " + s.getBaseUrl());
        Thread.currentThread().join();
    }
}

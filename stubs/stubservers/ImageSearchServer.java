// Small working replacement, on this machine, for the image search server behind
// wallpaper.NaverApi, with an index of its own 30 pictures (3 each of 10 animals), served as
// solid-colour PNGs (a distinct colour each). Base URL http://127.0.0.1:<port>/ (see LocalServer).
//   GET /v1/search/image?query=Q[&start=S][&display=D]: entries whose title holds any word of Q
//     (ignoring case), from the 1-based S (default 1), at most D (1..100, default 10):
//     {"total":..,"start":S,"display":<n>,"items":[{"title","link":BASE+"img/N.png",
//      "thumbnail":BASE+"img/thumb/N.png","sizeheight":"480","sizewidth":"320"}]}. Blank Q: 400.
//   GET /img/N.png: picture N (1..30); /img/thumb/N.png: its 100x100 thumbnail.
// Run: java -cp <classes>:<gson.jar> stubservers.ImageSearchServer [port]
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ImageSearchServer extends LocalServer {
    private static final String[] ANIMALS = {"고양이 cat", "강아지 dog", "토끼 rabbit", "햄스터 hamster",
            "여우 fox", "판다 panda", "펭귄 penguin", "다람쥐 squirrel", "사자 lion", "호랑이 tiger"};
    private static final String[] KINDS = {"귀여운 # 사진", "# 배경화면", "아기 #"};
    private static final Pattern IMG = Pattern.compile("/img/(thumb/)?(\\d+)\\.png");

    private static String title(int n) {
        return KINDS[(n - 1) % 3].replace("#", ANIMALS[(n - 1) / 3]);
    }

    private static int width(int n) {
        return 320 + 80 * (n % 3);
    }

    private static int height(int n) {
        return 480 - 80 * (n % 2);
    }

    @Override
    Object answer(String method, String path, Map<String, String> p) throws IOException {
        Matcher m = IMG.matcher(path);
        if (m.matches()) {
            int n = Integer.parseInt(m.group(2));
            boolean thumb = m.group(1) != null;
            int rgb = 0x808080 | (n * 0x1F3B57 & 0x7F7F7F);
            return n < 1 || n > 30 ? null : png(thumb ? 100 : width(n), thumb ? 100 : height(n), rgb);
        }
        if (!path.startsWith("/v1/search/image")) return null;
        String q = p.getOrDefault("query", "").toLowerCase();
        if (q.isBlank()) throw new IllegalArgumentException("query is required");
        int start = Math.max(1, Integer.parseInt(p.getOrDefault("start", "1")));
        int display = Math.min(100, Math.max(1, Integer.parseInt(p.getOrDefault("display", "10"))));
        JsonArray items = new JsonArray();
        int total = 0;
        for (int n = 1; n <= 30; n++) {
            boolean hit = false;
            for (String w : q.trim().split("\\s+")) hit |= title(n).toLowerCase().contains(w);
            if (hit && ++total >= start && items.size() < display) {
                JsonObject o = new JsonObject();
                o.addProperty("title", title(n));
                o.addProperty("link", getBaseUrl() + "img/" + n + ".png");
                o.addProperty("thumbnail", getBaseUrl() + "img/thumb/" + n + ".png");
                o.addProperty("sizeheight", "" + height(n));
                o.addProperty("sizewidth", "" + width(n));
                items.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", total);
        out.addProperty("start", start);
        out.addProperty("display", items.size());
        out.add("items", items);
        return out;
    }

    /** A w x h PNG (8-bit RGB) of one colour. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream z = new ByteArrayOutputStream(), bos = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            byte[] row = new byte[1 + 3 * w]; // filter byte 0, then the pixels
            for (int i = 1; i < row.length; i++) row[i] = (byte) (rgb >> 8 * (2 - (i - 1) % 3));
            for (int y = 0; y < h; y++) d.write(row);
        }
        DataOutputStream out = new DataOutputStream(bos);
        out.write(new byte[]{-119, 'P', 'N', 'G', 13, 10, 26, 10});
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        for (Object[] c : new Object[][]{{"IHDR", ihdr}, {"IDAT", z.toByteArray()}, {"IEND", new byte[0]}}) {
            byte[] data = (byte[]) c[1];
            CRC32 crc = new CRC32();
            crc.update(((String) c[0]).getBytes());
            crc.update(data);
            out.writeInt(data.length);
            out.writeBytes((String) c[0]);
            out.write(data);
            out.writeInt((int) crc.getValue());
        }
        return bos.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        run(new ImageSearchServer(), args);
    }
}

// Small working replacement, on this machine, for the app's board server (behind
// util.RetrofitBuilder), state in memory. Base URL http://127.0.0.1:<port>/ (see LocalServer).
//   GET /board?mode=getList&boardName=NAME[&idx=ID]: a JSON array of at most 20 posts of NAME,
//     newest first; with idx only those with id < ID (the next page). Each post:
//     {"id":12,"boardName":..,"nickName":..,"content":..,"regDate":"yyyy-MM-dd HH:mm:ss","count":<posts on NAME>}
//   POST /board mode=write, boardName, nickName, content: the new post plus "result":"ok".
//   Missing boardName, blank content or another mode: 400. Ids rise over all boards from 1.
// Run: java -cp <classes>:<gson.jar> stubservers.BoardServer [port]
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BoardServer extends LocalServer {
    private final List<JsonObject> posts = new ArrayList<>(); // oldest first

    /** Adds a post (what mode=write does) and returns it with the board's count. */
    public synchronized JsonObject write(String boardName, String nickName, String content) {
        if (boardName == null || boardName.isEmpty() || content == null || content.isBlank())
            throw new IllegalArgumentException("boardName and content are required");
        JsonObject p = new JsonObject();
        p.addProperty("id", posts.size() + 1);
        p.addProperty("boardName", boardName);
        p.addProperty("nickName", nickName == null ? "" : nickName);
        p.addProperty("content", content);
        p.addProperty("regDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        posts.add(p);
        return list(boardName, null).get(0).getAsJsonObject();
    }

    /** The page of getList (idx null: the newest). */
    public synchronized JsonArray list(String boardName, Long idx) {
        JsonArray out = new JsonArray();
        int count = 0;
        for (JsonObject p : posts) if (p.get("boardName").getAsString().equals(boardName)) count++;
        for (int i = posts.size() - 1; i >= 0 && out.size() < 20; i--) {
            JsonObject p = posts.get(i).deepCopy();
            if (p.get("boardName").getAsString().equals(boardName) && (idx == null || i + 1 < idx)) {
                p.addProperty("count", count);
                out.add(p);
            }
        }
        return out;
    }

    @Override
    Object answer(String method, String path, Map<String, String> p) {
        if (!path.matches("/board/?")) return null;
        String mode = p.get("mode"), board = p.get("boardName"), idx = p.get("idx");
        if ("getList".equals(mode) && board != null && !board.isEmpty())
            return list(board, idx == null || idx.isEmpty() ? null : Long.valueOf(idx.trim()));
        if (!"write".equals(mode) || !"POST".equals(method)) throw new IllegalArgumentException("bad mode or boardName");
        JsonObject o = write(board, p.get("nickName"), p.get("content"));
        o.addProperty("result", "ok");
        return o;
    }

    public static void main(String[] args) throws Exception {
        run(new BoardServer(), args);
    }
}

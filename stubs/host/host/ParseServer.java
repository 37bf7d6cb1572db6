// Stand-in for the game's Parse server: a small in-memory HTTP server on 127.0.0.1 that answers what the Parse SDK sends.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Keeps users and objects only in memory and checks no keys or session tokens; it answers only
 * login, logout, class queries, creates and updates, and every other request gets 404 with code
 * 101.
 */
public class ParseServer {
    // class name -> its objects; users under "_User"
    public static final Map<String, List<JSONObject>> CLASSES = new HashMap<>();
    private static final SimpleDateFormat ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    public static void start() throws Exception {
        ISO.setTimeZone(TimeZone.getTimeZone("UTC"));
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/parse/", ParseServer::handle);
        s.start();
        System.setProperty("parse.server", "http://127.0.0.1:" + s.getAddress().getPort() + "/parse/");
    }

    private static synchronized void handle(HttpExchange x) {
        try {
            String m = x.getRequestMethod(), p = x.getRequestURI().getPath().substring(7);
            String in = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("parse: " + m + " " + p + " " + in);
            JSONObject b = new JSONObject(in.isEmpty() ? "{}" : in);
            String[] s = p.split("/");
            boolean post = m.equals("POST"), cls = s.length == 2 && s[0].equals("classes");
            int code = 200;
            JSONObject r, o = s.length == 3 && s[0].equals("classes") ? find(s[1], s[2]) : null;
            if (post && p.equals("logout")) {
                r = new JSONObject();
            } else if (post && p.equals("users")) {
                JSONObject fb = b.getJSONObject("authData").getJSONObject("facebook"), u = null;
                for (JSONObject e : list("_User")) {
                    JSONObject a = e.optJSONObject("authData");
                    if (a != null && a.has("facebook") && fb.getString("id").equals(a.getJSONObject("facebook").optString("id"))) u = e;
                }
                if (u == null) {
                    u = create("_User", b);
                    code = 201;
                } else {
                    u.put("authData", b.get("authData")).put("updatedAt", now());
                }
                // The session token is random and never stored or checked later.
                r = new JSONObject(u.toString()).put("sessionToken", "r:" + id(24));
            } else if (post && cls && b.optString("_method").equals("GET")) {
                JSONObject w = b.optJSONObject("where");
                if (w == null) w = new JSONObject(b.optString("where", "{}"));
                int limit = b.optInt("limit", Integer.MAX_VALUE);
                JSONArray res = new JSONArray();
                for (JSONObject e : list(s[1])) {
                    boolean ok = true;
                    for (Iterator<String> k = w.keys(); k.hasNext(); ) {
                        String key = k.next();
                        Object v = e.opt(key);
                        // Where clauses match only on equal string forms, so query operators such
                        // as $in or $gt do not match as on a real server.
                        ok &= v != null && v.toString().equals(w.get(key).toString());
                    }
                    if (ok && res.length() < limit) res.put(e);
                }
                r = new JSONObject().put("results", res);
            } else if (post && cls) {
                o = create(s[1], b);
                r = new JSONObject().put("objectId", o.get("objectId")).put("createdAt", o.get("createdAt"));
                code = 201;
            } else if (m.equals("PUT") && o != null) {
                for (Iterator<String> k = b.keys(); k.hasNext(); ) {
                    String key = k.next();
                    // Fields are stored as sent, so Parse operations such as Increment are kept as
                    // JSON rather than applied.
                    o.put(key, b.get(key));
                }
                o.put("updatedAt", now());
                r = new JSONObject().put("updatedAt", o.get("updatedAt"));
            } else {
                code = 404;
                r = new JSONObject().put("code", 101).put("error", "object not found");
            }
            byte[] out = r.toString().getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/json");
            x.sendResponseHeaders(code, out.length);
            try (OutputStream os = x.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            x.close();
        }
    }

    private static List<JSONObject> list(String c) {
        return CLASSES.computeIfAbsent(c, k -> new ArrayList<>());
    }

    private static JSONObject find(String c, String id) {
        for (JSONObject o : list(c)) if (id.equals(o.optString("objectId"))) return o;
        return null;
    }

    private static JSONObject create(String c, JSONObject b) throws Exception {
        JSONObject o = new JSONObject(b.toString());
        String t = now();
        o.put("objectId", id(10)).put("createdAt", t).put("updatedAt", t);
        list(c).add(o);
        return o;
    }

    private static String now() {
        return ISO.format(new Date());
    }

    private static String id(int n) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, n);
    }
}

// Stands in for the app's backend (exhibitors, filters, events, infos, users, tickets, appointments,
// beacons) and for the social-feed service (paged posts). A JDK HttpServer on localhost:18080 using
// Gson; its data is data.json beside this file (read from the class path), and every picture it names
// (img/<name>) is the plain placeholder.png beside it. Every answer is computed
// from that data and the request; per-user state (check-ins, preferred exhibitors, appointments,
// passwords) is kept in memory until stop(). Users authenticate with "Authorization: Bearer <token>".
package com.dravonor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class StandInServer {
    public static final int PORT = 18080;
    private static StandInServer sRunning;

    private final HttpServer mHttp;
    private final JsonObject mData;
    private final byte[] mPlaceholder;

    /** Starts the server once; later calls return the running instance. */
    public static synchronized StandInServer start() {
        if (sRunning == null) {
            try {
                sRunning = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sRunning;
    }

    /** Stops the server (clients then get no connection); the next start() reloads the data. */
    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mHttp.stop(0);
            sRunning = null;
        }
    }

    private StandInServer() throws IOException {
        mData = JsonParser.parseReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        mPlaceholder = StandInServer.class.getResourceAsStream("placeholder.png").readAllBytes();
        mHttp = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    /** An answer other than 200. */
    private static class Status extends RuntimeException {
        final int code;

        Status(int code) {
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/img/")) {
            send(ex, 200, "image/png", mPlaceholder);
            return;
        }
        int code = 200;
        String out;
        try {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            JsonObject user = auth == null ? null
                    : first("users", u -> auth.equals("Bearer " + s(u, "token")));
            String[] p = ex.getRequestURI().getPath().substring(1).split("/");
            synchronized (this) {
                out = route(ex.getRequestMethod(), p, q, body, user).toString();
            }
        } catch (Status s) {
            code = s.code;
            out = "{}";
        }
        send(ex, code, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonElement route(String m, String[] p, Map<String, String> q, JsonObject b, JsonObject user) {
        String path = String.join("/", p);
        switch (m + " " + path) {
            case "GET beacons": return arr("beacons");
            case "GET infos": return arr("infos");
            case "POST login": return login(s(b, "username"), u -> u.get("password").getAsString().equals(s(b, "password")), s(b, "filter"));
            case "POST login/facebook": return login(null, u -> u.has("facebook_token") && s(u, "facebook_token").equals(s(b, "access_token")), null);
            case "GET users/fairs": return userByName(q.get("username")).get("fairs");
            case "POST users/password-reset":
                if (!contains(userByName(s(b, "username")).getAsJsonArray("fairs"), s(b, "filter"))) throw new Status(404);
                return new JsonObject();
            case "GET exhibitors": return list("exhibitors", e -> true, this::small);
            case "GET events": return list("events", e -> true, e -> event(e, user, false));
            case "GET filters/nations": return filter("nations", q, (n, e) -> s(n, "cod_nazione").equalsIgnoreCase(s(e, "stato")));
            case "GET filters/regions": return filter("regions", q, (r, e) -> s(r, "regione").equals(s(e, "regione")));
            case "GET filters/provinces": return filter("provinces", q, (r, e) -> s(r, "sigla").equalsIgnoreCase(s(e, "provincia")));
            case "GET filters/pavilions": return filter("pavilions", q, (h, e) -> booths(e, q).stream().anyMatch(t -> t.startsWith(s(h, "codice_padiglione") + "_")));
            case "GET filters/stands": return filter("stands", q, (st, e) -> booths(e, q).contains(s(st, "codice_padiglione") + "_" + s(st, "codice_stand")));
            case "GET filters/merchandise": return filter("merchandise", q, (mc, e) -> csv(s(e, "merchandise_list")).contains(s(mc, "id")));
            default:
        }
        if (p.length == 3 && p[0].equals("social") && p[1].equals("feeds")) {
            return posts(p[2], Integer.parseInt(q.getOrDefault("page", "1")));
        }
        if (p.length == 2 && p[0].equals("events")) {
            return event(byId("events", "codice_evento", p[1]), user, true);
        }
        if (p.length == 2 && p[0].equals("champions")) {
            return byId("champions", "id", p[1]);
        }
        if (p.length == 2 && p[0].equals("exhibitors")) {
            return full(byId("exhibitors", "codice_catalogo", p[1]), user);
        }
        // Everything below acts for the logged user.
        if (user == null) throw new Status(401);
        if (p.length == 3 && path.matches("events/\\d+/checkin")) {
            return toggle(user.getAsJsonArray("checkins"), byId("events", "codice_evento", p[1]).get("codice_evento"), m);
        }
        if (p.length == 3 && path.matches("exhibitors/\\d+/preferred")) {
            return toggle(user.getAsJsonArray("preferred"), byId("exhibitors", "codice_catalogo", p[1]).get("codice_catalogo"), m);
        }
        switch (m + " " + path) {
            case "GET tickets": return list("tickets", t -> s(t, "user").equals(s(user, "email")), t -> t);
            case "GET appointments": return list("appointments", a -> s(a, "user").equals(s(user, "email"))
                    || (user.get("tipo_utente").getAsInt() == 3 && s(a, "espositore").equals(s(user, "azienda"))), a -> a);
            case "POST appointments": {
                JsonObject exhibitor = byId("exhibitors", "codice_catalogo", s(b, "codice_catalogo"));
                JsonArray all = mData.getAsJsonArray("appointments");
                JsonObject a = new JsonObject();
                a.addProperty("id", all.size() + 1);
                a.addProperty("user", s(user, "email"));
                a.addProperty("espositore", s(exhibitor, "rag_soc"));
                a.addProperty("data", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date()));
                a.addProperty("note", s(b, "message"));
                a.addProperty("code", String.format(Locale.US, "APP-%04d", all.size() + 1));
                all.add(a);
                return a;
            }
            case "POST appointments/certify": {
                if (!"seller".equals(s(user, "tipo_espositore"))) throw new Status(403);
                JsonObject a = first("appointments", x -> s(x, "code").equals(s(b, "code"))
                        && s(x, "espositore").equals(s(user, "azienda")));
                if (a == null) throw new Status(404);
                a.addProperty("certified_by", s(b, "seller_name"));
                return a;
            }
            case "POST users/password":
                if (!s(user, "password").equals(s(b, "old_password"))) throw new Status(403);
                user.addProperty("password", s(b, "new_password"));
                return new JsonObject();
            default:
                throw new Status(404);
        }
    }

    // ---- users

    private JsonObject userByName(String username) {
        JsonObject u = first("users", x -> s(x, "email").equalsIgnoreCase(username));
        if (u == null) throw new Status(404);
        return u;
    }

    /** The user that username (or, without it, the check) picks, for the fair filter or the first one. */
    private JsonObject login(String username, Predicate<JsonObject> check, String filter) {
        JsonObject u = first("users", x -> (username == null || s(x, "email").equalsIgnoreCase(username)) && check.test(x));
        if (u == null || (filter != null && !contains(u.getAsJsonArray("fairs"), filter))) throw new Status(401);
        JsonObject out = new JsonObject();
        out.addProperty("username", s(u, "email"));
        for (String k : Arrays.asList("token", "nome", "cognome", "email", "telefono", "azienda", "tipo_utente", "tipo_espositore")) {
            if (u.has(k)) out.add(k, u.get(k));
        }
        out.addProperty("sigla", filter != null ? filter : u.getAsJsonArray("fairs").get(0).getAsString());
        return out;
    }

    private static JsonObject toggle(JsonArray set, JsonElement id, String method) {
        set.remove(id);
        if (method.equals("POST")) set.add(id);
        return new JsonObject();
    }

    // ---- exhibitors and their filters

    private static final List<String> SMALL = Arrays.asList("codice_catalogo", "id", "rag_soc", "communities",
            "merchandise_list", "stand_list", "provincia", "stato", "indirizzo", "citta", "vip");

    private JsonObject small(JsonObject e) {
        JsonObject out = new JsonObject();
        for (String k : SMALL) {
            if (e.has(k)) out.add(k, e.get(k));
        }
        return out;
    }

    private JsonObject full(JsonObject e, JsonObject user) {
        JsonObject out = e.deepCopy();
        String code = s(e, "codice_catalogo");
        out.add("rappresentati", list("exhibitors", x -> e.has("rappresentati") && contains(e.getAsJsonArray("rappresentati"), s(x, "codice_catalogo")), this::small));
        out.add("rappresentanti", list("exhibitors", x -> x.has("rappresentati") && contains(x.getAsJsonArray("rappresentati"), code), this::small));
        out.add("merchandise", list("merchandise", mc -> csv(s(e, "merchandise_list")).contains(s(mc, "id")), mc -> mc));
        out.add("stands", stands(st -> csv(s(e, "stand_list")).contains(s(st, "codice_padiglione") + "_" + s(st, "codice_stand"))));
        out.addProperty("preferito", user != null && contains(user.getAsJsonArray("preferred"), code));
        return out;
    }

    private JsonArray stands(Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement h : mData.getAsJsonArray("pavilions")) {
            for (JsonElement st : h.getAsJsonObject().getAsJsonArray("stands")) {
                JsonObject o = st.getAsJsonObject().deepCopy();
                o.add("codice_padiglione", h.getAsJsonObject().get("codice_padiglione"));
                o.add("nome_padiglione", h.getAsJsonObject().get("nome_padiglione"));
                if (keep.test(o)) out.add(o);
            }
        }
        return out;
    }

    /** The exhibitor's "hall_booth" codes that the hall, booth and hallBooth parameters allow. */
    private static List<String> booths(JsonObject e, Map<String, String> q) {
        List<String> out = new ArrayList<>();
        for (String t : csv(s(e, "stand_list"))) {
            if ((!q.containsKey("hall") || t.startsWith(q.get("hall") + "_"))
                    && (!q.containsKey("booth") || t.endsWith("_" + q.get("booth")))
                    && (!q.containsKey("hallBooth") || t.equals(q.get("hallBooth")))) {
                out.add(t);
            }
        }
        return out;
    }

    /** Does the exhibitor meet every constraint sent? */
    private boolean matches(JsonObject e, Map<String, String> q) {
        String merchId = q.get("merchId");
        return (!q.containsKey("community") || csv(s(e, "communities")).contains(q.get("community")))
                && (merchId == null || first("merchandise", mc -> s(mc, "merc_id").equals(merchId)
                        && csv(s(e, "merchandise_list")).contains(s(mc, "id"))) != null)
                && (!q.containsKey("nation") || q.get("nation").equalsIgnoreCase(s(e, "stato")))
                && (!q.containsKey("region") || q.get("region").equals(s(e, "regione")))
                && (!q.containsKey("province") || q.get("province").equalsIgnoreCase(s(e, "provincia")))
                && (!(q.containsKey("hall") || q.containsKey("booth") || q.containsKey("hallBooth")) || !booths(e, q).isEmpty());
    }

    interface Link {
        boolean test(JsonObject option, JsonObject exhibitor);
    }

    /** The options of one kind that some exhibitor meeting every constraint has. */
    private JsonArray filter(String kind, Map<String, String> q, Link link) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : mData.getAsJsonArray("exhibitors")) {
            if (matches(e.getAsJsonObject(), q)) hits.add(e.getAsJsonObject());
        }
        Predicate<JsonObject> linked = o -> hits.stream().anyMatch(e -> link.test(o, e));
        if (kind.equals("stands")) return stands(linked);
        return list(kind, linked, o -> {
            JsonObject c = o.deepCopy();
            c.remove("stands");
            return c;
        });
    }

    // ---- events and posts

    private JsonObject event(JsonObject e, JsonObject user, boolean detail) {
        JsonObject out = e.deepCopy();
        out.addProperty("checked", user != null && contains(user.getAsJsonArray("checkins"), s(e, "codice_evento")));
        if (detail) {
            out.add("champions", list("champions", c -> contains(e.getAsJsonArray("champions"), s(c, "id")), c -> c));
        } else {
            out.remove("champions");
            out.remove("testo");
        }
        return out;
    }

    private JsonObject posts(String stream, int page) {
        if (!mData.getAsJsonObject("social").has(stream)) throw new Status(404);
        JsonArray all = mData.getAsJsonObject("social").getAsJsonArray(stream);
        int limit = mData.get("posts_per_page").getAsInt();
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            items.add(all.get(i));
        }
        JsonObject posts = new JsonObject();
        posts.add("items", items);
        posts.addProperty("limit", limit);
        posts.addProperty("current_page", page);
        JsonObject out = new JsonObject();
        out.add("posts", posts);
        return out;
    }

    // ---- plumbing

    private JsonArray arr(String kind) {
        return mData.getAsJsonArray(kind);
    }

    private JsonArray list(String kind, Predicate<JsonObject> keep, Function<JsonObject, JsonObject> view) {
        JsonArray out = new JsonArray();
        for (JsonElement x : arr(kind)) {
            if (keep.test(x.getAsJsonObject())) out.add(view.apply(x.getAsJsonObject()));
        }
        return out;
    }

    private JsonObject first(String kind, Predicate<JsonObject> keep) {
        for (JsonElement x : arr(kind)) {
            if (keep.test(x.getAsJsonObject())) return x.getAsJsonObject();
        }
        return null;
    }

    private JsonObject byId(String kind, String key, String id) {
        JsonObject o = first(kind, x -> s(x, key).equals(id));
        if (o == null) throw new Status(404);
        return o;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static List<String> csv(String value) {
        return Arrays.asList(value.split(","));
    }

    private static boolean contains(JsonArray a, String value) {
        for (JsonElement x : a) {
            if (x.getAsString().equals(value)) return true;
        }
        return false;
    }
}

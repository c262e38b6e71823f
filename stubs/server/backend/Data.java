/*
 * Part of the stand-in for the event app's back end (see Backend): its data, loaded from stubs/data.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in back end's data: every JSON file in stubs/data is an object of tables (arrays of
 * objects); all are merged into one store, which the routes read and change in memory.
 */
public final class Data {

    /** The request names no known session: the reply is 401 with the app's sessionexpired text. */
    public static final class Unauthorized extends RuntimeException {
    }

    /** The user may not do what the request asks: the reply is 403 with the message. */
    public static final class Forbidden extends RuntimeException {
        public Forbidden(String message) {
            super(message);
        }
    }

    /** The request lacks what the route needs: the reply is 400. */
    public static final class BadRequest extends RuntimeException {
        public BadRequest(String message) {
            super(message);
        }
    }

    private static final JSONObject store = new JSONObject();
    private static final Map<String, Integer> sessions = new HashMap<>();
    private static String sessionExpired;

    private Data() {
    }

    static void load() throws Exception {
        File dir = new File(System.getProperty("backend.data", "stubs/data"));
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            throw new IllegalStateException("no data folder " + dir.getAbsolutePath());
        }
        for (File file : files) {
            JSONObject tables = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> it = tables.keys(); it.hasNext(); ) {
                String name = it.next();
                Object value = tables.get(name);
                if (value instanceof JSONArray && store.opt(name) instanceof JSONArray) {
                    // the same table in several files: its rows are put together
                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                        store.getJSONArray(name).put(((JSONArray) value).get(i));
                    }
                } else {
                    store.put(name, value);
                }
            }
        }
        String strings = new String(Files.readAllBytes(new File(System.getProperty("backend.strings",
                "src/main/res/values/strings.xml")).toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string name=\"sessionexpired\">([^<]*)</string>").matcher(strings);
        sessionExpired = m.find() ? m.group(1).replace("\\'", "'") : "Session expired";
    }

    /** The app's sessionexpired text, which some screens compare with equals. */
    public static String sessionExpired() {
        return sessionExpired;
    }

    /** A table by name; an absent one is made empty. */
    public static JSONArray table(String name) {
        JSONArray table = store.optJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            try {
                store.put(name, table);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return table;
    }

    /** A whole JSON value kept under a name that isn't a table (settings and the like), or null. */
    public static JSONObject object(String name) {
        return store.optJSONObject(name);
    }

    /** The first row of a table whose field equals the value (compared as text), or null. */
    public static JSONObject find(String table, String field, Object value) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row.has(field) && String.valueOf(row.opt(field)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /** All rows of a table whose field equals the value (compared as text). */
    public static JSONArray where(String table, String field, Object value) {
        JSONArray rows = table(table);
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row.has(field) && String.valueOf(row.opt(field)).equals(String.valueOf(value))) {
                found.put(row);
            }
        }
        return found;
    }

    /** One more than the largest "id" of the table. */
    public static int nextId(String table) {
        return nextId(table, "id");
    }

    /** One more than the largest value of the given number field of the table (e.g. "uid" of users). */
    public static int nextId(String table, String field) {
        JSONArray rows = table(table);
        int max = 0;
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.optJSONObject(i).optInt(field));
        }
        return max + 1;
    }

    /** Opens a session for a user of table "users" and answers its new token. */
    public static String openSession(int uid) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, uid);
        return token;
    }

    /** The user whose session the request's token names; else Unauthorized. */
    public static JSONObject user(Request request) {
        return userByToken(request.token());
    }

    /** The user whose session the token names (for callers that send it under another name); else Unauthorized. */
    public static JSONObject userByToken(String token) {
        Integer uid = token == null ? null : sessions.get(token);
        JSONObject user = uid == null ? null : find("users", "uid", uid);
        if (user == null) {
            throw new Unauthorized();
        }
        return user;
    }

    /** The event the request names with eid; else BadRequest. */
    public static JSONObject event(Request request) {
        JSONObject event = find("events", "id", request.intParam("eid"));
        if (event == null) {
            throw new BadRequest("no event " + request.param("eid"));
        }
        return event;
    }

    /** The lower-case hex SHA-512 of a text, as the app sends passwords. */
    public static String sha512(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the user's "events" list holds the event id. */
    public static boolean inEvent(JSONObject user, int eid) {
        JSONArray events = user.optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++) {
            if (events.optInt(i) == eid) {
                return true;
            }
        }
        return false;
    }

    /** The users whose "events" list holds the event id. */
    public static JSONArray usersOfEvent(int eid) {
        JSONArray found = new JSONArray();
        JSONArray users = table("users");
        for (int i = 0; i < users.length(); i++) {
            if (inEvent(users.optJSONObject(i), eid)) {
                found.put(users.optJSONObject(i));
            }
        }
        return found;
    }

    /** A link as the app gets it: data files keep paths on this server ("image/x"); "null", "" and full URLs stay as they are. */
    public static String url(String path) {
        if (path == null || path.isEmpty() || path.equals("null") || path.contains("://")) {
            return path;
        }
        return base() + path;
    }

    /** The base address of this server, for links in replies. */
    public static String base() {
        return "http://127.0.0.1:" + Backend.PORT + "/";
    }

}

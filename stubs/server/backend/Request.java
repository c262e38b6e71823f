/*
 * Part of the stand-in for the event app's back end (see Backend): one request.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One call to the stand-in back end: its route name, the rest of its path, headers, query and form fields. */
public final class Request {
    public final String method;
    /** The first path segment: the name of the URL string resource. */
    public final String name;
    /** What follows the name in the path (a token appended by the app), without the slash. */
    public final String rest;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> query = new HashMap<>();
    private final Map<String, String> form = new HashMap<>();

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        int slash = path.indexOf('/');
        name = slash < 0 ? path : path.substring(0, slash);
        rest = slash < 0 ? "" : path.substring(slash + 1);
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), query);
        byte[] body = readAll(exchange.getRequestBody());
        String type = header("content-type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(new String(body, StandardCharsets.UTF_8), type.replaceFirst(".*boundary=", ""));
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        }
    }

    /** A header by name (case ignored), or null. */
    public String header(String key) {
        return headers.get(key.toLowerCase());
    }

    /** A form field, else a query parameter, else a header: the app sends the same names in all three ways. */
    public String param(String key) {
        if (form.containsKey(key)) {
            return form.get(key);
        }
        if (query.containsKey(key)) {
            return query.get(key);
        }
        return header(key);
    }

    /** A parameter that must be there and be a number. */
    public int intParam(String key) {
        String value = param(key);
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new Data.BadRequest("parameter " + key + " is not a number: " + value);
        }
    }

    public String token() {
        return param("token");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void parseMultipart(String body, String boundary) {
        for (String part : body.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            int nameAt = head.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            String key = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            form.put(key, value);
        }
    }
}

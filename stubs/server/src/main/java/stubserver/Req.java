// Part of the REST server stand-in for the app's tests and start: one HTTP exchange as the handlers
// see it (query, multipart/form-data or JSON body, signed-in user) and the answer they set.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Req {
    /** An uploaded file part. */
    static final class Part {
        final String filename, type;
        final byte[] data;

        Part(String filename, String type, byte[] data) {
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    final String method;
    String[] args = new String[0];
    final Map<String, List<String>> query = new HashMap<>();
    final Map<String, String> form = new HashMap<>();
    final Map<String, List<Part>> files = new HashMap<>();
    JsonObject json = new JsonObject();
    Store.User user;

    int status = 200;
    Object body;
    /** Bytes of a served media file, answered as they are. */
    byte[] raw;

    Req(String method, String rawQuery, String contentType, byte[] body) {
        this.method = method;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
        String ct = contentType == null ? "" : contentType.toLowerCase();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (ct.startsWith("multipart/") && b.find()) {
            parseMultipart(body, b.group(1));
        } else if (body.length > 0 && (ct.contains("json") || body[0] == '{')) {
            try {
                JsonElement e = new JsonParser().parse(new String(body, UTF_8));
                if (e.isJsonObject()) json = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // a body that is not JSON reads as an empty object
            }
        }
    }

    int arg(int i) {
        return Integer.parseInt(args[i]);
    }

    /** First query value, or "" when absent. */
    String q(String key) {
        List<String> v = query.get(key);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    /** A text field from the form or the JSON body, or null when absent. */
    String field(String key) {
        if (form.containsKey(key)) return form.get(key);
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    void send(int status, Object body) {
        this.status = status;
        this.body = body;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char, so the body is cut as text and turned back into bytes.
        String all = new String(body, ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = new String(part.substring(0, headEnd).getBytes(ISO_8859_1), UTF_8);
            byte[] data = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2)).getBytes(ISO_8859_1);
            String name = header(head, "[;\\s]name=\"([^\"]*)\""), filename = header(head, "[;\\s]filename=\"([^\"]*)\"");
            if (name == null) continue;
            if (filename == null) form.put(name, new String(data, UTF_8));
            else files.computeIfAbsent(name, x -> new ArrayList<>())
                    .add(new Part(filename, header(head, "(?im)^content-type:\\s*([^\\r\\n;]+)"), data));
        }
    }

    private static String header(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }
}

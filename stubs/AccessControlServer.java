// Stand-in for the access-control server, which can't be had here. It answers what the app calls:
// POST /accesscontrol with {login, password, organisationId, terminal, value}, and the page that
// the app's WebView loads. Run: java stubs/AccessControlServer.java PORT LOGIN PASSWORD CODES_FILE
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AccessControlServer {
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
            + "<div id=\"result\"></div>"
            + "<button onclick=\"Android.reconnect()\">Переподключиться</button>"
            + "</body></html>";

    private AccessControlServer() {}

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], Path.of(args[3]));
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1 (port 0 takes a free one); the codes file has one allowed code a line. */
    public static HttpServer start(int port, String login, String password, Path codesFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
                if (exchange.getRequestMethod().equals("GET")) {
                    send(exchange, 200, "text/html; charset=utf-8", PAGE);
                } else if (!exchange.getRequestMethod().equals("POST")
                        || !exchange.getRequestURI().getPath().equals("/accesscontrol")) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    Map<String, String> request = parseObject(body);
                    if (!login.equals(request.get("login")) || !password.equals(request.get("password"))) {
                        send(exchange, 401, "application/json", "{\"error\":\"unauthorized\"}");
                    } else {
                        List<String> codes = Files.readAllLines(codesFile, StandardCharsets.UTF_8);
                        boolean allowed = codes.stream().map(String::trim).anyMatch(c -> c.equals(request.get("value")));
                        send(exchange, 200, "application/json",
                                "{\"result\":\"" + (allowed ? "allowed" : "denied") + "\"}");
                    }
                }
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads a flat JSON object; string values are unescaped, other values are kept as written. */
    static Map<String, String> parseObject(String json) {
        Map<String, String> fields = new HashMap<>();
        try {
            readObject(json, fields);
        } catch (RuntimeException e) {
            fields.clear(); // not a JSON object: no login, so the request is refused
        }
        return fields;
    }

    private static void readObject(String json, Map<String, String> fields) {
        int[] at = {skip(json, 0)};
        expect(json, at, '{');
        while (json.charAt(at[0]) != '}') {
            String key = readString(json, at);
            expect(json, at, ':');
            String value;
            if (json.charAt(at[0]) == '"') {
                value = readString(json, at);
            } else {
                int start = at[0];
                while (",}".indexOf(json.charAt(at[0])) < 0) at[0]++;
                value = json.substring(start, at[0]).trim();
                at[0] = skip(json, at[0]);
            }
            fields.put(key, value);
            if (json.charAt(at[0]) == ',') at[0] = skip(json, at[0] + 1);
        }
    }

    private static String readString(String json, int[] at) {
        expect(json, at, '"');
        StringBuilder out = new StringBuilder();
        int i = at[0];
        for (char c = json.charAt(i); c != '"'; c = json.charAt(++i)) {
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = json.charAt(++i);
            switch (e) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u': out.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16)); i += 4; break;
                default: out.append(e);
            }
        }
        at[0] = skip(json, i + 1);
        return out.toString();
    }

    private static void expect(String json, int[] at, char c) {
        if (json.charAt(at[0]) != c) throw new IllegalArgumentException("expected " + c + " at " + at[0]);
        at[0] = skip(json, at[0] + 1);
    }

    private static int skip(String json, int i) {
        while (i < json.length() && Character.isWhitespace(json.charAt(i))) i++;
        return i;
    }
}

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's server (not rebuilt here), on loopback only. It is no part of the app.
 * Run: java stubs/server/GameServer.java APP_KEY NEWEST_CODE_VERSION SHOW_MESSAGE PORT [PORT...]
 *
 * GET  /app/setting?app_id=APP_KEY&code=1  Base64 of {update_host, show_message, upload_host}
 *      (also as a form POST); another app_id gets 403
 * GET  /app/version                        {code_version, download_url}
 * POST /upload                             stores the file of multipart field "key", answers its address
 * GET  /files/NAME                         a stored file
 */
public class GameServer {

    public static void main(String[] args) throws IOException {
        String appKey = args[0];
        int newestVersion = Integer.parseInt(args[1]);
        boolean showMessage = Boolean.parseBoolean(args[2]);
        Path store = Files.createTempDirectory("game-server");
        for (int i = 3; i < args.length; i++) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[i])), 0);
            String base = "http://127.0.0.1:" + args[i];
            server.createContext("/app/setting", ex -> {
                String query = ex.getRequestURI().getRawQuery();
                if ("POST".equals(ex.getRequestMethod())) {
                    query = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                }
                if (!appKey.equals(params(query).get("app_id"))) {
                    reply(ex, 403, "unknown app_id");
                    return;
                }
                String json = "{\"update_host\":\"" + base + "\",\"show_message\":" + showMessage
                        + ",\"upload_host\":\"" + base + "/upload\"}";
                reply(ex, 200, Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
            });
            server.createContext("/app/version", ex -> reply(ex, 200,
                    "{\"code_version\":" + newestVersion + ",\"download_url\":\"" + base + "/download\"}"));
            server.createContext("/upload", ex -> {
                byte[] file = formFile(ex, "key");
                if (file == null) {
                    reply(ex, 400, "no file in form field key");
                    return;
                }
                String name = UUID.randomUUID() + ".img";
                Files.write(store.resolve(name), file);
                reply(ex, 200, base + "/files/" + name);
            });
            server.createContext("/files/", ex -> {
                Path file = store.resolve(ex.getRequestURI().getPath().substring("/files/".length())).normalize();
                if (!file.getParent().equals(store) || !Files.isRegularFile(file)) {
                    reply(ex, 404, "not found");
                    return;
                }
                byte[] data = Files.readAllBytes(file);
                ex.sendResponseHeaders(200, data.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            });
            server.start();
            System.out.println("game server stand-in on " + base);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The content of the multipart/form-data part named field, or null. */
    private static byte[] formFile(HttpExchange ex, String field) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd > 0 && part.substring(0, headEnd).contains("name=\"" + field + "\"") && part.endsWith("\r\n")) {
                return part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}

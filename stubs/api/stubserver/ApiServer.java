// Stub of the station API server, which can't be had here: it serves the app's own JSON from
// stations.tsv and the logos from upload/ beside it, and keeps the tokens posted to register.php.
// Run alone with `java stubs/api/stubserver/ApiServer.java PORT [DATA]`; the tests start it
// in-process.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {

    private final HttpServer server;
    private final Map<String, String> categoryNames = new HashMap<>();
    private final List<String[]> categories = new ArrayList<>();
    private final List<String[]> stations = new ArrayList<>();
    private final Path upload;
    /** The tokens that register.php was given, in order. */
    public final List<String> tokens = new CopyOnWriteArrayList<>();

    public ApiServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields[0].equals("category")) {
                categories.add(fields);
                categoryNames.put(fields[1], fields[2]);
            } else if (fields[0].equals("station")) {
                stations.add(fields);
            }
        }
        upload = data.toAbsolutePath().resolveSibling("upload");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bangla_radio_app/api.php", this::api);
        server.createContext("/bangla_radio_app/register.php", this::register);
        server.createContext("/bangla_radio_app/upload/", this::image);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        List<String> items = new ArrayList<>();
        if (query.containsKey("latest")) {
            List<String[]> newest = new ArrayList<>(stations);
            newest.sort(Comparator.comparingInt((String[] s) -> Integer.parseInt(s[1])).reversed());
            int count = Math.min(Integer.parseInt(query.get("latest")), newest.size());
            for (String[] station : newest.subList(0, count)) {
                items.add(station(station));
            }
        } else if (query.containsKey("cat_id")) {
            for (String[] station : stations) {
                if (station[2].equals(query.get("cat_id"))) {
                    items.add(station(station));
                }
            }
        } else {
            for (String[] category : categories) {
                items.add("{\"cid\":" + quote(category[1]) + ",\"category_name\":" + quote(category[2])
                        + ",\"category_image\":" + quote(category[3]) + "}");
            }
        }
        answer(exchange, 200, "{\"Json\":[" + String.join(",", items) + "]}");
    }

    private String station(String[] s) {
        return "{\"id\":" + quote(s[1]) + ",\"radio_name\":" + quote(s[3]) + ",\"category_name\":"
                + quote(categoryNames.get(s[2])) + ",\"radio_image\":" + quote(s[4]) + ",\"radio_url\":" + quote(s[5]) + "}";
    }

    private void register(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = form(body).get("token");
        if (!exchange.getRequestMethod().equals("POST") || token == null || token.isEmpty()) {
            answer(exchange, 400, "{\"success\":0}");
            return;
        }
        tokens.add(token);
        answer(exchange, 200, "{\"success\":1}");
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = upload.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            answer(exchange, 404, "{\"success\":0}");
            return;
        }
        answer(exchange, 200, URLConnection.guessContentTypeFromName(file.toString()), Files.readAllBytes(file));
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        answer(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/api/stations.tsv");
        ApiServer server = new ApiServer(Integer.parseInt(args[0]), data);
        server.start();
        System.out.println("stub API server on http://127.0.0.1:" + server.port());
    }
}

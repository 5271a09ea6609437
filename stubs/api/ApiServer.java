// Stand-in for the app's remote PHP API (index.php/mobile_api/user/...) and for the app-store page
// the update check reads, neither of which can be had here. A small HTTP server on the JDK's own
// com.sun.net.httpserver that answers the app's form posts and file uploads from ApiStore's data.
package api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    private static final String API_PATH = "/index.php/mobile_api/user/";
    private static final String STORE_PATH = "/store/apps/details";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ApiStore store;

    private ApiServer(HttpServer http, ApiStore store) {
        this.http = http;
        this.store = store;
    }

    /** Arguments: port (default 8080) and data file (default stubs/api/seed.json). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = start(port, Path.of(args.length > 1 ? args[1] : "stubs/api/seed.json"));
        System.out.println("API serving http://localhost:" + server.port() + "/index.php/mobile_api/");
        System.out.println("Store listing http://localhost:" + server.port() + STORE_PATH
                + "?id=com.galrotro.watco");
    }

    /** Starts serving the data file's data on the port, 0 for a free one. */
    public static ApiServer start(int port, Path dataFile) {
        try {
            ApiServer server = new ApiServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0),
                    new ApiStore(dataFile));
            server.http.createContext("/", server::handle);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of the rows the server holds in a table, e.g. "consumers", "installations", "pvr". */
    public List<Map<String, String>> rows(String table) {
        synchronized (store) {
            List<Map<String, String>> copy = new ArrayList<>();
            store.table(table).forEach(row -> copy.add(new LinkedHashMap<>(row)));
            return copy;
        }
    }

    /** The version the store listing shows, so a test can offer an update. */
    public void setStoreVersion(String version) {
        synchronized (store) {
            store.storeVersion = version;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals(STORE_PATH)) {
                String version;
                synchronized (store) {
                    version = store.storeVersion;
                }
                send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><div>Current Version"
                        + "<span itemprop=\"softwareVersion\">" + version + "</span></div></body></html>");
                return;
            }
            Map<String, Object> answer = null;
            if (path.startsWith(API_PATH) && exchange.getRequestMethod().equals("POST")) {
                String method = path.substring(API_PATH.length());
                byte[] body = exchange.getRequestBody().readAllBytes();
                synchronized (store) {
                    answer = method.equals("uploadFile")
                            ? upload(exchange.getRequestHeaders().getFirst("Content-Type"), body)
                            : store.call(method, form(new String(body, StandardCharsets.UTF_8)));
                }
            }
            if (answer == null) {
                send(exchange, 404, "application/json; charset=utf-8", GSON.toJson(ApiStore.fail("Not found")));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json; charset=utf-8", GSON.toJson(ApiStore.fail(e.toString())));
        } finally {
            exchange.close();
        }
    }

    /** Stores the file part of a multipart/form-data body. */
    private Map<String, Object> upload(String contentType, byte[] body) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) return ApiStore.fail("Expected a multipart/form-data body");
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int next = text.indexOf("\r\n" + delimiter, at + delimiter.length());
            if (next < 0) break;
            int headStart = at + delimiter.length() + 2;
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            if (headEnd >= 0 && headEnd < next) {
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(headStart, headEnd));
                if (filename.find()) {
                    return store.upload(filename.group(1), Arrays.copyOfRange(body, headEnd + 4, next));
                }
            }
            at = next + 2;
        }
        return ApiStore.fail("No file was sent");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

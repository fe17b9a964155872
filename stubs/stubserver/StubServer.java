// Stand-in for the maker's content server (not reachable here): serves the files of its data folder on loopback and keeps the messages posted to /contacto.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET answers the file of the data folder named by the path (the query string is ignored), 404
 * when there is none. The data folder is stubs/data under the working directory, or the folder
 * given by the system property stubserver.data. POST to /contacto keeps the url-decoded form
 * fields as one message and answers 200.
 */
public class StubServer {

    public static final int PORT = 8089;

    private final HttpServer server;
    private final File dataDir = new File(System.getProperty("stubserver.data", "stubs/data"));
    private final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public StubServer() throws IOException {
        this(PORT);
    }

    /** Port 0 takes a free port; getPort() tells which. */
    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The messages posted to /contacto, oldest first. */
    public List<Map<String, String>> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod()) && "/contacto".equals(path)) {
            Map<String, String> message = parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            messages.add(message);
            System.out.println("Mensaje recibido: " + message);
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        File file = new File(dataDir, path);
        if (path.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Serves until killed; an optional first argument is the port. */
    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        stub.start();
        System.out.println("StubServer en http://127.0.0.1:" + stub.getPort() + "/ sirviendo " + stub.dataDir.getAbsolutePath());
    }
}

// Stand-in for the school's assessment portal, for running and testing the app on this machine.
// It listens on 127.0.0.1 only, under /SubjectAppPortal/: the app's calls are form-encoded POSTs
// (see Portal), and GET serves the files the answers point to (the school logo, the videos).
// Start: java -cp gson-2.8.9.jar:<classes> portal.PortalServer PORT [studentsFile]
// Its data is stubs/portal/data/ under the working directory, or -Dportal.data=<that directory>.
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PortalServer {
    static final String PREFIX = "/SubjectAppPortal/";

    private final HttpServer http;
    private final Portal portal;
    private final Path dataDir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Integer> failing = new java.util.concurrent.ConcurrentHashMap<>();

    private PortalServer(HttpServer http, Portal portal, Path dataDir) {
        this.http = http;
        this.portal = portal;
        this.dataDir = dataDir;
    }

    /**
     * Starts a portal on 127.0.0.1 (port 0: a free one). extraStudents may be null, or a JSON array
     * of students (LoginSuccessModel's field names, ExpireDate as yyyy-MM-dd for a licence).
     */
    public static PortalServer start(int port, Path extraStudents) {
        try {
            Path dir = dataDir();
            Portal portal = new Portal(Data.load(dir.resolve("portal-data.json")),
                    extraStudents == null ? List.of() : Data.loadStudents(extraStudents));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            PortalServer server = new PortalServer(http, portal, dir);
            http.createContext(PREFIX, server::handle);
            http.start();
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

    /** Answers every later call of that path with this HTTP status and an empty body, as a failing server does. */
    public void fail(String path, int status) {
        failing.put(path, status);
    }

    /** The OTP last made for this mobile number and not used yet, or null. */
    public String otpFor(String mobile) {
        return portal.otpFor(mobile);
    }

    /** The video logs the app has sent, as their forms. */
    public List<Map<String, String>> videoLogs() {
        return portal.videoLogs();
    }

    /** The practice records the app has sent, as their forms. */
    public List<Map<String, String>> practice() {
        return portal.practice();
    }

    /** The feedback and complaints the app has sent, as their forms. */
    public List<Map<String, String>> feedback() {
        return portal.feedback();
    }

    public static void main(String[] args) {
        PortalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("http://127.0.0.1:" + server.port() + PREFIX);
        System.out.flush();
    }

    private static Path dataDir() throws IOException {
        String set = System.getProperty("portal.data");
        for (String candidate : set != null ? List.of(set) : List.of("stubs/portal/data", "data")) {
            Path dir = Paths.get(candidate).toAbsolutePath().normalize();
            if (Files.isRegularFile(dir.resolve("portal-data.json"))) return dir;
        }
        throw new IOException("no portal-data.json in " + (set != null ? set : "stubs/portal/data or data"));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            if (failing.containsKey(path)) {
                send(ex, failing.get(path), "text/plain", new byte[0]);
            } else if (ex.getRequestMethod().equals("GET")) {
                serveFile(ex, path);
            } else if (ex.getRequestMethod().equals("POST")) {
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + PREFIX;
                Object out = portal.call(path, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), base);
                if (out == null) send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                else if (out instanceof String) send(ex, 200, "text/plain; charset=UTF-8", ((String) out).getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Decodes an application/x-www-form-urlencoded body; a field left out is simply absent. */
    static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return f;
    }

    /** Serves logo.png or videos/NAME from the data directory, whole or as one byte range. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        Path file = dataDir.resolve(path).normalize();
        boolean allowed = path.equals("logo.png") || file.getParent() != null && file.getParent().equals(dataDir.resolve("videos"));
        if (!allowed || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        long first = 0, last = bytes.length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] ends = range.substring(6).trim().split("-", 2);
            try {
                if (ends[0].isEmpty()) {
                    first = Math.max(0, bytes.length - Long.parseLong(ends[1].trim()));
                } else {
                    first = Long.parseLong(ends[0].trim());
                    if (ends.length > 1 && !ends[1].isBlank()) last = Math.min(last, Long.parseLong(ends[1].trim()));
                }
                code = 206;
            } catch (NumberFormatException e) {
                first = 0;
            }
            if (code == 206 && (first > last || first >= bytes.length)) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            if (code == 206) ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String type = path.endsWith(".png") ? "image/png" : "video/mp4";
        byte[] part = java.util.Arrays.copyOfRange(bytes, (int) first, (int) last + 1);
        send(ex, code, type, part);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}

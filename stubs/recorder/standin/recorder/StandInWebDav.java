/*
 * Stand-in for the drive recorder's WebDAV service (a device part, not rebuilt): it serves the recorder's SD card, a
 * folder, on 127.0.0.1 to the app's driversupport WebDAV clients (sardine's PROPFIND, okhttp GETs). It speaks what
 * those clients send: PROPFIND with Depth 0 or 1 (a 207 multistatus of the path and, for a folder, its entries, with
 * href, displayname, getcontentlength, getcontenttype, getlastmodified and resourcetype taken from the files), GET of
 * a file, whole or, with a Range of bytes=a-b or bytes=a-, in part (206); a Range it cannot parse is ignored and the
 * whole file sent, as HTTP has it. Every request needs the account by Basic auth (401 otherwise); a path that is not
 * on the card gets 404, other methods 405. DINF files are served dated from today (DinfMaker.served), as over FTP.
 * It records the requests it received for tests.
 */
package standin.recorder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StandInWebDav implements Closeable {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Path root;
    private final String authorization;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in recorder webdav");
        t.setDaemon(true);
        return t;
    });
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** Serves the folder {@code card} on 127.0.0.1:{@code port} (0: any free port) to the given account. */
    public StandInWebDav(int port, File card, String user, String password) throws IOException {
        this.root = card.toPath().toAbsolutePath().normalize();
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Requests received, in order: method, path, and the Depth or Range header when sent ("GET /MOVE/x Range: bytes=0-1"). */
    public List<String> getReceivedRequests() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (HttpExchange x = exchange) {
            String method = x.getRequestMethod();
            String path = x.getRequestURI().getPath();
            String depth = x.getRequestHeaders().getFirst("Depth");
            String range = x.getRequestHeaders().getFirst("Range");
            received.add(method + " " + path + (depth != null ? " Depth: " + depth : "") + (range != null ? " Range: " + range : ""));
            x.getRequestBody().readAllBytes();
            if (!authorization.equals(x.getRequestHeaders().getFirst("Authorization"))) {
                x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"recorder\"");
                send(x, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!file.startsWith(root) || !Files.exists(file)) {
                send(x, 404, "text/plain", (path + ": not found").getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("PROPFIND")) {
                propfind(x, file, "0".equals(depth));
            } else if (method.equals("GET") && Files.isRegularFile(file)) {
                get(x, file, range);
            } else {
                x.getResponseHeaders().set("Allow", "PROPFIND, GET");
                send(x, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void propfind(HttpExchange x, Path file, boolean selfOnly) throws IOException {
        List<Path> entries = new ArrayList<>();
        entries.add(file);
        if (Files.isDirectory(file) && !selfOnly) {
            try (Stream<Path> list = Files.list(file)) {
                entries.addAll(list.sorted().collect(Collectors.toList()));
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<D:multistatus xmlns:D=\"DAV:\">\n");
        for (Path p : entries) {
            boolean folder = Files.isDirectory(p);
            String href = "/" + root.relativize(p).toString().replace('\\', '/');
            try {
                href = new URI(null, null, folder && !href.endsWith("/") ? href + "/" : href, null).toASCIIString();
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            xml.append("<D:response><D:href>").append(href).append("</D:href><D:propstat><D:prop>")
                    .append("<D:displayname>").append(p.equals(root) ? "" : p.getFileName()).append("</D:displayname>")
                    .append("<D:getlastmodified>").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(
                            Files.getLastModifiedTime(p).toInstant().atOffset(ZoneOffset.UTC))).append("</D:getlastmodified>")
                    .append(folder ? "<D:resourcetype><D:collection/></D:resourcetype><D:getcontenttype>httpd/unix-directory</D:getcontenttype>"
                            : "<D:resourcetype/><D:getcontentlength>" + DinfMaker.served(p).length + "</D:getcontentlength><D:getcontenttype>"
                            + type(p) + "</D:getcontenttype>")
                    .append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n");
        }
        xml.append("</D:multistatus>\n");
        send(x, 207, "application/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void get(HttpExchange x, Path file, String range) throws IOException {
        byte[] data = DinfMaker.served(file);
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            send(x, 200, type(file), data); // no Range, or one that does not parse: the whole file
            return;
        }
        long first = Long.parseLong(m.group(1));
        long last = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
        if (first >= data.length || first > last) {
            x.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(x, 416, "text/plain", new byte[0]);
            return;
        }
        x.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
        send(x, 206, type(file), Arrays.copyOfRange(data, (int) first, (int) last + 1));
    }

    private static String type(Path file) {
        return file.getFileName().toString().toUpperCase().endsWith(".MP4") ? "video/mp4" : "application/octet-stream";
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}

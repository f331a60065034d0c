/*
 * Stand-in for Google's Gmail API server (gmail.googleapis.com cannot be reached from here): an HTTP server on
 * 127.0.0.1 that takes users.messages.send as the real Gmail client library sends it: POST
 * gmail/v1/users/{userId}/messages/send with a bearer token and a JSON body (gzip-compressed by the client) whose
 * "raw" field is the RFC 822 message in URL-safe base64. It keeps the decoded messages and answers with the sent
 * message's id, as Gmail does; without a token it answers 401, without a message or recipient 400. The app's client
 * is pointed here by gmail_root_url in setting.properties.
 */
package standin.gmail;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.model.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class StandInGmail implements Closeable {
    private static final String SEND = "/gmail/v1/users/[^/]+/messages/send";

    private final HttpServer server;
    private final List<MimeMessage> sent = Collections.synchronizedList(new ArrayList<>());

    /** Listens at the host and port of the given root URL (the app's gmail_root_url). */
    public StandInGmail(String rootUrl) throws IOException {
        URI root = URI.create(rootUrl);
        server = HttpServer.create(new InetSocketAddress(root.getHost(), root.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The messages sent through it, decoded, oldest first. */
    public List<MimeMessage> getSent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    /** A sent message as a reader sees it: sender, recipients, subject and text. */
    public static String describe(MimeMessage mail) throws Exception {
        return "From: " + mail.getHeader("From", ", ") + "\nTo: " + mail.getHeader("To", ", ")
                + "\nSubject: " + mail.getSubject() + "\n\n" + mail.getContent();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().matches(SEND)) {
                answer(exchange, 404, "Not Found");
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() <= 7) {
                answer(exchange, 401, "Login Required");
                return;
            }
            InputStream body = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            Message request = GsonFactory.getDefaultInstance().fromInputStream(body, StandardCharsets.UTF_8, Message.class);
            MimeMessage mail;
            try {
                mail = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(request.decodeRaw()));
                if (mail.getAllRecipients() == null) {
                    throw new IllegalArgumentException("Recipient address required");
                }
            } catch (Exception e) {
                answer(exchange, 400, "Invalid message: " + e.getMessage());
                return;
            }
            sent.add(mail);
            String id = Long.toHexString(System.nanoTime());
            Message reply = new Message().setId(id).setThreadId(id).setLabelIds(List.of("SENT"));
            send(exchange, 200, GsonFactory.getDefaultInstance().toString(reply));
        }
    }

    private static void answer(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, status, "{\"error\":{\"code\":" + status + ",\"message\":\"" + message.replace("\"", "'") + "\"}}");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

/*
 * Stand-in for the drive recorder's FTP service (a device part, not rebuilt): it serves the recorder's SD card, a
 * folder, on 127.0.0.1 to the app's driversupport FTP clients (commons-net). It speaks what those clients send:
 * USER/PASS (checked), TYPE A/I, PASV (also sent raw as "PASV " with its reply ignored), PORT (active mode, the
 * server connects back to the client), NLST and RETR, QUIT; anything else gets 502. NLST <dir> answers paths
 * relative to the card root that can be sent back as NLST/RETR arguments ("MOVE/100", then
 * "MOVE/100/261201093000_M0001.MP4"); NLST of a plain file or of a missing path answers 550. A client that closes
 * the data connection early (the thumbnail reader) gets 426. DINF files are served dated from today (DinfMaker.served). It records the command lines it received for tests.
 */
package standin.recorder;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StandInFtp implements Closeable {
    /** How long a data connection is waited for (the app's data timeouts are 3 to 60 s). */
    private static final int DATA_WAIT_MS = 10000;

    private final Path root;
    private final String user;
    private final String password;
    private final ServerSocket server;
    private final Thread acceptor;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();

    /** Serves the folder {@code card} on 127.0.0.1:{@code port} (0: any free port) to the given account. */
    public StandInFtp(int port, File card, String user, String password) throws IOException {
        this.root = card.toPath().toAbsolutePath().normalize();
        this.user = user;
        this.password = password;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        acceptor = new Thread(this::acceptLoop, "stand-in recorder ftp");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Command lines received, in order, as sent (PASS included). */
    public List<String> getReceivedCommands() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Session s : sessions) {
            s.close();
        }
        awaitEnd(acceptor); // the port is free once the blocked accept has returned
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Session s = new Session(server.accept());
                sessions.add(s);
                Thread t = new Thread(s::run, "stand-in recorder ftp session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One control connection. */
    private final class Session {
        private final Socket control;
        private Writer out;
        private String userGiven;
        private boolean loggedIn;
        /** Listener of the last PASV, or null. */
        private ServerSocket passive;
        /** Client address of the last PORT, or null. */
        private InetSocketAddress active;

        Session(Socket control) {
            this.control = control;
        }

        void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
                out = new OutputStreamWriter(control.getOutputStream(), StandardCharsets.UTF_8);
                reply(220, "Stand-in recorder FTP ready");
                String line;
                while ((line = in.readLine()) != null) {
                    received.add(line);
                    if (!handle(line)) {
                        break;
                    }
                }
            } catch (IOException ignored) {
                // the client went away
            } finally {
                close();
            }
        }

        /** Answers one command line; false ends the session. */
        private boolean handle(String line) throws IOException {
            String trimmed = line.trim();
            int space = trimmed.indexOf(' ');
            String verb = (space < 0 ? trimmed : trimmed.substring(0, space)).toUpperCase();
            String arg = space < 0 ? "" : trimmed.substring(space + 1).trim();
            switch (verb) {
                case "USER":
                    userGiven = arg;
                    loggedIn = false;
                    reply(331, "Password required");
                    return true;
                case "PASS":
                    loggedIn = user.equals(userGiven) && password.equals(arg);
                    reply(loggedIn ? 230 : 530, loggedIn ? "Logged in" : "Login incorrect");
                    return true;
                case "QUIT":
                    reply(221, "Goodbye");
                    return false;
                default:
                    break;
            }
            if (!loggedIn) {
                reply(530, "Not logged in");
                return true;
            }
            switch (verb) {
                case "TYPE":
                    reply(200, "Type set to " + arg);
                    break;
                case "PASV":
                    closePassive();
                    active = null;
                    passive = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                    passive.setSoTimeout(DATA_WAIT_MS);
                    int p = passive.getLocalPort();
                    reply(227, "Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 0xFF) + ")");
                    break;
                case "PORT":
                    String[] n = arg.split(",");
                    if (n.length != 6) {
                        reply(501, "Bad PORT");
                        break;
                    }
                    closePassive();
                    active = new InetSocketAddress(n[0] + "." + n[1] + "." + n[2] + "." + n[3],
                            Integer.parseInt(n[4]) * 256 + Integer.parseInt(n[5]));
                    reply(200, "PORT command successful");
                    break;
                case "NLST":
                    nlst(arg);
                    break;
                case "RETR":
                    retr(arg);
                    break;
                default:
                    reply(502, "Command not implemented");
                    break;
            }
            return true;
        }

        private void nlst(String arg) throws IOException {
            Path dir = resolve(arg);
            if (dir == null || !Files.isDirectory(dir)) {
                closePassive();
                reply(550, arg + ": No such directory");
                return;
            }
            List<String> names;
            try (Stream<Path> list = Files.list(dir)) {
                names = list.map(p -> root.relativize(p).toString().replace('\\', '/')).sorted().collect(Collectors.toList());
            }
            StringBuilder text = new StringBuilder();
            for (String name : names) {
                text.append(name).append("\r\n");
            }
            send(text.toString().getBytes(StandardCharsets.UTF_8), "file list");
        }

        private void retr(String arg) throws IOException {
            Path file = resolve(arg);
            if (file == null || !Files.isRegularFile(file)) {
                closePassive();
                reply(550, arg + ": No such file");
                return;
            }
            send(DinfMaker.served(file), arg);
        }

        /** Sends data over the connection set up by the last PASV or PORT, then 226 (or 426 when the client closed it early). */
        private void send(byte[] data, String what) throws IOException {
            if (passive == null && active == null) {
                reply(425, "Use PASV or PORT first");
                return;
            }
            reply(150, "Opening data connection for " + what + " (" + data.length + " bytes)");
            Socket socket;
            try {
                if (passive != null) {
                    socket = passive.accept();
                } else {
                    socket = new Socket();
                    socket.connect(active, DATA_WAIT_MS);
                }
            } catch (IOException e) {
                reply(425, "Can't open data connection");
                return;
            } finally {
                closePassive();
                active = null;
            }
            boolean whole = true;
            try (Socket s = socket; OutputStream stream = s.getOutputStream()) {
                stream.write(data);
                stream.flush();
            } catch (IOException e) {
                whole = false; // the client closed the data connection early (broken pipe)
            }
            reply(whole ? 226 : 426, whole ? "Transfer complete" : "Connection closed; transfer aborted");
        }

        /** The card path of an NLST/RETR argument, or null when it leaves the card. */
        private Path resolve(String arg) {
            Path p = root.resolve(arg.replaceFirst("^/+", "")).normalize();
            return p.startsWith(root) ? p : null;
        }

        private void reply(int code, String text) throws IOException {
            out.write(code + " " + text + "\r\n");
            out.flush();
        }

        private void closePassive() {
            if (passive != null) {
                try {
                    passive.close();
                } catch (IOException ignored) {
                }
                passive = null;
            }
        }

        void close() {
            closePassive();
            try {
                control.close();
            } catch (IOException ignored) {
            }
            sessions.remove(this);
        }
    }

    /** Waits (briefly) for a thread blocked on a closed socket to leave it, which releases the socket. */
    static void awaitEnd(Thread thread) {
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

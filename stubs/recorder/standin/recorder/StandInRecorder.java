/*
 * Stand-in for the drive recorder (a device, not rebuilt): its control socket on 127.0.0.1, speaking the
 * recorder's framing (STX, length, product class, car id, format, counter, command, payload, CRC, checksum, ETX)
 * as the app's driversupport library sends and reads it. It answers every request the app sends with a reply of
 * the right shape: login with a password check, keep-alive (0x05 / 0x70), maintenance mode start and end,
 * disconnect, the setting file (0x91, then 0x92 blocks paced by the app's acks), setting uploads (0x93, merged into
 * its setting records), live images (0x31, then 0x32 blocks) and the RTSP mode switch.
 * Its product class, password and answers are settings; it records the commands it received for tests.
 * When asked, it sends the app an event notice (0x10), as when it records an event.
 * A password uploaded in CARNUM.DL becomes the password its login checks.
 */
package standin.recorder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInRecorder implements Closeable {
    /** Format of a command or notice, and of a reply. */
    private static final int COMMAND = 2, REPLY = 3;
    /** Largest data block of a multi-block transfer. */
    private static final int BLOCK = 32768;
    /** File type of SETINF.DAT in 0x91 / 0x92. */
    private static final byte SETINF = 0x10;
    /** Upload type of UPDT_MNG.DAT, the last file of an upload; GROUP.DL, CARNUM.DL, CARGROUP.DL. */
    private static final int UPDT_MNG = 0x81, CARNUM = 0x82, CARGROUP = 0x83, GROUP = 0x84;

    /** The recorder's SD card as it ships with the stand-in: its setting files (and recordings). */
    public static final File CARD = new File(System.getProperty("recorder.card", "stubs/recorder/card"));

    /** Product class written in byte 4 of every frame (2 = separate unit, 4 = all-in-one). */
    public volatile int productClass = 4;
    /** The recorder's Wi-Fi password, checked at login. */
    public volatile String password;
    /** Whether requests get replies at all (false: frames are read and left unanswered). */
    public volatile boolean answering = true;
    /** Reply code to a maintenance request: 0x00/0x01 granted, 0xF0 moving, others refused. */
    public volatile int maintenanceReply = 0x01;
    /** Result code in the reply to a live image request (0x31): 0x00 sends a picture, others refuse it. */
    public volatile int liveImageReply = 0x00;

    private final byte[] carId = {0x00, 0x12, 0x00, 0x00, 0x03, 0x45, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    private final ServerSocket server;
    private final Thread acceptor;
    private final List<Integer> received = Collections.synchronizedList(new ArrayList<>());
    private final List<byte[]> receivedPayloads = Collections.synchronizedList(new ArrayList<>());
    /** Setting records by code (SETINF.DAT), in file order. */
    private final Map<Integer, byte[]> settings = new LinkedHashMap<>();
    /** Uploaded files by upload type, as last received whole. */
    private final Map<Integer, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile Connection connection;
    private volatile boolean maintenance;
    private StandInFtp ftp;
    private StandInWebDav webDav;

    public StandInRecorder(int port, String password) throws IOException {
        this.password = password;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        acceptor = new Thread(this::acceptLoop, "stand-in recorder");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Command codes of the requests received, in order (replies and acks from the app left out). */
    public List<Integer> getReceivedCommands() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Payloads of the requests received with the given command code, in order. */
    public List<byte[]> getReceivedPayloads(int code) {
        List<byte[]> payloads = new ArrayList<>();
        synchronized (received) {
            for (int i = 0; i < received.size(); i++) {
                if (received.get(i) == code) {
                    payloads.add(receivedPayloads.get(i));
                }
            }
        }
        return payloads;
    }

    public boolean isMaintenance() {
        return maintenance;
    }

    public boolean isConnected() {
        return connection != null;
    }

    /** Closes the app's connection, as the recorder does when it drops the link; it goes on listening. */
    public void dropConnection() {
        Connection c = connection;
        if (c != null) {
            c.close();
        }
    }

    /** The last file the app uploaded under the given type (0x84 GROUP.DL, 0x82 CARNUM.DL, 0x83 CARGROUP.DL, 0x81 UPDT_MNG.DAT). */
    public byte[] getUpload(int type) {
        return uploads.get(type);
    }

    /**
     * Sends the connected app an event notice (0x10, format 2), as the recorder does when it records an event: the
     * drive record of the event (types, the time now, position unknown), the event picture's id and its name.
     */
    public void sendEventNotice(int type1, int type2) throws IOException {
        Connection c = connection;
        if (c == null) {
            throw new IllegalStateException("no app is connected");
        }
        c.sendEventNotice(type1, type2);
    }

    /** Loads the setting records from a SETINF.DAT image (24-byte header, then 8-byte records). */
    public synchronized void setSettingFile(byte[] file) {
        settings.clear();
        int count = file[8] & 0xFF;
        for (int i = 0; i < count && 24 + i * 8 + 8 <= file.length; i++) {
            byte[] record = Arrays.copyOfRange(file, 24 + i * 8, 32 + i * 8);
            settings.put(((record[0] & 0xFF) << 8) | (record[1] & 0xFF), record);
        }
    }

    /** Loads the settings of a unit type from the card: "separate" (file info 07 05) or "allinone" (07 16). */
    public void useUnit(String unit) throws IOException {
        if (!unit.equals("separate") && !unit.equals("allinone")) {
            throw new IllegalArgumentException("unit " + unit);
        }
        setSettingFile(Files.readAllBytes(new File(CARD, unit.equals("separate") ? "SETINF0705.DAT" : "SETINF0716.DAT").toPath()));
    }

    /** The SETINF.DAT image the recorder sends now. */
    public synchronized byte[] getSettingFile() {
        ByteBuffer file = ByteBuffer.allocate(24 + settings.size() * 8);
        file.putLong(System.currentTimeMillis()).put((byte) settings.size()).put(new byte[7]).putLong(0x0012000003450000L);
        for (byte[] record : settings.values()) {
            file.put(record);
        }
        return file.array();
    }

    /** Starts the recorder's FTP service over its card (CARD) on 127.0.0.1:port for the given account; close() stops it. */
    public StandInFtp serveFtp(int port, String user, String password) throws IOException {
        return ftp = new StandInFtp(port, CARD, user, password);
    }

    /** Starts the recorder's WebDAV service over its card (CARD) on 127.0.0.1:port for the given account; close() stops it. */
    public StandInWebDav serveWebDav(int port, String user, String password) throws IOException {
        return webDav = new StandInWebDav(port, CARD, user, password);
    }

    @Override
    public void close() throws IOException {
        server.close();
        StandInFtp.awaitEnd(acceptor);
        if (ftp != null) {
            ftp.close();
        }
        if (webDav != null) {
            webDav.close();
        }
        Connection c = connection;
        if (c != null) {
            c.close();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Connection previous = connection;
                if (previous != null) {
                    previous.close();
                }
                Connection c = new Connection(socket);
                connection = c;
                Thread reader = new Thread(c::readLoop, "stand-in recorder connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Merges the records of the uploaded GROUP.DL, CARNUM.DL and CARGROUP.DL into the setting records. */
    private synchronized void mergeUploads() {
        for (int type : new int[] {GROUP, CARNUM, CARGROUP}) {
            byte[] file = uploads.get(type);
            for (int i = 0; file != null && i + 8 <= file.length; i += 8) {
                byte[] record = Arrays.copyOfRange(file, i, i + 8);
                int code = ((record[0] & 0xFF) << 8) | (record[1] & 0xFF);
                byte xor = 0;
                for (int k = 0; k < 7; k++) {
                    xor ^= record[k];
                }
                // FF fill, the fixed 00 FF.. slot and records with a bad XOR are no setting
                if (code != 0xFFFF && record[2] != (byte) 0xFF && xor == record[7]) {
                    settings.put(code, record);
                }
            }
        }
        adoptWifiPassword();
    }

    /** The Wi-Fi password records (0x0155..0x0158, 5 bytes each, zero-padded) become the password its login checks. */
    private void adoptWifiPassword() {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int code = 0x0155; code <= 0x0158 && settings.containsKey(code); code++) {
            text.write(settings.get(code), 2, 5);
        }
        String pw = new String(text.toByteArray(), StandardCharsets.US_ASCII).replaceAll("\u0000+$", "");
        if (!pw.isEmpty()) {
            password = pw;
        }
    }

    /** One app connection: reads frames and answers them. */
    private final class Connection {
        private final Socket socket;
        private final OutputStream out;
        private int counter;
        /** Blocks of the setting file still to send, each after the app's ack of the previous one. */
        private final Deque<byte[]> settingBlocks = new ArrayDeque<>();
        private final ByteArrayOutputStream upload = new ByteArrayOutputStream();
        private boolean live;
        /** Id of the last event picture. */
        private int pictureId;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (connection == this) {
                connection = null;
                maintenance = false;
            }
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] head = new byte[4];
                    in.readFully(head, 0, 2);
                    if (head[0] != (byte) 0xF0 || head[1] != 0x0F) {
                        continue; // resync on the next STX
                    }
                    in.readFully(head, 2, 2);
                    byte[] frame = Arrays.copyOf(head, (((head[2] & 0xFF) << 8) | (head[3] & 0xFF)) + 4);
                    in.readFully(frame, 4, frame.length - 4);
                    handle(frame);
                }
            } catch (IOException e) {
                close();
            }
        }

        private void handle(byte[] frame) throws IOException {
            int format = frame[22];
            int code = frame[26] & 0xFF;
            byte[] payload = Arrays.copyOfRange(frame, 27, frame.length - 6);
            if (format == REPLY) {
                if (code == 0x92 && !settingBlocks.isEmpty()) {
                    send(COMMAND, 0x92, nextCounter(), settingBlocks.poll());
                } else if (code == 0x32 && live) {
                    sendLiveImage();
                }
                return;
            }
            synchronized (received) {
                received.add(code);
                receivedPayloads.add(payload);
            }
            if (!answering) {
                return;
            }
            int appCounter = ((frame[23] & 0xFF) << 8) | (frame[24] & 0xFF);
            switch (code) {
                case 0x04: // login
                    reply(code, appCounter, passwordOf(payload).equals(password) ? new byte[] {0x01, 0x00} : new byte[] {0x41, 0x00});
                    break;
                case 0x70: // location confirm (keep-alive of product class 2): a drive record and one byte
                    reply(code, appCounter, driveRecord());
                    break;
                case 0xF0: // maintenance mode request
                    reply(code, appCounter, new byte[] {(byte) maintenanceReply});
                    maintenance = maintenanceReply == 0x00 || maintenanceReply == 0x01;
                    break;
                case 0xF1: // end of maintenance mode: the recorder reboots
                    reply(code, appCounter, new byte[] {0x00});
                    close();
                    break;
                case 0x91: // setting file request
                    reply(code, appCounter, new byte[] {payload[0], 0x00});
                    queueSettingFile();
                    send(COMMAND, 0x92, nextCounter(), settingBlocks.poll());
                    break;
                case 0x93: // setting file upload, block by block
                    receiveUpload(code, appCounter, payload);
                    break;
                case 0x31: // live image request
                    reply(code, appCounter, new byte[] {0x00, (byte) liveImageReply});
                    live = liveImageReply == 0x00;
                    if (live) {
                        sendLiveImage();
                    }
                    break;
                case 0x3E: // live image stop
                    live = false;
                    reply(code, appCounter, new byte[] {0x00});
                    break;
                default: // keep-alive 0x05, disconnect 0x02, RTSP mode 0x33 and the rest: OK
                    reply(code, appCounter, new byte[] {0x00});
                    break;
            }
        }

        private String passwordOf(byte[] login) {
            int end = 17;
            while (end < login.length && login[end] != 0x00 && login[end] != (byte) 0xFF) {
                end++;
            }
            return login.length < 17 ? "" : new String(login, 17, end - 17, StandardCharsets.US_ASCII);
        }

        private byte[] driveRecord() {
            ByteBuffer record = ByteBuffer.allocate(33);
            record.put((byte) 0x80).put((byte) 0x00).putInt((int) (System.currentTimeMillis() / 1000));
            record.put(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
            return record.array();
        }

        private void queueSettingFile() {
            byte[] file = getSettingFile();
            int total = Math.max(1, (file.length + BLOCK - 1) / BLOCK);
            settingBlocks.clear();
            for (int block = 1; block <= total; block++) {
                int from = (block - 1) * BLOCK, len = Math.min(BLOCK, file.length - from);
                settingBlocks.add(ByteBuffer.allocate(7 + len).put(SETINF).putShort((short) total)
                        .putShort((short) block).putShort((short) len).put(file, from, len).array());
            }
        }

        private void receiveUpload(int code, int appCounter, byte[] payload) throws IOException {
            ByteBuffer in = ByteBuffer.wrap(payload);
            int type = in.get() & 0xFF, total = in.getShort() & 0xFFFF, block = in.getShort() & 0xFFFF, size = in.getShort() & 0xFFFF;
            if (block == 1) {
                upload.reset();
            }
            upload.write(payload, 7, Math.min(size, payload.length - 7));
            ByteBuffer answer = ByteBuffer.allocate(productClass == 5 ? 5 : 4);
            answer.put((byte) type).putShort((short) block).put((byte) 0x00);
            reply(code, appCounter, answer.array());
            if (block == total) {
                uploads.put(type, upload.toByteArray());
                if (type == UPDT_MNG) {
                    mergeUploads();
                }
            }
        }

        private void sendEventNotice(int type1, int type2) throws IOException {
            long now = System.currentTimeMillis();
            ByteBuffer notice = ByteBuffer.allocate(50);
            notice.put((byte) type1).put((byte) type2).putInt((int) (now / 1000));
            notice.put(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
            notice.position(32);
            notice.put((byte) ++pictureId).put(String.format("%ty%<tm%<td%<tH%<tM%<tS.JPG", now).getBytes(StandardCharsets.US_ASCII));
            send(COMMAND, 0x10, nextCounter(), notice.array());
        }

        private void sendLiveImage() throws IOException {
            byte[] image = LiveImage.next();
            send(COMMAND, 0x32, nextCounter(), ByteBuffer.allocate(11 + image.length).put(new byte[5]).putShort((short) 1)
                    .putShort((short) 1).putShort((short) image.length).put(image).array());
            live = false; // one picture per request
        }

        private int nextCounter() {
            return counter = (counter + 1) & 0xFFFF;
        }

        private void reply(int code, int appCounter, byte[] payload) throws IOException {
            send(REPLY, code, appCounter, payload);
        }

        private synchronized void send(int format, int code, int frameCounter, byte[] payload) throws IOException {
            out.write(frame(format, code, frameCounter, payload));
            out.flush();
        }

        private byte[] frame(int format, int code, int frameCounter, byte[] payload) {
            ByteBuffer frame = ByteBuffer.allocate(payload.length + 33);
            frame.put((byte) 0xF0).put((byte) 0x0F).putShort((short) (payload.length + 29));
            frame.put((byte) productClass).put((byte) 0x01).put((byte) 0x02).put(carId);
            frame.put((byte) format).putShort((short) frameCounter).put((byte) 0x00).put((byte) code).put(payload);
            frame.putShort((short) crc16(frame.array(), 4, 23 + payload.length));
            int sum = 0;
            for (int i = 2; i < frame.position(); i++) {
                sum += frame.array()[i] & 0xFF;
            }
            frame.putShort((short) sum).put((byte) 0xAA).put((byte) 0x55);
            return frame.array();
        }
    }

    /** CRC-16/CCITT (polynomial 0x1021, initial 0xFFFF), as the frames carry it. */
    static int crc16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}

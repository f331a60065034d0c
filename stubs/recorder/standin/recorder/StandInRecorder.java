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
 * It answers the library's other calls (events, protect, position, movement, drive settings, SD format, drive
 * information, transfers) from its card and its state, and sends their notices on request.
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
    /** Whether it granted maintenance mode and was not asked to end it (a login then answers mode 2). */
    private volatile boolean granted;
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
        granted = false;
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
        connected().sendEventNotice(type1, type2);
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
                if (code == 0x32 && live) {
                    sendLiveImage();
                } else if (blocks.containsKey(code) && !blocks.get(code).isEmpty()) {
                    send(COMMAND, code, nextCounter(), blocks.get(code).poll());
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
                    // mode 2: the app comes back (once) to a recorder that granted maintenance mode and still holds it
                    boolean right = passwordOf(payload).equals(password), back = granted && right;
                    reply(code, appCounter, right ? new byte[] {0x01, (byte) (back ? 2 : 0)} : new byte[] {0x41, 0x00});
                    maintenance = back;
                    granted = false;
                    break;
                case 0x70: // location confirm (keep-alive of product class 2): a drive record and one byte
                    reply(code, appCounter, driveRecord());
                    break;
                case 0xF0: // maintenance mode request
                    reply(code, appCounter, new byte[] {(byte) maintenanceReply});
                    maintenance = maintenanceReply == 0x00 || maintenanceReply == 0x01;
                    granted = maintenance;
                    break;
                case 0xF1: // end of maintenance mode: the recorder reboots
                    reply(code, appCounter, new byte[] {0x00});
                    granted = false;
                    close();
                    break;
                case 0x91: // setting file request: the file follows as 0x92 blocks
                    reply(code, appCounter, new byte[] {payload[0], 0x00});
                    if (payload[0] == EVENT_LIST) {
                        sendBlocks(0x92, getEventFile(), new byte[] {EVENT_LIST});
                    } else {
                        sendBlocks(0x92, getSettingFile(), new byte[] {SETINF});
                    }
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
                case 0x21: case 0x50: case 0x51: case 0x52: case 0x53: case 0x60: case 0x61: case 0x41: case 0x94:
                case 0xF2: case 0xF3: case 0xF4: case 0xA1: case 0x81:
                    answerLibraryCall(code, appCounter, payload);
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
            putPosition(record);
            return record.array();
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

        /** Blocks still to send per code (0x92 setting file or event list, 0x22 event data, 0x82 drive information, 0xA3 outside notice), each after the app's ack. */
        private final Map<Integer, Deque<byte[]>> blocks = new java.util.HashMap<>();

        /** Answers the library's other calls (events, protect, position alarm, movement, drive settings, SD format, transfers). */
        private void answerLibraryCall(int code, int appCounter, byte[] payload) throws IOException {
            switch (code) {
                case 0x21: { // event data: [id]['M' + name][...]; the event's movie follows as 0x22 blocks
                    File movie = eventMovie(new String(payload, 2, 16, StandardCharsets.US_ASCII));
                    reply(code, appCounter, new byte[] {payload[0], (byte) (movie == null ? 0x01 : 0x00)});
                    if (movie != null) {
                        sendBlocks(0x22, Files.readAllBytes(movie.toPath()), new byte[] {payload[0], 0x00, 0x01, 0x00, 0x01});
                    }
                    break;
                }
                case 0x50: case 0x51: { // protect / unprotect an event: [id]['M' + name] -> [result][id][name]
                    String name = new String(payload, 2, 16, StandardCharsets.US_ASCII);
                    int id = protectEvent(name, code == 0x50);
                    reply(code, appCounter, ByteBuffer.allocate(19).put((byte) (id < 0 ? 0x01 : 0x00)).put((byte) Math.max(id, 0))
                            .put(payload, 1, 17).array());
                    break;
                }
                case 0x52: { // protect the recording of a minute: [yy][MM][dd][HH][mm][00 00] -> [result][id][name]
                    String minute = String.format("%02d%02d%02d%02d%02d", payload[0], payload[1], payload[2], payload[3], payload[4]);
                    String name = protectMovie(minute);
                    reply(code, appCounter, ByteBuffer.allocate(19).put((byte) (name == null ? 0x01 : 0x00))
                            .put((byte) (name == null ? 0 : 1)).put(("M" + (name == null ? "" : name)).getBytes(StandardCharsets.US_ASCII)).array());
                    break;
                }
                case 0x53: { // unprotect a recording: [id]['M' + name] -> [result][id][name]
                    boolean was = releaseMovie(new String(payload, 2, 16, StandardCharsets.US_ASCII));
                    reply(code, appCounter, ByteBuffer.allocate(19).put((byte) (was ? 0x00 : 0x01)).put(payload, 0, 18).array());
                    break;
                }
                case 0x60: // position alarm: the file follows as 0x61 blocks
                    upload.reset();
                    reply(code, appCounter, new byte[] {0x00});
                    break;
                case 0x61: case 0xA1: { // position alarm [total][block][size][data]; outside transfer [00][total][block][size][data]
                    ByteBuffer in = ByteBuffer.wrap(payload, code == 0xA1 ? 1 : 0, payload.length - (code == 0xA1 ? 1 : 0));
                    int total = in.getShort() & 0xFFFF, block = in.getShort() & 0xFFFF, size = in.getShort() & 0xFFFF;
                    if (block == 1) {
                        upload.reset();
                    }
                    upload.write(payload, in.position(), Math.min(size, in.remaining()));
                    reply(code, appCounter, code == 0xA1 ? ByteBuffer.allocate(4).put((byte) 0).putShort((short) block).put((byte) 0).array()
                            : ByteBuffer.allocate(3).putShort((short) block).put((byte) 0).array());
                    if (block == total) {
                        uploads.put(code == 0xA1 ? 0xA1 : POS_ALARM, upload.toByteArray());
                        if (code == 0xA1) {
                            send(COMMAND, 0xA2, nextCounter(), new byte[] {0x00, 0x00}); // transfer complete
                        }
                    }
                    break;
                }
                case 0x41: // movement or crew input: [type1][type2][6 bytes added info]
                    movement = Arrays.copyOf(payload, 8);
                    if (payload[0] == 0x02) {
                        crew = Integer.parseInt(String.format("%02x%02x%02x%02x", payload[2], payload[3], payload[4], payload[5]));
                    }
                    reply(code, appCounter, new byte[] {0x00});
                    break;
                case 0xF2: // drive setting change: kept until reflected
                    driveChange = payload;
                    reply(code, appCounter, new byte[] {0x00});
                    break;
                case 0xF3: // reflect the drive setting change
                    reply(code, appCounter, new byte[] {(byte) (driveChange == null ? 0x01 : 0x00)});
                    if (driveChange != null) {
                        driveSetting = driveChange;
                    }
                    break;
                case 0xF4: { // drive confirm [item 0..3]: [00][the reflected setting's byte for the item]
                    byte[] setting = driveSetting;
                    reply(code, appCounter, new byte[] {0x00, setting != null && payload[0] < setting.length ? setting[payload[0]] : (byte) 0xFF});
                    break;
                }
                case 0x94: // SD card format: [mode] -> [result], then the format notice (0x95)
                    reply(code, appCounter, new byte[] {0x00});
                    formatted = true;
                    protectedMovies.clear();
                    send(COMMAND, 0x95, nextCounter(), new byte[] {0x00});
                    break;
                case 0x81: { // drive information: [type][start u32][end u32] -> [type][result], then 0x82 blocks
                    ByteBuffer in = ByteBuffer.wrap(payload);
                    byte type = in.get();
                    byte[] file = driveInfo(in.getInt() & 0xFFFFFFFFL, in.getInt() & 0xFFFFFFFFL);
                    reply(code, appCounter, new byte[] {type, (byte) (file == null ? 0x01 : 0x00)});
                    if (file != null) {
                        sendBlocks(0x82, file, new byte[] {type});
                    }
                    break;
                }
                default:
                    reply(code, appCounter, new byte[] {0x00});
            }
        }

        /** Sends data as blocks of a notice: [head][total u16][block u16][len u16][part], each block after the app's ack of the one before. */
        private void sendBlocks(int code, byte[] data, byte[] head) throws IOException {
            Deque<byte[]> queue = new ArrayDeque<>();
            int total = Math.max(1, (data.length + BLOCK - 1) / BLOCK);
            for (int block = 1; block <= total; block++) {
                int from = (block - 1) * BLOCK, len = Math.min(BLOCK, data.length - from);
                queue.add(ByteBuffer.allocate(head.length + 6 + len).put(head).putShort((short) total).putShort((short) block)
                        .putShort((short) len).put(data, from, len).array());
            }
            blocks.put(code, queue);
            send(COMMAND, code, nextCounter(), queue.poll());
        }

        /** Sends a movement change notice (0x40): a drive record of the given types at its position now. */
        void sendDriveRecordNotice(int noticeCode, int type1, int type2) throws IOException {
            byte[] record = driveRecord();
            record[0] = (byte) type1;
            record[1] = (byte) type2;
            send(COMMAND, noticeCode, nextCounter(), Arrays.copyOf(record, 32));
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

    /** File type of the event list (MOV_PRCT.DAT) in 0x91 / 0x92; upload type of POSALARM.DL. */
    private static final byte EVENT_LIST = 0x1A;
    private static final int POS_ALARM = 0x85;
    /** Where the recorder is now (degrees; NaN: unknown), sent in its drive records (0x70, 0x40, 0xA3). */
    public volatile double longitude = Double.NaN, latitude = Double.NaN;
    /** Its event list (MOV_PRCT.DAT of the card, with the protect flags it was sent), read on first use. */
    private byte[] eventFile;
    /** Names of the recordings protected on request (0x52), in order. */
    private final List<String> protectedMovies = Collections.synchronizedList(new ArrayList<>());
    /** The last movement input (0x41), the crew number set, the drive setting change (0xF2) and the one reflected (0xF3). */
    private volatile byte[] movement, driveChange, driveSetting;
    private volatile int crew = -1;
    /** Whether the card was formatted (0x94): its event list is then empty. */
    private volatile boolean formatted;

    /** The crew number last set (SetCrewRequest), or -1. */
    public int getCrew() {
        return crew;
    }

    /** The last movement input (0x41): type1, type2 and the added info. */
    public byte[] getMovement() {
        return movement;
    }

    /** Names of the recordings protected now. */
    public List<String> getProtectedMovies() {
        return new ArrayList<>(protectedMovies);
    }

    /** The event list as the recorder sends it now: the card's MOV_PRCT.DAT with the protect flags set since (a header alone once formatted). */
    public synchronized byte[] getEventFile() {
        try {
            if (eventFile == null) {
                eventFile = Files.readAllBytes(new File(CARD, "MOVE/MOV_PRCT.DAT").toPath());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return formatted ? Arrays.copyOf(eventFile, 512) : eventFile.clone();
    }

    /** The 1-based number of the event of that name (16 characters) in its event list now, or -1 if there is none. */
    private int eventNumber(String name) {
        byte[] file = getEventFile();
        for (int i = 1; 512 * (i + 1) <= file.length; i++) {
            if (name.equals(new String(file, 512 * i + 64, 16, StandardCharsets.US_ASCII))) {
                return i;
            }
        }
        return -1;
    }

    /** Sets or clears the protect flag of the event of that name (16 characters); its 1-based number, or -1 if there is none. */
    private synchronized int protectEvent(String name, boolean protect) {
        int i = eventNumber(name);
        if (i > 0) {
            eventFile[512 * i + 80] = (byte) (protect ? 1 : 0);
        }
        return i;
    }

    /** The movie of the event of that name on the card (12-digit start, 4-digit chapter), or null. */
    private File eventMovie(String name) {
        if (eventNumber(name) < 0) {
            return null;
        }
        File[] found = new File(CARD, "MOVE").listFiles();
        String mp4 = name.substring(0, 12) + "_M" + name.substring(12) + ".MP4";
        for (File dir : found == null ? new File[0] : found) {
            if (new File(dir, mp4).isFile()) {
                return new File(dir, mp4);
            }
        }
        return null;
    }

    /** Protects the first recording (VREC_MOV_MNG.DAT) that starts in the given minute (yyMMddHHmm); its name, or null. */
    private String protectMovie(String minute) throws IOException {
        byte[] list = formatted ? new byte[0] : Files.readAllBytes(new File(CARD, "MOVE/VREC_MOV_MNG.DAT").toPath());
        for (int at = 64; at + 80 <= list.length && list[at] != (byte) 0xFF; at += 80) {
            String name = new String(list, at + 64, 16, StandardCharsets.US_ASCII);
            if (name.startsWith(minute)) {
                protectedMovies.add(name);
                return name;
            }
        }
        return null;
    }

    private boolean releaseMovie(String name) {
        return protectedMovies.remove(name);
    }

    /** The first drive information file (DRINF, dated from today) holding a drive record in [start, end] (epoch seconds), or null. */
    private byte[] driveInfo(long start, long end) throws IOException {
        File[] files = new File(CARD, "DRINF").listFiles((dir, n) -> n.matches("DINF[0-9]{2}\\.DAT"));
        if (formatted || files == null) {
            return null;
        }
        Arrays.sort(files);
        for (File f : files) {
            byte[] file = DinfMaker.served(f.toPath());
            for (int at = 16; at + 32 <= file.length && !(file[at] == -1 && file[at + 1] == -1); at += 32) {
                long time = ByteBuffer.wrap(file, at + 2, 4).getInt() & 0xFFFFFFFFL;
                if (time >= start && time <= end) {
                    return file;
                }
            }
        }
        return null;
    }

    /** Writes its position (1/36000 degree, 3 bytes each) into a drive record. */
    private void putPosition(ByteBuffer record) {
        if (!Double.isNaN(longitude) && !Double.isNaN(latitude)) {
            int lon = (int) Math.round(longitude * 36000), lat = (int) Math.round(latitude * 36000);
            record.put(6, (byte) (lon >> 16)).put(7, (byte) (lon >> 8)).put(8, (byte) lon);
            record.put(9, (byte) (lat >> 16)).put(10, (byte) (lat >> 8)).put(11, (byte) lat);
        }
    }

    private Connection connected() {
        Connection c = connection;
        if (c == null) {
            throw new IllegalStateException("no app is connected");
        }
        return c;
    }

    /** Sends a movement change notice (0x40) of the given types at its position now: 0x50-0x52 are movements, others warnings. */
    public void sendMovementNotice(int type1, int type2) throws IOException {
        connected().sendDriveRecordNotice(0x40, type1, type2);
    }

    /** Sends outside transfer information (0xA3, transfer number 1): its drive record now, as blocks. */
    public void sendOutsideNotice() throws IOException {
        Connection c = connected();
        c.sendBlocks(0xA3, Arrays.copyOf(c.driveRecord(), 32), new byte[] {0x01});
    }

    /** Ends maintenance mode on its own and tells the app (0xF5). */
    public void sendMaintenanceEndNotice() throws IOException {
        Connection c = connected();
        maintenance = false;
        granted = false;
        c.send(COMMAND, 0xF5, c.nextCounter(), new byte[] {0x00});
    }
}

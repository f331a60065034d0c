/*
 * Makes the recordings on the stand-in recorder's SD card (stubs/recorder/card/MOVE): short MP4 chapters that carry
 * the recorder's telemetry, the recording list VREC_MOV_MNG.DAT and the event list MOV_PRCT.DAT, as the app's
 * CardFileIoUtils and Mp4FileParser read them. Run by hand from the repository root (not by the build); it calls
 * Debian's ffmpeg for the pictures (testsrc 320x180, 10 fps, 3 s, libx264, faststart) and writes everything else:
 *
 *     java stubs/recorder/standin/recorder/CardMaker.java [card folder, default stubs/recorder/card]
 *
 * Each MP4 gets a second top-level mdat (8 zero bytes, then a 64-byte base record and one block per second of ten
 * 64-byte frame records) and a top-level udat box indexing them: [size]["udat"][0][count][count x (file offset,
 * length)]. Times are UTC epoch seconds; "ticks" are the recorder's millisecond clock since it was switched on.
 * Positions are in 1/36000 degree (bit 23 = negative), speeds in 0.1 km/h, G in 1/8000 G.
 */
package standin.recorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CardMaker {
    /** Trigger codes of recordings (VREC_MOV_MNG.DAT, MP4 records): always-record, G, parking, switch. */
    static final int AR_REC = 0x17, DETECT_G = 0x10, PARKING_REC = 0x12, DETECT_SW = 0x20;
    /** Protect trigger codes of MOV_PRCT.DAT. */
    static final int PROTECT_G = 0x1000, PROTECT_PARKING = 0x1002, PROTECT_SW = 0x2001;
    /** Chapter length in seconds and frames per second of the pictures and of the telemetry. */
    static final int SECONDS = 3, FPS = 10;
    /** Frame record id of a picture (0xAA would be sound). */
    static final int ID_VIDEO = 0x01;
    static final double METRES_PER_DEGREE = 111320.0;
    static final DateTimeFormatter NAME = DateTimeFormatter.ofPattern("yyMMddHHmmss").withZone(ZoneOffset.UTC);

    /** Telemetry of one frame. */
    static final class Sample {
        int speed, gx, gy, gz = 8000, sw;
    }

    /** A drive or parking session: chapters in sequence from one start, with its telemetry per frame. */
    abstract static class Session {
        final String dir;
        final long start, boot;
        final int chapters;
        final double heading;
        double lat, lon;
        /** Seconds from the session start to the event, the event's protect trigger, protect value, chapter trigger. */
        double eventAt = -1;
        int protectTrigger, protect, eventTrigger;
        /** Chapters (1-based) the recorder has not entered in VREC_MOV_MNG.DAT. */
        int unregistered = -1;

        Session(String dir, String startUtc, String bootUtc, int chapters, double lat, double lon, double heading) {
            this.dir = dir;
            this.start = Instant.parse(startUtc).getEpochSecond();
            this.boot = Instant.parse(bootUtc).getEpochSecond();
            this.chapters = chapters;
            this.lat = lat;
            this.lon = lon;
            this.heading = heading;
        }

        Session event(double at, int protectTrigger, int protect, int chapterTrigger) {
            this.eventAt = at;
            this.protectTrigger = protectTrigger;
            this.protect = protect;
            this.eventTrigger = chapterTrigger;
            return this;
        }

        /** Telemetry at t seconds from the session start. */
        abstract Sample at(double t);

        String prefix() {
            return NAME.format(Instant.ofEpochSecond(start));
        }

        int eventChapter() {
            return (int) (eventAt / SECONDS) + 1;
        }
    }

    /** One frame of a session, with its position. */
    static final class Frame {
        Sample s;
        long date, tick;
        int lat, lon, secondInChapter, frameInSecond;
        /** The event's protect trigger on the event frame, else 0. */
        int eventType;
    }

    private static int dataId = 1001;
    private static int hue;

    public static void main(String[] args) throws Exception {
        File card = new File(args.length > 0 ? args[0] : "stubs/recorder/card");
        File move = new File(card, "MOVE");
        List<Session> sessions = new ArrayList<>();

        // Day 1, a drive from Tokyo Station north-east at about 50 km/h; a hard jolt (G event, protect 0) at
        // 09:30:04.5, in chapter 2: the car brakes to 30 km/h and drives on. Chapter 3 follows it.
        sessions.add(new Session("100", "2026-12-01T09:30:00Z", "2026-12-01T09:25:00Z", 4, 35.681236, 139.767125, 45) {
            @Override
            Sample at(double t) {
                Sample s = new Sample();
                double v;
                if (t < 4.5) {
                    v = 50 + 2 * Math.sin(t);
                } else if (t < 5.5) {
                    v = 50 + 2 * Math.sin(4.5) - (50 + 2 * Math.sin(4.5) - 30) * (t - 4.5);
                } else {
                    v = Math.min(38, 30 + 2 * (t - 5.5));
                }
                s.speed = (int) Math.round(v * 10);
                if (t >= 4.5 && t < 4.6) {
                    s.gx = g(-1.35);
                    s.gy = g(0.42);
                    s.gz = g(1.21);
                } else if (t >= 4.6 && t < 5.5) {
                    s.gx = g(-0.62);
                    s.gy = g(0.10);
                } else {
                    s.gx = g(0.04 * Math.sin(3 * t));
                    s.gy = g(0.06 * Math.cos(2 * t));
                }
                return s;
            }
        }.event(4.5, PROTECT_G, 0, DETECT_G));

        // Day 1, parked near Hibiya: a bump (parking event, protect 0) at 10:15:01.5, in chapter 1. Chapter 2 is on
        // the card but not in VREC_MOV_MNG.DAT, so it is listed nowhere and found as the event's next chapter.
        Session parking = new Session("100", "2026-12-01T10:15:00Z", "2026-12-01T09:25:00Z", 2, 35.674389, 139.759512, 0) {
            @Override
            Sample at(double t) {
                Sample s = new Sample();
                if (t >= 1.5 && t < 1.6) {
                    s.gx = g(0.31);
                    s.gy = g(-0.22);
                } else if (t >= 1.6 && t < 1.7) {
                    s.gx = g(-0.12);
                    s.gy = g(0.08);
                }
                return s;
            }
        }.event(1.5, PROTECT_PARKING, 0, PARKING_REC);
        parking.unregistered = 2;
        sessions.add(parking);

        // Day 2, a drive from Osaka Station north-west at 35-45 km/h through a bend; the driver presses the
        // event switch (protect 1) at 18:00:04.5, in chapter 2. Chapter 1 before it joins.
        sessions.add(new Session("101", "2026-12-02T18:00:00Z", "2026-12-02T17:58:00Z", 3, 34.702485, 135.495951, 315) {
            @Override
            Sample at(double t) {
                Sample s = new Sample();
                s.speed = (int) Math.round((40 + 5 * Math.sin(0.8 * t)) * 10);
                s.gx = g(0.05 * Math.cos(0.8 * t));
                s.gy = g(0.15 * Math.sin(0.8 * t));
                s.sw = t >= 4.5 && t < 5.0 ? 0x01 : 0x00;
                return s;
            }
        }.event(4.5, PROTECT_SW, 1, DETECT_SW));

        ByteArrayOutputStream vrec = new ByteArrayOutputStream();
        vrec.write(new byte[64]);
        ByteArrayOutputStream prct = new ByteArrayOutputStream();
        prct.write(new byte[512]);
        for (Session session : sessions) {
            Frame[] frames = frames(session);
            for (int chapter = 1; chapter <= session.chapters; chapter++) {
                String name = session.prefix() + String.format("%04d", chapter);
                int trigger = chapter == session.eventChapter() ? session.eventTrigger
                        : session.eventTrigger == PARKING_REC ? PARKING_REC : AR_REC;
                int id = dataId++;
                int first = (chapter - 1) * SECONDS * FPS;
                Frame[] chapterFrames = Arrays.copyOfRange(frames, first, first + SECONDS * FPS);
                byte[] base = record(trigger, chapterFrames[0], id);
                File mp4 = new File(move, session.dir + "/" + session.prefix() + "_M" + String.format("%04d", chapter) + ".MP4");
                writeMp4(mp4, base, chapterFrames, trigger, id);
                if (chapter != session.unregistered) {
                    vrec.write(base);
                    vrec.write(name.getBytes(StandardCharsets.US_ASCII));
                }
                if (chapter == session.eventChapter()) {
                    Frame e = frames[(int) Math.round(session.eventAt * FPS)];
                    ByteBuffer r = ByteBuffer.allocate(512);
                    r.put(detail(0, e, id, mp4.length(), session.protectTrigger, chapterFrames[0].tick + SECONDS * 1000L));
                    r.put(name.getBytes(StandardCharsets.US_ASCII)).put((byte) session.protect).put((byte) 0)
                            .putShort((short) session.protectTrigger);
                    prct.write(r.array());
                }
            }
        }
        byte[] end = new byte[80];
        Arrays.fill(end, (byte) 0xFF);
        vrec.write(end);
        Files.write(new File(move, "VREC_MOV_MNG.DAT").toPath(), vrec.toByteArray());
        Files.write(new File(move, "MOV_PRCT.DAT").toPath(), prct.toByteArray());
    }

    /** The frames of a whole session, positions moved along the heading at each frame's speed. */
    static Frame[] frames(Session session) {
        int count = session.chapters * SECONDS * FPS;
        Frame[] frames = new Frame[count];
        double lat = session.lat, lon = session.lon;
        for (int k = 0; k < count; k++) {
            double t = k / (double) FPS;
            Frame f = new Frame();
            f.s = session.at(t);
            f.date = session.start + k / FPS;
            f.tick = (session.start - session.boot) * 1000L + k * (1000L / FPS);
            f.lat = (int) Math.round(lat * 36000);
            f.lon = (int) Math.round(lon * 36000);
            f.secondInChapter = (k / FPS) % SECONDS;
            f.frameInSecond = k % FPS;
            f.eventType = k == Math.round(session.eventAt * FPS) ? session.protectTrigger : 0;
            frames[k] = f;
            double metres = f.s.speed / 10.0 / 3.6 / FPS;
            lat += metres * Math.cos(Math.toRadians(session.heading)) / METRES_PER_DEGREE;
            lon += metres * Math.sin(Math.toRadians(session.heading)) / (METRES_PER_DEGREE * Math.cos(Math.toRadians(lat)));
        }
        return frames;
    }

    /** The 64-byte base record of VREC_MOV_MNG.DAT and of the MP4: trigger, date, position, speed, G, switch, tick, data id. */
    static byte[] record(int trigger, Frame f, int id) {
        ByteBuffer r = common(trigger, f);
        r.putInt(40, (int) f.tick).putInt(44, id);
        return r.array();
    }

    /**
     * The 64-byte detail of a MOV_PRCT.DAT record (bytes 0-1 reserved) and of a frame record (byte 0 the trigger):
     * picture number = second in the chapter, frame number = frame in that second, size, tick, id, event type,
     * end tick, data id.
     */
    static byte[] detail(int trigger, Frame f, int id, long size, int eventType, long endTick) {
        ByteBuffer r = common(trigger, f);
        r.put(32, (byte) 0).putShort(33, (short) f.secondInChapter).put(35, (byte) f.frameInSecond).putInt(36, (int) size);
        r.putInt(40, (int) f.tick).put(44, (byte) ID_VIDEO).putShort(45, (short) eventType);
        r.putInt(56, (int) endTick).putInt(60, id);
        return r.array();
    }

    /** Bytes 0-31 shared by all records. */
    private static ByteBuffer common(int trigger, Frame f) {
        ByteBuffer r = ByteBuffer.allocate(64);
        r.put((byte) trigger).put((byte) 0).putInt((int) f.date);
        putDegrees(r, f.lon);
        putDegrees(r, f.lat);
        r.putShort((short) f.s.speed).putShort((short) 0);
        r.putShort((short) f.s.gx).putShort((short) f.s.gy).putShort((short) f.s.gz);
        r.position(30);
        r.put((byte) f.s.sw).put((byte) 0);
        return r;
    }

    static void putDegrees(ByteBuffer r, int units) {
        int v = units < 0 ? 0x800000 | -units : units;
        r.put((byte) (v >> 16)).put((byte) (v >> 8)).put((byte) v);
    }

    static int g(double value) {
        return (int) Math.round(value * 8000);
    }

    /** Pictures from ffmpeg, then the telemetry mdat and the udat index appended. */
    static void writeMp4(File mp4, byte[] base, Frame[] frames, int trigger, int id) throws IOException, InterruptedException {
        mp4.getParentFile().mkdirs();
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi",
                "-i", "testsrc=size=320x180:rate=" + FPS + ":duration=" + SECONDS, "-vf", "hue=h=" + (hue++ * 40),
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-movflags", "+faststart", "-fflags", "+bitexact",
                "-map_metadata", "-1", mp4.getPath()).inheritIO().start();
        if (ffmpeg.waitFor() != 0) {
            throw new IOException("ffmpeg failed for " + mp4);
        }
        byte[] video = Files.readAllBytes(mp4.toPath());
        int blockSize = FPS * 64;
        int mdatSize = 8 + 8 + base.length + SECONDS * blockSize;
        ByteBuffer out = ByteBuffer.allocate(video.length + mdatSize + 16 + 8 * (SECONDS + 1));
        out.put(video);
        int mdat = out.position();
        out.putInt(mdatSize).put("mdat".getBytes(StandardCharsets.US_ASCII)).putLong(0);
        int baseAt = out.position();
        out.put(base);
        for (Frame f : frames) {
            out.put(detail(trigger, f, id, 0, f.eventType, 0));
        }
        out.putInt(16 + 8 * (SECONDS + 1)).put("udat".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(SECONDS + 1);
        out.putInt(baseAt).putInt(base.length);
        for (int second = 0; second < SECONDS; second++) {
            out.putInt(baseAt + base.length + second * blockSize).putInt(blockSize);
        }
        if (out.position() != out.capacity() || mdat + mdatSize != baseAt + base.length + SECONDS * blockSize) {
            throw new IllegalStateException("layout");
        }
        Files.write(mp4.toPath(), out.array());
    }
}

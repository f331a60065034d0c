/*
 * Makes the drive-information files on the stand-in recorder's SD card (stubs/recorder/card/DRINF/DINFnn.DAT), as the
 * app's DriveInfoReader reads them, and moves their dates at serve time (used by StandInFtp). Run by hand from the
 * repository root (not by the build):
 *
 *     java stubs/recorder/standin/recorder/DinfMaker.java [card folder, default stubs/recorder/card]
 *
 * A file is a 16-byte header, then 32-byte records: type, subtype, UTC epoch seconds (big-endian), position (3 + 3
 * bytes, 1/36000 degree), speed (0.1 km/h), engine, G x/y/z (1/8000 G), info, report, movement, switches (0x10 =
 * ACC on), status; a record of 0xFF bytes ends the data, or the file ends with its last record. Drives are dated
 * whole days before MADE; the recorder serves them moved by whole days so that they lie as many days before today.
 */
package standin.recorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

public final class DinfMaker {
    /** Record types: boot (ACC on), sudden acceleration, hard braking, sharp turn, ACC off, distance, stable, periodic. */
    static final int BOOT = 0x01, ACCEL = 0x12, DECEL = 0x13, SWERVE = 0x16, ACC_OFF = 0x25, DISTANCE = 0x67, STABLE = 0x68,
            PERIODIC = 0x80;
    /** The day the files are dated from (UTC). */
    public static final LocalDate MADE = LocalDate.of(2026, 12, 17);
    static final int HEADER = 16, RECORD = 32, PERIOD = 300, ACC_ON = 0x10;

    public static void main(String[] args) throws Exception {
        File drinf = new File(args.length > 0 ? args[0] : "stubs/recorder/card", "DRINF");
        drinf.mkdirs();
        // DINF01: the previous month, ended by a 0xFF record.
        ByteArrayOutputStream one = file();
        // 33 days before: 1 h, one acceleration and one distance warning: 90, 100, 100, 95, 100 = 97.
        drive(one, 33, "14:00", 3600, ACCEL, 1500, DISTANCE, 2400);
        // 30 days before: 1 h, 4 accelerations, 3 brakings, 2 turns, 1 stable warning: 60, 70, 80, 100, 95 = 81.
        drive(one, 30, "09:00", 3600, ACCEL, 300, ACCEL, 900, DECEL, 1200, SWERVE, 1500, ACCEL, 1800, DECEL, 2100,
                STABLE, 2400, SWERVE, 2700, ACCEL, 3000, DECEL, 3300);
        byte[] end = new byte[RECORD];
        Arrays.fill(end, (byte) 0xFF);
        one.write(end);
        Files.write(new File(drinf, "DINF01.DAT").toPath(), one.toByteArray());
        // DINF02: the days before, full up to its last record.
        ByteArrayOutputStream two = file();
        // 4 days before: 30 min, 3 accelerations, 2 brakings, 2 turns, 2 distance warnings: 40, 60, 60, 80, 100 = 68.
        drive(two, 4, "17:00", 1800, ACCEL, 200, DECEL, 400, SWERVE, 600, DISTANCE, 800, ACCEL, 1000, SWERVE, 1200,
                DISTANCE, 1400, DECEL, 1500, ACCEL, 1700);
        // 2 days before: 1 h, one sharp turn: handle 90, the rest 100 = 98.
        drive(two, 2, "07:30", 3600, SWERVE, 900);
        // the day before: 1 h, 2 accelerations and a braking: 80, 90, 100, 100, 100 = 94.
        drive(two, 1, "10:00", 3600, ACCEL, 600, ACCEL, 1200, DECEL, 1800);
        Files.write(new File(drinf, "DINF02.DAT").toPath(), two.toByteArray());
    }

    static ByteArrayOutputStream file() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[HEADER], 0, HEADER);
        return out;
    }

    /**
     * A drive that starts daysBefore MADE at the UTC time hh:mm and lasts the given seconds: boot, periodic records,
     * the events (type, seconds from the start) in time order, ACC off at the end. The speed swings between 30 and 60 km/h.
     */
    static void drive(ByteArrayOutputStream out, int daysBefore, String start, int seconds, int... events) {
        long t0 = MADE.minusDays(daysBefore).atTime(java.time.LocalTime.parse(start)).toEpochSecond(ZoneOffset.UTC);
        out.writeBytes(record(BOOT, t0, 0, ACC_ON));
        int e = 0;
        for (int at = PERIOD; at <= seconds; at += PERIOD) {
            for (; e < events.length && events[e + 1] < at; e += 2) {
                out.writeBytes(record(events[e], t0 + events[e + 1], speed(events[e + 1]), ACC_ON));
            }
            out.writeBytes(at < seconds ? record(PERIODIC, t0 + at, speed(at), ACC_ON) : record(ACC_OFF, t0 + at, 0, 0));
        }
    }

    static int speed(int at) {
        return (int) Math.round((45 + 15 * Math.sin(at / 400.0)) * 10);
    }

    static byte[] record(int type, long time, int speed, int switches) {
        ByteBuffer r = ByteBuffer.allocate(RECORD);
        r.put((byte) type).put((byte) 0).putInt((int) time);
        r.put(new byte[] {0x4C, (byte) 0xB4, 0x54, 0x13, 0x5D, 0x13}); // 139.77 E, 35.68 N
        r.putShort((short) speed).putShort((short) (speed > 0 ? 1800 : 0));
        r.putShort((short) 0).putShort((short) 0).putShort((short) 8000);
        r.put(0x1E, (byte) switches);
        return r.array();
    }

    /** A card file's bytes as the recorder hands them out today (UTC): DINF files dated from today, others as they are. */
    public static byte[] served(java.nio.file.Path file) throws java.io.IOException {
        byte[] data = Files.readAllBytes(file);
        return file.getFileName().toString().matches("DINF\\d{2}@?\\.DAT") ? asOf(data, LocalDate.now(ZoneOffset.UTC)) : data;
    }

    /** A DINF file as the recorder serves it on the given day: each record moved by the whole days from MADE to that day. */
    public static byte[] asOf(byte[] file, LocalDate today) {
        byte[] out = file.clone();
        ByteBuffer b = ByteBuffer.wrap(out);
        long shift = ChronoUnit.DAYS.between(MADE, today) * 86400;
        for (int pos = HEADER; pos + RECORD <= out.length && !(out[pos] == -1 && out[pos + 1] == -1); pos += RECORD) {
            b.putInt(pos + 2, (int) (b.getInt(pos + 2) + shift));
        }
        return out;
    }
}

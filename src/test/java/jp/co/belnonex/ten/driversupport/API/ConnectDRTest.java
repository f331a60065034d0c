/*
 * Opens a server socket on a free local port, answers as the recorder on another thread, and makes
 * ConnectDR log in to it. The server thread reads one frame, replies, and hands the frame back
 * through a CompletableFuture. Meanwhile the test thread idles the main looper, where the connect
 * result and the login send run. The frame is then checked field by field with the same offsets
 * reply() writes: a 4-byte head, a 23-byte fixed part, the payload, a CRC, a byte sum and a 2-byte
 * trailer. crcIsCcittFalse checks Crc on its own.
 */
package jp.co.belnonex.ten.driversupport.API;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jp.co.belnonex.ten.driversupport.API.requestdata.CONNECT_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.CONNECT_DATA;
import jp.co.belnonex.ten.driversupport.datautil.API.Crc;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/** The library's own login call against a socket on 127.0.0.1: the frame layout, and the reply reaching the callback. */
@RunWith(RobolectricTestRunner.class)
public class ConnectDRTest {

    @Test
    public void loginFrameHasTheProtocolLayoutAndTheReplyReachesTheCallback() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // supplyAsync runs the peer on the common pool, leaving the test thread free to idle
            // the looper.
            CompletableFuture<byte[]> sent = CompletableFuture.supplyAsync(() -> {
                try {
                    Socket peer = server.accept();
                    DataInputStream in = new DataInputStream(peer.getInputStream());
                    // The 4-byte head is read first to learn how much follows.
                    byte[] head = new byte[4];
                    in.readFully(head);
                    // Bytes 2 and 3 count everything after the head; for the 37-byte login payload
                    // they hold 66, giving a 70-byte frame.
                    byte[] frame = Arrays.copyOf(head, (((head[2] & 0xFF) << 8) | (head[3] & 0xFF)) + 4);
                    in.readFully(frame, 4, frame.length - 4);
                    // login accepted: connection id 1, mode 0; the reply comes behind line noise, in two pieces
                    byte[] reply = reply(frame, new byte[] {0x01, 0x00});
                    OutputStream out = peer.getOutputStream();
                    // The noise ends in 0xF0 just before the reply's own F0 0F, so the reader must
                    // not lock on the first 0xF0 it sees.
                    out.write(new byte[] {0x00, 0x11, (byte) 0xF0});
                    // The reply is split after 10 bytes with a 200 ms pause, so the reader has to
                    // join a frame that arrives in two reads.
                    out.write(reply, 0, 10);
                    out.flush();
                    Thread.sleep(200);
                    out.write(reply, 10, reply.length - 10);
                    return frame;
                } catch (Exception e) {
                    // sent.get() then throws ExecutionException with this as its cause.
                    throw new RuntimeException(e);
                }
            });
            CONNECT_DATA[] result = new CONNECT_DATA[1];
            ConnectDR.getInstance().setCB_ConnectDR(data -> result[0] = data);
            CONNECT_REQUEST request = new CONNECT_REQUEST();
            request.strAddress = "127.0.0.1";
            // The server's real port, since 0 was asked for.
            request.nPortNo = server.getLocalPort();
            request.strPassword = "abc";
            request.nRequestEvent = 1;
            request.context = RuntimeEnvironment.getApplication();
            // 0 only means the attempt started; the login frame is sent later from the main
            // looper.
            assertEquals(0, ConnectDR.getInstance().startConnect(request, true));

            // the socket's connect result comes back on the main looper, which then sends the login
            idleMainLooperUntil(sent::isDone);
            byte[] frame = sent.get();
            // n is the payload length: the frame minus 33 bytes of head, fixed part, CRC, sum and
            // trailer (4 + 23 + 2 + 2 + 2).
            int n = frame.length - 33;
            assertArrayEquals(new byte[] {(byte) 0xF0, 0x0F}, Arrays.copyOfRange(frame, 0, 2));
            // The length field is n + 29, the frame length minus the 4-byte head.
            assertEquals(n + 29, ByteBuffer.wrap(frame, 2, 2).getShort());
            assertEquals(4, frame[4]); // product class of the library's build constants
            assertArrayEquals(new byte[] {0x01, 0x02}, Arrays.copyOfRange(frame, 5, 7));
            // Fourteen 0x41 bytes and a closing 0xFF fill the 15 bytes from offset 7 to 21.
            byte[] carId = new byte[15];
            Arrays.fill(carId, 0, 14, (byte) 0x41);
            carId[14] = (byte) 0xFF;
            assertArrayEquals(carId, Arrays.copyOfRange(frame, 7, 22));
            assertEquals(2, frame[22]); // a command
            assertEquals((byte) 0xF8, frame[25]); // no connection id yet
            assertEquals(0x04, frame[26]); // login
            // The password starts at payload offset 17, so for "abc" offset 20 holds the zero byte
            // after it.
            byte[] payload = Arrays.copyOfRange(frame, 27, 27 + n);
            assertEquals(37, n);
            assertEquals(0x04, payload[0]); // event notices asked for
            assertEquals("abc", new String(payload, 17, 3, "US-ASCII"));
            assertEquals(0, payload[20]);
            assertEquals((byte) 0xFF, payload[36]);
            // The CRC spans offsets 4 to 26 + n, the fixed part and the payload, and follows the
            // payload big-endian; & 0xFFFF turns the signed short into Crc's unsigned value.
            assertEquals(Crc.crc16Ccitt(frame, 4, 23 + n), ByteBuffer.wrap(frame, 27 + n, 2).getShort() & 0xFFFF);
            // Adds every byte as unsigned from offset 2 through the CRC and keeps the low 16 bits.
            int sum = 0;
            for (int i = 2; i < 29 + n; i++) {
                sum += frame[i] & 0xFF;
            }
            assertEquals(sum & 0xFFFF, ByteBuffer.wrap(frame, 29 + n, 2).getShort() & 0xFFFF);
            // AA 55 are the last two bytes.
            assertArrayEquals(new byte[] {(byte) 0xAA, 0x55}, Arrays.copyOfRange(frame, 31 + n, 33 + n));

            // The reply's second piece comes 200 ms after the first, so the looper is idled again
            // until the callback fires.
            idleMainLooperUntil(() -> result[0] != null);
            assertNotNull("the login reply reached the callback", result[0]);
            assertEquals(0, result[0].nResultCode);
            // nConnectID is the 0x01 given to reply() as the first payload byte.
            assertEquals(1, result[0].nConnectID);
            assertTrue(ConnectDR.getInstance().isConnected());
        } finally {
            // socketClear runs in finally, so it runs even when an assertion fails.
            DataManager.socketClear();
        }
    }

    /**
     * Idles the main looper every 5 ms until done is true or 10 seconds pass, and returns quietly
     * on timeout, so callers assert afterwards.
     */
    private static void idleMainLooperUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // nanoTime is monotonic, so wall-clock changes do not shorten or stretch the wait.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void crcIsCcittFalse() {
        // the standard check value of CRC-16/CCITT-FALSE over "123456789"
        assertEquals(0x29B1, Crc.crc16Ccitt("123456789".getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, 9));
        // Offset 2 skips "xx", so the same nine digits must give the same value, which shows the
        // offset is honoured.
        assertEquals(0x29B1, Crc.crc16Ccitt("xx123456789".getBytes(java.nio.charset.StandardCharsets.US_ASCII), 2, 9));
    }

    /** A reply (format 3) to the given command frame, with the given payload. */
    private static byte[] reply(byte[] command, byte[] payload) {
        // 33 bytes of framing plus the payload; the 2-byte login reply makes 35.
        ByteBuffer frame = ByteBuffer.allocate(payload.length + 33);
        // The length field is the payload plus 29, everything after the 4-byte head.
        frame.put((byte) 0xF0).put((byte) 0x0F).putShort((short) (payload.length + 29));
        // Offsets 4 to 21 of the command are copied, 3 takes offset 22, and offsets 23 and 24 are
        // copied.
        frame.put(Arrays.copyOfRange(command, 4, 22)).put((byte) 3).put(command, 23, 2);
        // Offset 25 becomes 0x00 and offset 26 repeats the command's code, 0x04 for the login,
        // before the payload.
        frame.put((byte) 0x00).put(command[26]).put(payload);
        // ByteBuffer writes big-endian by default, as the test reads the CRC and sum back; the CRC
        // spans offsets 4 to 26 plus the payload length.
        frame.putShort((short) Crc.crc16Ccitt(frame.array(), 4, 23 + payload.length));
        int sum = 0;
        // position() is just past the CRC here, so the sum covers offsets 2 through the CRC, as in
        // the login frame.
        for (int i = 2; i < frame.position(); i++) {
            sum += frame.array()[i] & 0xFF;
        }
        // Casting to short keeps the sum's low 16 bits.
        frame.putShort((short) sum).put((byte) 0xAA).put((byte) 0x55);
        // The buffer was sized exactly, so the backing array is the full frame.
        return frame.array();
    }
}

/*
 * Part of the stand-in recorder: the live camera pictures it sends (0x32 blocks). Each picture is a 48-byte
 * header followed by a baseline JPEG of a plain numbered frame, encoded with javax.imageio.
 */
package standin.recorder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class LiveImage {
    /** Bytes in front of the picture that the app drops. */
    static final int HEADER = 48;
    private static int frameNo;

    private LiveImage() {
    }

    /** The next picture: header, then a 160x90 JPEG showing the frame number. */
    static synchronized byte[] next() {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        g.drawString("LIVE " + (++frameNo), 20, 55);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[HEADER], 0, HEADER);
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}

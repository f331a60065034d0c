/*
 * Stand-in for the FFmpeg JNI wrapper's FFmpegCommand (served only from JitPack; its native ffmpeg cannot run here).
 * It does only the one conversion Dcv011Fragment asks for,
 * "ffmpeg -y -i <in> -f image2 -vframes 1 <out>": the input is read as an image with javax.imageio and its first
 * frame is written to <out> as a JPEG, synchronously. Returns 0 on success, 1 on failure or any other command line.
 */
package com.coder.ffmpeg.jni;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class FFmpegCommand {
    public static final FFmpegCommand INSTANCE = new FFmpegCommand();

    private FFmpegCommand() {
    }

    public Integer runCmd(String[] argv) {
        if (argv == null || argv.length != 9
                || !"ffmpeg".equals(argv[0]) || !"-y".equals(argv[1]) || !"-i".equals(argv[2])
                || !"-f".equals(argv[4]) || !"image2".equals(argv[5])
                || !"-vframes".equals(argv[6]) || !"1".equals(argv[7])) {
            return 1;
        }
        try {
            BufferedImage image = ImageIO.read(new File(argv[3]));
            if (image == null) {
                return 1;
            }
            // JPEG holds no alpha: redraw onto a plain RGB image.
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = rgb.createGraphics();
            graphics.drawImage(image, 0, 0, null);
            graphics.dispose();
            return ImageIO.write(rgb, "jpg", new File(argv[8])) ? 0 : 1;
        } catch (IOException e) {
            return 1;
        }
    }
}

/*
 * Host stand-in for the phone's media decoders (a renderer, not rebuilt): Robolectric's MediaPlayer and
 * MediaMetadataRetriever know nothing of a file unless told. This tells them what a decoder would read from an MP4's
 * own boxes: the duration (moov/mvhd) for the player, and for the frame retriever a plain frame of the video's size
 * (moov/trak/tkhd), grey with the frame's time, where no frame was registered.
 */
package standin.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

@Implements(MediaMetadataRetriever.class)
public class HostMedia extends ShadowMediaMetadataRetriever {
    private String path;

    /** Lets the media player open any MP4 file by its path, with the duration the file states. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            long[] movie = readMovie(pathOf(dataSource));
            return movie == null ? null : new ShadowMediaPlayer.MediaInfo((int) movie[0], 0);
        });
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        long[] movie = path == null ? null : readMovie(path);
        if (frame != null || movie == null || movie[1] <= 0) {
            return frame;
        }
        frame = Bitmap.createBitmap((int) movie[1], (int) movie[2], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.DKGRAY);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(movie[2] / 6f);
        canvas.drawText(String.format("%.1f s", timeUs / 1e6), movie[1] / 10f, movie[2] / 2f, text);
        return frame;
    }

    private static String pathOf(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(dataSource);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {duration ms, width, height} of an MP4 file from its moov box (width 0 without a video track), or null. */
    static long[] readMovie(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long[] movie = {0, 0, 0};
            return walk(file, 0, file.length(), movie) ? movie : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static boolean walk(RandomAccessFile file, long from, long to, long[] movie) throws IOException {
        boolean found = false;
        for (long at = from; at + 8 <= to; ) {
            file.seek(at);
            long size = file.readInt() & 0xFFFFFFFFL;
            int type = file.readInt();
            if (size < 8 || at + size > file.length()) {
                break;
            }
            if (type == box("moov") || type == box("trak")) {
                found |= walk(file, at + 8, at + size, movie);
            } else if (type == box("mvhd")) {
                int version = file.readUnsignedByte();
                file.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = file.readInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? file.readLong() : file.readInt() & 0xFFFFFFFFL;
                movie[0] = timescale == 0 ? 0 : duration * 1000 / timescale;
                found = true;
            } else if (type == box("tkhd") && movie[1] == 0) {
                file.seek(at + size - 8);
                movie[1] = (file.readInt() >>> 16);
                movie[2] = (file.readInt() >>> 16);
            }
            at += size;
        }
        return found;
    }

    private static int box(String type) {
        return (type.charAt(0) << 24) | (type.charAt(1) << 16) | (type.charAt(2) << 8) | type.charAt(3);
    }
}

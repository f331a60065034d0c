/*
 * Turns video files into still images and writes them as JPEG files next to the video. getBitmap
 * pulls one frame with MediaMetadataRetriever. createThumbnail takes the frame at time 0, scales
 * and crops it to 288x162 through getThumbnailBitmap, and saves it at quality 33.
 * createSnapShotByMovie takes a frame at a given time, stamps a line of text on it with
 * drawText2Bitmap, and saves it at quality 75. getResize and Size compute aspect-preserving sizes,
 * and pixelCopyView captures what a view shows into a Bitmap handed to a callback. The frame and
 * file methods are static synchronized, so calls from several threads run one at a time on the
 * class lock.
 */
package jp.co.belnonex.ten.drecviewer.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Bitmapのユーティルクラス。<br>
 *
 */
public final class BitmapUtils
{
    /** サムネイル画像幅. */
    private static final int THUMB_WIDTH = 288;
    /** サムネイル画像高さ. */
    private static final int THUMB_HEIGHT = 162;
    /** スナップ画像品質(JPEG). */
    private static final int QTY_JPEG_SNUP_SHOT = 75;
    /** サムネイル画像品質(JPEG). */
    private static final int QTY_JPEG = 33;

    /** 拡張子(mp4). */
    public static final String EXTENSION_MP4 = ".mp4";
    /** 拡張子(jpg). */
    public static final String EXTENSION_JPG = ".jpg";

    /** 接尾語（サムネイル）. */
    public static final String SUFFIX_THUMB = "_thumb" + EXTENSION_JPG;
    /** 接尾語（スナップショット）. */
    public static final String SUFFIX_SNUP_SHOT = "_snupshot" + EXTENSION_JPG;
    /** デフォルトフォントサイズ. */
    private static final int DEF_FONT_SIZE = 24;

    private BitmapUtils()
    {
    }

    /**
     * サムネイル画像を作成する。<br>
     *
     * @param absolutePath 絶対パス
     * @return サムネイル画像のファイルパス
     * @throws IOException 例外
     */
    public static final synchronized String createThumbnail(String absolutePath) throws IOException
    {
        String thumb_path = absolutePath.replace(EXTENSION_MP4, SUFFIX_THUMB);
        // A lower-case ".mp4" or upper-case ".MP4" is replaced by the thumbnail suffix. For example, "/a/b.MP4"
        // becomes "/a/b_thumb.jpg".
        thumb_path = thumb_path.replace(EXTENSION_MP4.toUpperCase(Locale.US), SUFFIX_THUMB);
        Bitmap bitmap;
        // Any failure, from an unreadable video to a write error, is logged and turned into a null
        // return, so callers see null rather than an exception.
        try
        {
            bitmap = getThumbnailBitmap(absolutePath);
            return saveBitmapToJpeg(bitmap, thumb_path);
        }
        catch (Exception e)
        {
            Log.w(BitmapUtils.class.getSimpleName(), "failed to create thumbnail image.", e);
            return null;
        }
    }

    /**
     * オリジナルサムネイルBitmapを取得する。<br>
     *
     * @param absolutePath 絶対パス
     * @return オリジナルサムネイルBitmap
     * @throws Exception 例外
     */
    public static final synchronized Bitmap getThumbnailBitmap(String absolutePath) throws Exception
    {
        Bitmap bitmap = getBitmap(absolutePath, 0);
        // extractThumbnail scales the frame to cover 288x162 and keeps the centred part,
        // preserving the aspect ratio; a 1920x1080 frame is scaled by 0.15 to exactly 288x162 with
        // nothing cut off.
        return ThumbnailUtils.extractThumbnail(bitmap, THUMB_WIDTH, THUMB_HEIGHT);
    }

    /**
     * Bitmapを取得する。<br>
     *
     * @param absolutePath 絶対パス
     * @param timeUs 動画の再生位置
     * @return 指定位置のフレームのBitmap
     * @throws Exception 例外
     */
    public static final synchronized Bitmap getBitmap(String absolutePath, long timeUs) throws Exception
    {
        // A new retriever is made for each call and released in the finally block, so its native
        // resources are freed even when setDataSource or frame extraction throws.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try
        {
        mediaMetadataRetriever.setDataSource(absolutePath);
        // OPTION_CLOSEST asks for the frame nearest timeUs, given in microseconds, not just the
        // nearest key frame.
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);

        if (bitmap == null)
        {
            // If no frame comes back, one more try is made one microsecond later; the result can
            // still be null.
            bitmap = mediaMetadataRetriever.getFrameAtTime(timeUs+1, MediaMetadataRetriever.OPTION_CLOSEST);
        }
        return bitmap;
        }
        finally
        {
            mediaMetadataRetriever.release();
        }
    }

    /**
     * Bitmapを画像ファイルに保存する。<br>
     *
     * @param bitmap Bitmap
     * @param absolutePath 絶対パス
     * @return JPEGファイルのファイルパス
     * @throws IOException 例外
     */
    public static final synchronized String saveBitmapToJpeg(Bitmap bitmap, String absolutePath) throws IOException
    {
        // The default quality of 33 keeps thumbnail files small; snapshots call the three-argument
        // form with 75 instead.
        return saveBitmapToJpeg(bitmap, absolutePath, QTY_JPEG);
    }

    /**
     * Bitmapを画像ファイルに保存する。<br>
     *
     * @param bitmap Bitmap
     * @param absolutePath 絶対パス
     * @param qty quality
     * @return JPEGファイルのファイルパス
     * @throws IOException 例外
     */
    public static final synchronized String saveBitmapToJpeg(Bitmap bitmap, String absolutePath, int qty) throws IOException
    {
        File file = new File(absolutePath);
        OutputStream out = null;
        try
        {
            // FileOutputStream creates the file or truncates an existing one, so an earlier image
            // at the same path is replaced.
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, qty, out);
        }
        finally
        {
            if (out != null)
            {
                // Closing in finally releases the file handle even when compress throws; a failure
                // while closing surfaces as the declared IOException.
                out.close();
            }
        }
        return file.getPath();
    }

    /**
     * スナップ画像を作成する。<br>
     *
     * @param absolutePath 絶対パス
     * @param timeUs 動画の再生位置
     * @param loggingDate ロギング日付
     * @return スナップ画像のファイルパス
     * @throws IOException 例外
     */
    public static final synchronized String createSnapShotByMovie(String absolutePath, long timeUs, String loggingDate) throws IOException
    {
        Bitmap bitmap;
        String snapPath;
        // Frame extraction, text stamping and saving can each fail; any exception is logged with
        // its message only and becomes a null return.
        try
        {
            bitmap = getBitmap(absolutePath, timeUs);
            // The date text is drawn into the frame before saving, so the JPEG carries the stamp.
            drawText2Bitmap(bitmap, loggingDate);
            absolutePath.replace(EXTENSION_MP4, BitmapUtils.SUFFIX_SNUP_SHOT);
            snapPath = absolutePath.replace(EXTENSION_MP4.toUpperCase(Locale.US), BitmapUtils.SUFFIX_SNUP_SHOT);
            return saveBitmapToJpeg(bitmap, snapPath, QTY_JPEG_SNUP_SHOT);
        }
        catch (Exception e){
            Log.w(BitmapUtils.class.getSimpleName(), e.getMessage());
            return null;
        }
    }

    /**
     * 指定のbitmapに指定のテキストを描画する。<br>
     *
     * @param bitmap Bitmap
     * @param addText 指定テキスト
     */
    public static final synchronized void drawText2Bitmap(Bitmap bitmap, String addText)
    {
        // Null or empty text leaves the bitmap untouched.
        if (TextUtils.isEmpty(addText))
        {
            return;
        }
        // Bitmap幅取得
        int bitmapWidth = bitmap.getWidth();
        // Starts at size 24 and shrinks by one per pass until the measured text width is below the
        // bitmap width; with a 288-wide bitmap and text measuring 300 at size 24, the loop stops
        // at the first smaller size that measures under 288.
        int fontSize = DEF_FONT_SIZE;

        // テキスト幅がBitmap幅未満になるまでフォントサイズを小さくする
        while (true)
        {
            int textLeft = addText.length() * fontSize;
            // text paint設定
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setAlpha(0xFF);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(fontSize);

            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            Rect textBound = new Rect(0, 0, textLeft, fontSize);
            textPaint.getTextBounds(addText, 0, addText.length(), textBound);

            int textWidth = (int) textPaint.measureText(addText);
            // Line height runs from the font's top, which is negative because it lies above the
            // baseline, to its bottom, so ascent and descent both count.
            int textHeight = (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom);
            if (textWidth < bitmapWidth)
            {
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAlpha(128);
                // Trace with a 162-high bitmap and a line height of 28 at size 24: the
                // half-transparent black box spans y 106 to 158 and x 0 to textWidth+48, and the
                // white text baseline sits at y 134, starting 24 pixels from the left.
                Rect rect = new Rect(0, bitmap.getHeight() - textHeight * 2, textWidth + fontSize * 2,
                                             bitmap.getHeight() - textHeight + fontSize);
                // The Canvas draws straight into the given bitmap, so the bitmap must be mutable;
                // Canvas rejects an immutable bitmap with an exception.
                Canvas canvas = new Canvas(bitmap);
                canvas.drawRect(rect, paint);
                canvas.drawText(addText, fontSize, bitmap.getHeight() - textHeight, textPaint);
                break;
            }
            fontSize--;
        }
    }

    /**
     * Fits size inside minSize while keeping its aspect ratio, width-based when the scaled height
     * fits and height-based otherwise. For 1920x1080 into 288x200 the ratio 0.15 gives 288x162;
     * into 288x100 the height 162 is too tall, so the width becomes 1920*100/1080=177.7, truncated
     * to 177, with a height of 100. A minSize width of 0 goes straight to the height-based branch.
     */
    public static Size getResize(Size size, Size minSize)
    {
        int resizeWidth = 0;
        int resizeHeight = 0;

        // 幅に合わせた高さが収まる場合は幅基準、それ以外は高さ基準で縮尺する
        if (minSize.getWidth() != 0 && minSize.getHeight() >= (size.getHeight() * ((double) minSize.getWidth() / (double) size.getWidth())))
        {
            resizeWidth = minSize.getWidth();
            resizeHeight = (int) ((double) size.getHeight() * ((double) minSize.getWidth() / (double) size.getWidth()));
        }
        else
        {
            resizeWidth = (int) ((double) size.getWidth() * ((double) minSize.getHeight() / (double) size.getHeight()));
            resizeHeight = minSize.getHeight();
        }
        return new Size(resizeWidth, resizeHeight);
    }

    /**
     * Width and height pair whose values are set only by the constructor.
     */
    public static class Size
    {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Captures the view's current pixels and hands them to the listener; a null listener means
     * nothing is captured.
     */
    public static void pixelCopyView(final Window window, final View view, final PixelCopyListener listener)
    {
        if (listener == null)
        {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) // < Android 9
        {
            // Before Android 9 the drawing cache is enabled just long enough to build the bitmap,
            // and the listener runs synchronously on the calling thread.
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            listener.onResult(bitmap);
        }
        else
        {
            // On Android 9 and later, PixelCopy reads the window region under the view into an
            // ARGB_8888 bitmap of the view's size; the region comes from the view's position in
            // the window. The callback is posted to the main looper, so the listener runs later on
            // the main thread and gets the bitmap whatever copyResult says.
            final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            final int[] positions = new int[2];
            view.getLocationInWindow(positions);
            PixelCopy.request(window, new Rect(positions[0], positions[1], positions[0] + view.getWidth(), positions[1] + view.getHeight()), bitmap, new PixelCopy.OnPixelCopyFinishedListener()
            {
                @Override
                public void onPixelCopyFinished(int copyResult)
                {
                    listener.onResult(bitmap);
                }
            }, new Handler(Looper.getMainLooper()));
        }
    }

    /**
     * Receives the captured bitmap from pixelCopyView, synchronously before Android 9 and on the
     * main thread from Android 9 on.
     */
    public interface PixelCopyListener
    {
        void onResult(Bitmap bitmap);
    }
}

package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Video view of the playback screen. It plays through a {@link MediaPlayer} it owns and shows the
 * picture on its {@link TextureView} surface, so {@link #getBitmap()} gives the current frame.
 * <p>
 * The player is prepared as soon as a URI is set; the surface is attached whenever it becomes
 * available. The state-dependent calls behave like {@link android.widget.VideoView}: before the
 * player is prepared (or after {@link #stopPlayback()}) they do nothing or report 0 / -1, and a
 * {@link #seekTo(int)} or {@link #start()} made before preparation is applied once it is prepared.
 */
public class FtenCustomVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = FtenCustomVideoView.class.getSimpleName();

    /** 再生するメディア */
    private Uri uri = null;
    /** プレイヤー（未生成・解放後は null） */
    private MediaPlayer mediaPlayer = null;
    /** true while the player is prepared and not in the error state */
    private boolean prepared = false;
    /** 準備完了時にシークする位置(ms) */
    private int seekWhenPrepared = 0;
    /** 準備完了時に再生を開始するか */
    private boolean startWhenPrepared = false;
    /** TextureViewのサーフェス（未生成・破棄後は null） */
    private Surface surface = null;

    private MediaPlayer.OnPreparedListener onPreparedListener = null;
    private MediaPlayer.OnCompletionListener onCompletionListener = null;
    private MediaPlayer.OnErrorListener onErrorListener = null;

    public FtenCustomVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /**
     * 再生するメディアを設定し、プレイヤーの準備を開始します。
     *
     * @param uri a file path (no scheme), a file URI or a content URI
     */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        this.seekWhenPrepared = 0;
        this.startWhenPrepared = false;
        openVideo();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    /**
     * 再生を開始します。準備前の場合は準備完了時に開始します。
     */
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    /**
     * 再生を一時停止します。
     */
    public void pause() {
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        startWhenPrepared = false;
    }

    /**
     * @param msec 再生位置(ms)
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * @return 再生位置(ms)。準備前は 0
     */
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * @return 再生時間(ms)。準備前は -1
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    /**
     * 再生を終了し、プレイヤーを解放します。繰り返し呼び出しても問題ありません。
     */
    public void stopPlayback() {
        releasePlayer();
        startWhenPrepared = false;
    }

    /**
     * プレイヤーとサーフェスを解放します。繰り返し呼び出しても問題ありません。
     */
    public void release() {
        stopPlayback();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * Returns the frame on the view. When the view has no surface yet (so no frame), the video
     * frame at the current position is decoded from the file instead. The result is mutable.
     *
     * @return the frame, or null when neither source gives one
     */
    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap = super.getBitmap();
        if (bitmap == null) {
            bitmap = getFrameAtCurrentPosition();
        }
        return bitmap;
    }

    private Bitmap getFrameAtCurrentPosition() {
        if (uri == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if (scheme == null) {
                retriever.setDataSource(uri.toString());
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(getContext(), uri);
            }
            long timeUs = getCurrentPosition() * 1000L;
            Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
            if (frame != null && !frame.isMutable()) {
                frame = frame.copy(Bitmap.Config.ARGB_8888, true);
            }
            return frame;
        } catch (IllegalArgumentException | SecurityException e) {
            Log.w(TAG, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && prepared;
    }

    private void openVideo() {
        releasePlayer();
        if (uri == null) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(preparedListener);
        mp.setOnCompletionListener(onCompletionListener);
        mp.setOnErrorListener(errorListener);
        if (surface != null) {
            mp.setSurface(surface);
        }
        try {
            String scheme = uri.getScheme();
            if (scheme == null) {
                // A plain file path.
                mp.setDataSource(uri.toString());
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                mp.setDataSource(uri.getPath());
            } else {
                mp.setDataSource(getContext(), uri);
            }
            mp.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "Unable to open " + uri, e);
            // Reported the way MediaPlayer reports errors: later on the main thread, through the
            // error listener and, when that does not handle it, the completion listener.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer == mp) {
                        notifyError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        seekWhenPrepared = 0;
    }

    private void notifyError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        startWhenPrepared = false;
        boolean handled = onErrorListener != null && onErrorListener.onError(mp, what, extra);
        if (!handled && onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp != mediaPlayer) {
                return;
            }
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            if (mp != mediaPlayer) {
                // The listener switched or stopped the player.
                return;
            }
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            if (startWhenPrepared) {
                startWhenPrepared = false;
                mp.start();
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            prepared = false;
            startWhenPrepared = false;
            // Not handled (false) makes the MediaPlayer call the completion listener itself.
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        }
    };

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // the picture is scaled to the view by the TextureView
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // The TextureView releases the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // nothing to do
    }
}

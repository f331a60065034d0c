/*
 * Shows a live camera picture streamed over RTSP into a SurfaceView through an RTSPPlayer, with a
 * close button and a grid overlay toggle. initialize runs once: in maintenance mode it asks the
 * device to start RTSP, then it wires the views and creates the player. Playback starts only in
 * the callback that receives the device's answer to that START request. That callback rebuilds the
 * player and plays the configured URL, or offers retry or exit if this fails. The surface
 * callbacks attach and detach the player's output as the SurfaceView comes and goes, and onDestroy
 * sends END in maintenance mode and releases the player.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.yuneec.videostreaming.RTSPPlayer;
import com.yuneec.videostreaming.VideoPlayer;
import com.yuneec.videostreaming.VideoPlayerException;

import java.io.IOException;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.utils.BitmapUtils;
import jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.display.utils.Const;
import jp.co.belnonex.ten.drecviewer.display.utils.DRCommunicationErrorHandlerUtils.CallbackHandler;
import jp.co.belnonex.ten.driversupport.API.ChangeRtspMode;
import jp.co.belnonex.ten.driversupport.API.requestdata.CHANGE_RTSPMODE;
import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;

/**
 * 画面：Live Camera (RTSP)
 */
public final class Dcv011FragmentRtsp extends AbstractFragment implements
        View.OnClickListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        SurfaceHolder.Callback {

    ///////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////

    private static final String
            HOST_ADDR = SettingProperties.getInstance().getString("live_camera_rtsp_url");

    private RelativeLayout videoLayout = null;
    private VideoView videoView = null;
    private ImageButton btnClose = null;
    private ImageButton btnGridView = null;
    private ImageView gridLineView = null;
    /**
     * Guards initialize so the START request, listener registration and player creation happen
     * once per fragment instance, even if initialize is called again.
     */
    private boolean initialized = false;

    /**
     * Taken from VideoPlayer.getPlayer and set to null in onDestroy; every callback checks it for
     * null before use, because device replies and surface events can arrive after destruction.
     */
    private RTSPPlayer rtspPlayer = null;
    private SurfaceView rtspSurface = null;

    ///////////////////////////////////////////////////////////////////////////
    // Override methods of AbstractFragment
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv011_rtsp;
    }

    @Override
    protected void initialize() {
        if(!initialized) {
            // In maintenance mode, switch the device to RTSP streaming
            ConnectDRControl.getInstance();
            ConnectDRControl.ConnectStatus connectStatus = ConnectDRControl.getConnectStatus();
            if (connectStatus.equals(ConnectDRControl.ConnectStatus.MAINTENANCE_MODE)) {
                // Only the request is sent here. The player is not started until the device's
                // reply reaches the START branch of the callback, so outside maintenance mode this
                // screen never calls start on the RTSP player.
                requestChangeRtspMode(CHANGE_RTSPMODE.RtspMode.START);
            }

            videoView = getView().findViewById(R.id.video_view);
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            videoView.requestFocus();

            videoLayout = getView().findViewById(R.id.video_layout);
            btnClose = getView().findViewById(R.id.btn_close);
            btnGridView = getView().findViewById(R.id.btn_grid_view);
            gridLineView = getView().findViewById(R.id.grid_line);
            btnClose.setOnClickListener(this);
            btnGridView.setOnClickListener(this);
            // One simulated tap sets the starting grid state and the matching icon, so the grid
            // begins in the opposite state to the alpha given in the layout.
            this.onClick(btnGridView);

            // The cast relies on the LIVE_STREAM type yielding an RTSPPlayer. The START callback
            // later releases the player and calls initializePlayer again on this same object.
            this.rtspPlayer = (RTSPPlayer) VideoPlayer.getPlayer(VideoPlayer.PlayerType.LIVE_STREAM);
            this.rtspPlayer.initializePlayer();

            this.rtspSurface = getView().findViewById(R.id.rtsp_view);
            // Registered after the player exists, so surfaceCreated can hand it the surface as
            // soon as the SurfaceView is ready.
            rtspSurface.getHolder().addCallback(this);
            initialized = true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        // Returns false for every back key, so this fragment does not claim the event.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // NO-OP
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        // The listener removes itself after its first call, so each resume sizes the VideoView
        // once, on the next layout pass.
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {

        this.videoLayout = null;
        this.videoView = null;
        this.btnClose = null;
        this.btnGridView = null;
        this.gridLineView = null;

        // In maintenance mode, end RTSP streaming on the device
        ConnectDRControl.getInstance();
        ConnectDRControl.ConnectStatus connectStatus = ConnectDRControl.getConnectStatus();
        // END is sent only if the status is maintenance mode at destroy time. Its reply does
        // nothing, because the callback acts only on START.
        if (connectStatus.equals(ConnectDRControl.ConnectStatus.MAINTENANCE_MODE)) {
            requestChangeRtspMode(CHANGE_RTSPMODE.RtspMode.END);
        }

        // Must run before the field is cleared, since the release method reads rtspPlayer.
        RtspPlayerDataRelease();
        this.rtspPlayer = null;
        this.rtspSurface.destroyDrawingCache();
        this.rtspSurface = null;

        super.onDestroy();
    }

    /**
     * Stops the RTSP player and releases its resources.
     */
    private void RtspPlayerDataRelease() {
        // Order is stop, detach the surface, then release. An exception at any step skips the
        // remaining steps and is swallowed, so teardown carries on regardless.
        if(null != this.rtspPlayer) {
            try {
                this.rtspPlayer.stop();
                this.rtspPlayer.setSurface(null);
                this.rtspPlayer.releasePlayer();
            } catch (VideoPlayerException e) {
                // ignore failures
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Finishing the host activity ends this screen, which leads to onDestroy and the END
        // request.
        if (view.getId() == R.id.btn_close) {

            getActivity().finish();
        } else if (view.getId() == R.id.btn_grid_view) {

            // Alpha is the grid's on/off flag, and only exactly 0 counts as hidden. At 0 the grid
            // is shown and the icon switches to grid-off; any other alpha hides it and shows
            // grid-on.
            if (gridLineView.getAlpha() == 0) {
                btnGridView.setImageResource(R.drawable.ic_grid_off_white_24dp);
                gridLineView.setAlpha(1);
            } else {
                btnGridView.setImageResource(R.drawable.ic_grid_on_white_24dp);
                gridLineView.setAlpha(0);
            }
            gridLineView.invalidate();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // SurfaceHolder.Callback
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        if(null != this.rtspPlayer) {
            try {
                // Gives the player the newly created surface; failures are ignored, leaving the
                // player without output.
                this.rtspPlayer.setSurface(surfaceHolder.getSurface());
            } catch (VideoPlayerException e) {
                // ignore failures
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        if(null != this.rtspPlayer) {
            try {
                // Sets the same holder's surface again after a size or format change.
                this.rtspPlayer.setSurface(surfaceHolder.getSurface());
            } catch (VideoPlayerException e) {
                // ignore failures
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        if(null != this.rtspPlayer) {
            try {
                // Detaches the output so the player stops using a surface that is being destroyed.
                this.rtspPlayer.setSurface(null);
            } catch (VideoPlayerException e) {
                // ignore failures
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////
    private final void requestChangeRtspMode(final CHANGE_RTSPMODE.RtspMode mode) {
        // CALLBACK...
        ChangeRtspMode.CB_ChangeRtspModeRequest callback = new ChangeRtspMode.CB_ChangeRtspModeRequest() {

            @Override
            public void onRtspModeChangeResult(COMMON_RESULT result) {

                // Any answer to a START request leads to the playback attempt. The COMMON_RESULT
                // value itself is never examined.
                if (mode == CHANGE_RTSPMODE.RtspMode.START) {

                    // short pause before (re)starting playback
                    try {
                        // Blocks the thread delivering the reply for 200 ms; an interrupt only
                        // shortens the wait.
                        Thread.sleep(200);
                    } catch(Exception e) {
                        // ignore
                    }

                    // HOST_ADDR is read from the live_camera_rtsp_url setting when the class
                    // loads, then parsed and turned back into a string for setDataSource.
                    Uri hostUri = Uri.parse(HOST_ADDR);
                    try {
                        if(null != rtspPlayer) {
                            // Releases and re-initialises the player so every START result begins
                            // from a fresh player, even while one is playing. A failure leaves the
                            // player stopped and offers a retry or the end of the screen.
                            RtspPlayerDataRelease();
                            rtspPlayer.initializePlayer();
                            rtspPlayer.setSurface(rtspSurface.getHolder().getSurface());
                            rtspPlayer.setDataSource(hostUri.toString());
                            rtspPlayer.start();
                        }
                    } catch (IOException | VideoPlayerException e) {
                        // IOException and VideoPlayerException both end here, after the player may
                        // have been only partly set up.
                        Log.w(Dcv011FragmentRtsp.class.getSimpleName(), e);
                        final AbstractActivity activity = (AbstractActivity) getActivity();
                        // The activity can be gone by the time the reply arrives, in which case
                        // the failure is only logged.
                        if (null != activity) {
                            CallbackHandler retryHandler = new CallbackHandler() {
                                @Override
                                public void onContinue() {
                                    // Retry sends a new START request, so the device is asked
                                    // again and this callback runs anew on its reply.
                                    requestChangeRtspMode(CHANGE_RTSPMODE.RtspMode.START);
                                }
                            };
                            CallbackHandler finishHandler = new CallbackHandler() {
                                @Override
                                public void onContinue() {
                                    activity.finish();
                                }
                            };
                            String msg = activity.getString(R.string.dcv011_msg_fail_start_live_image);
                            activity.updateAlertDialog(null, msg, retryHandler, finishHandler, true);
                        }
                    }
                }
            }
        };
        // API...
        ChangeRtspMode.getInstance().setCB_ChangeRtspModeRequest(callback);
        // The callback is set on the shared ChangeRtspMode instance before sending, so it is in
        // place when the reply comes back.
        ChangeRtspMode api = ChangeRtspMode.getInstance();
        try {
            CHANGE_RTSPMODE.RtspMode rtspMode = mode;
            // Only the RTSP mode varies with the caller; the camera mode is always NOTSET.
            CHANGE_RTSPMODE.CameraMode cam = CHANGE_RTSPMODE.CameraMode.NOTSET;
            CHANGE_RTSPMODE param = new CHANGE_RTSPMODE();
            param.rtspMode = rtspMode;
            param.cameraMode = cam;
            api.changeRtspModeRequest(param);
        } catch (Exception e) {
            // Send failures are only logged, and no dialog is shown for them.
            Log.w(getClass().getSimpleName(), e);
        }
    }

    /**
     * Scales the default movie size to fit videoLayout with BitmapUtils.getResize. It changes the
     * VideoView's layout params only when its size differs, then unregisters itself. The older
     * removal method is used below API 16.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {

            BitmapUtils.Size frame = BitmapUtils.getResize(
                    new BitmapUtils.Size(Const.DEFAULT_MOVE_SIZE.getWidth(),
                            Const.DEFAULT_MOVE_SIZE.getHeight()),
                    new BitmapUtils.Size(videoLayout.getWidth(), videoLayout.getHeight()));

            if (videoView.getWidth() != frame.getWidth()
                    || videoView.getHeight() != frame.getHeight()) {
                videoView.getLayoutParams().width = frame.getWidth();
                videoView.getLayoutParams().height = frame.getHeight();
                videoView.requestLayout();
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            } else {
                videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    };
}

/*
 * Plays one or two movie files full screen, resuming from the position and play state carried in
 * the extra value and returning them on exit. initialize reads the extra value, sets the
 * orientation and looks up the movie info row by list type and row id. From that row it builds a
 * list of one or two file paths and loads the one at the given index. onPrepared then seeks to the
 * stored position and starts playback if asked to, and onCompletion moves once from the first file
 * to the second. Leaving through the close button, the back key or a turn to portrait stores the
 * movie index, position and playing state with setResultData.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.drecviewer.common.sqlite.entities.MovieInfoEntity;
import jp.co.belnonex.ten.drecviewer.common.utils.DeviceOrientationEventHandler;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv005ExtraValueFull;

/**
 * Video viewer full screen
 * 
 */
public final class Dcv005FragmentFull extends AbstractFragment implements View.OnClickListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private VideoView videoView = null;

    private ImageButton btnClose = null;

    private Dcv005ExtraValueFull extraValue = null;

    private DeviceOrientationEventHandler orientationHandler = null;

    private List<String> movieList = new ArrayList<String>();

    private int idxMovie = 0;

    @Override
    protected void initialize() {
        extraValue = getExtraValue("EXTRA_VALUE_Dcv005Fragment_full", Dcv005ExtraValueFull.class);
        // When the full-screen button opened this screen, landscape is fixed; otherwise the sensor
        // decides.
        getActivity().setRequestedOrientation(
                extraValue.isClickBtnFull() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        orientationHandler = new DeviceOrientationEventHandler(getActivity(),
                DeviceOrientationEventHandler.Orientation.VERTICAL);
        orientationHandler.enable();

        byte listType = extraValue.getListType();
        int rowId = extraValue.getRowId();

        MovieInfoDao dao = new MovieInfoDao(getActivity());
        // Only the first matching row is used.
        List<MovieInfoEntity> entities = dao.select(
                "list_type = ? and row_id = ?",
                new String[] {
                        String.valueOf(listType),
                        String.valueOf(rowId)
                });
        // With no row, the method returns before videoView and the close button are set up. The
        // back handler then skips the position, and the close button gets no listener.
        if (entities.isEmpty()) {
            return;
        }

        MovieInfoEntity entity = entities.get(0);

        movieList.add(entity.getFilePathMovie());
        if (entity.getFilePathMovie2() != null) {
            movieList.add(entity.getFilePathMovie2());
        }
        // The index from the extra value must be 0, or 1 when a second path exists; any other
        // value makes get throw.
        idxMovie = extraValue.getMovieIdx();
        String filePathMovie = movieList.get(idxMovie);

        videoView = (VideoView) getView().findViewById(R.id.video_view);

        videoView.setVideoURI(Uri.parse(filePathMovie));

        // set event
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        // Set Media Controller
        MediaController mediaController = new MediaController(getActivity());
        mediaController.setMediaPlayer(videoView);
        mediaController.setAnchorView(videoView);
        mediaController.setEnabled(true);
        videoView.setMediaController(mediaController);

        // Focus
        videoView.requestFocus();

        btnClose = (ImageButton) getView().findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int intentRequestedOrientation = newConfig.orientation;

        // Saves the state before finishing, and on this path the superclass is not called.
        if (intentRequestedOrientation == Configuration.ORIENTATION_PORTRAIT) { // leave full screen in portrait
            onKeyEventBack(null);
            getActivity().finish();
            return;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        // The index is saved even when no video was loaded.
        extraValue.setMovieIdx(idxMovie);
        if (videoView != null) {
            extraValue.setSeekIndex(videoView.getCurrentPosition());
            extraValue.setPlayStatus(videoView.isPlaying());
        }

        setResultData(extraValue);
        return false;
    }

    /**
     * Returning false leaves the error to VideoView's default handling.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Not handled here
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {

        // Play the next movie
        if (idxMovie == 0) {
            if (movieList.size() > 1) {
                idxMovie++;
                extraValue.setSeekIndex(0);
                extraValue.setPlayStatus(true);
                String filePathMovie = movieList.get(idxMovie);
                videoView.setVideoURI(Uri.parse(filePathMovie));
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {

        // The first load uses the position passed in by the caller; later loads use the reset
        // position set in onCompletion.
        player.seekTo(extraValue.getSeekIndex());
        if (extraValue.isPlayStatus()) {
            player.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the handler that initialize enabled.
        orientationHandler.disable();
    }

    @Override
    public void onDestroy() {
        // Releases references so the destroyed fragment holds no views or handler.
        videoView = null;
        btnClose = null;
        extraValue = null;
        orientationHandler = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // btn_close is the only view that registers this listener.
        switch (v.getId()) {
            case R.id.btn_close:
                onKeyEventBack(null);
                getActivity().finish();
                break;
        }
    }

    /**
     * Get the layout of this screen.
     * 
     * @return layout ID
     */
    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv005_full;
    }

}

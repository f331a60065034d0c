/*
 * Extends the Dcv005 shared values with full-screen playback state: which movie in the list to
 * play, whether it was playing, the seek position in milliseconds and whether the full-screen
 * button was pressed.
 */
package jp.co.belnonex.ten.drecviewer.display.beans.extravalue;

/**
 * Dcv005画面の間で共有のデータ(FullScreen)
 */
public final class Dcv005ExtraValueFull extends Dcv005ExtraValue {

    /** EXTRA_VALUE_NAME 設定について */
    public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv005Fragment_full";
    /** 動画の何番目を再生するか */
    private int movieIdx = 0;
    /** プレイ状態 */
    private boolean playStatus = false;
    /** シークバーの値(単位：ミリ秒) */
    private int seekIndex = 0;
    /** フルスクリーンボタン押下判定 */
    private boolean clickBtnFull = false;

    public int getMovieIdx() {
        return movieIdx;
    }

    public void setMovieIdx( int movieIdx ) {
        this.movieIdx = movieIdx;
    }

    public boolean isPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus( boolean playStatus ) {
        this.playStatus = playStatus;
    }

    public int getSeekIndex() {
        return seekIndex;
    }

    public void setSeekIndex( int seekIndex ) {
        this.seekIndex = seekIndex;
    }

    public boolean isClickBtnFull() {
        return clickBtnFull;
    }

    public void setClickBtnFull( boolean clickBtnFull ) {
        this.clickBtnFull = clickBtnFull;
    }

    /**
     * The override is needed because the inherited getName reads the base class's static
     * EXTRA_VALUE_NAME. This one returns the _full key, so the two kinds of value are told apart.
     */
    @Override
	public String getName() {
		return EXTRA_VALUE_NAME;
	}
}

/*
 * Watches the device's rotation from the orientation sensor. After the device has once been held
 * away from a chosen target orientation and then brought back to it, screen rotation is handed
 * over to the sensor. Each reading is classified as vertical or horizontal using the previous
 * result, so the boundary shifts with the direction of travel and small wobbles near it do not
 * flip the result. The previous result and a flag saying the device has left the target are the
 * only state kept between callbacks. Readings arrive only while the listener is enabled through
 * the inherited enable().
 */
package jp.co.belnonex.ten.drecviewer.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * デバイスの向きを検知するクラス.<br>
 * 監視中、デバイスが対象の向き以外になった後で対象の向きに戻ると<br>
 * 画面の向きをセンサーに従うように変更する.<br>
 *
 */
public final class DeviceOrientationEventHandler extends OrientationEventListener
{
    /** 180度. */
    private static final int DEGREE_180 = 180;
    /** 90度. */
    private static final int DEGREE_90 = 90;
    /** 縦と判定する閾値. */
    private static final int THRESHOLD_VALUE_VERTICAL = 30;
    /** 横と判定する閾値. */
    private static final int THRESHOLD_VALUE_HORIZONTAL = 60;

    /** orientationの向き. */
    public enum Orientation
    {
        IGNORE, VERTICAL, HORIZONTAL
    }

    /** 前回のデバイスの向き. */
    private Orientation prevOrientation = Orientation.IGNORE;
    /** 画面の向きを変更するか. */
    private boolean isChangeEnabled = false;
    /** Activity. */
    private final Activity context;
    /** 対象のデバイスの向き. */
    private final Orientation targetOrientation;

    /**
     * コンストラクタ.<br>
     * 
     * @param context Activity
     * @param orientation 対象のデバイスの向き
     */
    public DeviceOrientationEventHandler(final Activity context, final Orientation orientation)
    {
        super(context);
        this.context = context;
        this.targetOrientation = orientation;
        // The first reading is judged as if the device were already in the target orientation,
        // with any target other than VERTICAL counting as HORIZONTAL.
        prevOrientation = orientation == Orientation.VERTICAL
                                              ? Orientation.VERTICAL : Orientation.HORIZONTAL;
    }

    @Override
    public void onOrientationChanged(final int degree)
    {
        // Shifting by 180 makes reading 180 the zero point, so pd below 90 means within 90 degrees
        // of it, and reading 0 gives pd 180.
        final int degrees = degree - DEGREE_180;

        Orientation orientation = Orientation.IGNORE;
        final int pd = Math.abs(degrees);
        if (prevOrientation == Orientation.IGNORE)
        {
            if (pd < THRESHOLD_VALUE_HORIZONTAL)
            {
                orientation = Orientation.VERTICAL;
            }
            else
            {
                orientation = Orientation.HORIZONTAL;
            }
        }
        else
        {
            // The two thresholds give hysteresis. Leaving vertical needs a tilt of 60 degrees,
            // while returning from horizontal needs the tilt to drop below 30.
            if (pd < DEGREE_90)
            {
                orientation = judgeOrientation(prevOrientation, degrees);
            }
            else
            {
                // 90度以上傾いている場合は向きを反転して判定する
                int baseDegrees = Math.abs(pd - DEGREE_90);

                if (degrees < 0)
                {
                    baseDegrees = Math.abs(baseDegrees);
                }

                Orientation baseOrientation = invertOrientation(prevOrientation);
                orientation = invertOrientation(judgeOrientation(baseOrientation, baseDegrees));
            }
        }

        // Once the device has read as non-target, each later target reading requests
        // SCREEN_ORIENTATION_SENSOR; the flag is never cleared, so this repeats on every such
        // callback.
        if (targetOrientation == orientation)
        {
            if (isChangeEnabled)
            {
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
        else
        {
            isChangeEnabled = true;
        }

        prevOrientation = orientation;
    }

    /**
     * デバイスの向きを反転する.
     * 
     * @param target 対象orientation
     * @return 変換後orientation
     */
    private Orientation invertOrientation(Orientation target)
    {
        // IGNORE maps to itself.
        Orientation result = Orientation.IGNORE;
        switch (target)
        {
            case HORIZONTAL:
                result = Orientation.VERTICAL;
                break;
            case VERTICAL:
                result = Orientation.HORIZONTAL;
                break;
            default:
                result = Orientation.IGNORE;
                break;
        }
        return result;
    }

    /**
     * デバイスの向きを計算する.
     * 
     * @param target 対象orientation
     * @param degrees 角度
     * @return orientation
     */
    private Orientation judgeOrientation(Orientation target, int degrees)
    {
        // The threshold depends on the previous state: pd 45 stays VERTICAL coming from VERTICAL
        // but stays HORIZONTAL coming from HORIZONTAL.
        int pd = Math.abs(degrees);
        Orientation orientation = Orientation.IGNORE;
        switch (target)
        {
            case HORIZONTAL:
                if (pd < THRESHOLD_VALUE_VERTICAL)
                {
                    orientation = Orientation.VERTICAL;
                }
                else
                {
                    orientation = Orientation.HORIZONTAL;
                }
                break;

            case VERTICAL:
                if (pd < THRESHOLD_VALUE_HORIZONTAL)
                {
                    orientation = Orientation.VERTICAL;
                }
                else
                {
                    orientation = Orientation.HORIZONTAL;
                }
                break;

            default:
                orientation = Orientation.IGNORE;
                break;
        }
        return orientation;
    }
}

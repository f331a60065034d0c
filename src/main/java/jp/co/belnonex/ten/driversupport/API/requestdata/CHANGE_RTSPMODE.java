/*
 * Holds the two choices for switching RTSP mode, start or end and which camera, each as an enum
 * that maps to the one-byte code sent for it. A new instance defaults to START and FRONT.
 */
package jp.co.belnonex.ten.driversupport.API.requestdata;

/**
 * RTSPモード切替のためのデータを所有します。
 */
public class CHANGE_RTSPMODE {


    /**
     * Rtspのモードを指定します。
     */
    public enum RtspMode{
        /**
         * 開始
         */
        START((byte)0x00),
        /**
         * 終了
         */
        END((byte)0x01);

        RtspMode( byte val )
        {
            value = val;
        }

        private byte value;
        public byte getValue()
        {
            return this.value;
        }
    };

    /**
     * カメラのモードを指定します。
     */
    public enum CameraMode{

        /**
         * 前面カメラ
         */
        FRONT((byte)0x00),
        /**
         * 背面カメラ
         */
        BACK((byte)0x01),
        /**
         * 車内カメラ
         */
        INCAR((byte)0x02),

        /**
         * 未設定
         */
        NOTSET((byte)0xFF);

        /**
         * NOTSET is built from (byte)0xFF, so getValue returns -1 as a signed Java byte; mask it
         * with 0xFF to read it as 255.
         */
        CameraMode( byte val )
        {
            value = val;
        }

        private byte value;
        public byte getValue()
        {
            return this.value;
        }
    };

    /**
     * Rtspのモード(開始/終了）
     */
    public RtspMode rtspMode = RtspMode.START;


    /**
     * カメラのモード(前面カメラ/背面カメラ/車内カメラ）
     */
    public CameraMode cameraMode = CameraMode.FRONT;

}

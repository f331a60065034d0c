/*
 * Payload for SetMovement.setMovement: two type bytes plus optional extra bytes, null by default.
 */
package jp.co.belnonex.ten.driversupport.API.requestdata;

public class MOVEMENT_SET_REQUEST {
    /**種別1*/
    public byte bType1 = 0;

    /** 種別2 */
    public byte bType2 = 0;

    /** Movementの送信データ */
    public byte[] bAddedInfo = null;
}

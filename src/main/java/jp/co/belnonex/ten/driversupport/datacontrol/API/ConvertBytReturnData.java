/*
 * Builds a disconnect response from a drive-information record, copying its two type codes and
 * reading card, insertion and mode status from static fields of RetainData.CommunicateData.
 */
package jp.co.belnonex.ten.driversupport.datacontrol.API;

import jp.co.belnonex.ten.driversupport.API.RetainData;
import jp.co.belnonex.ten.driversupport.API.returndata.DISCONNECT_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_INFO_DATA;

/**
 * 応答データのデバイス間送信データ合成
 */
public class ConvertBytReturnData {
    /**
     * 概要：　切断データの生成
     *
     * @param pWarningData 走行情報データ
     * @return 切断データ
     */
    protected static DISCONNECT_DATA createDisConnectData(DRIVE_INFO_DATA pWarningData) {

        DISCONNECT_DATA disConData = null;

        disConData = new DISCONNECT_DATA();
        disConData.bType1 = pWarningData.bType1;
        disConData.bType2 = pWarningData.bType2;
        // Each status value is narrowed to a byte, keeping only its low eight bits.
        disConData.bCardOpen = (byte)RetainData.CommunicateData.nCardStatus;
        disConData.bCardInsert = (byte)RetainData.CommunicateData.nCardInsertStatus;
        disConData.bMaintenance = (byte)RetainData.CommunicateData.nConMode;

        return disConData;

    }

}

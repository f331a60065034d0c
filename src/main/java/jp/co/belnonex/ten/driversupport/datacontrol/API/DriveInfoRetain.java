/*
 * Holds the latest drive-information values in static fields, so all code shares one copy whether
 * it goes through the class or the instance. The singleton holds no state of its own. The arrays
 * and the Calendar are null until assigned.
 */
package jp.co.belnonex.ten.driversupport.datacontrol.API;

import java.util.Calendar;

/**
 * 走行情報蓄積メモリークラス
 */
public class DriveInfoRetain {
	/**
	 * 経度
	 */
	public static float fLongitude;
	/**
	 * 緯度
	 */
	public static float fLatitude;
	/**
	 * 速度 km/ｈ
	 */
	public static float fSpeed;
	/**
	 * 記録時刻
	 */
	public static Calendar dateRecordTime;
	/**
	 * 音声マーク(2byte)
	 */
	public static byte[] bAddedInfo;
	/**
	 * エンジン
	 */
	/**
	 * アクセル開度、エンジン回転数、水温、燃料位置、インマニ圧力、吸気温度、車速、アクセルペダル位置、スロットル位置、デジタコ車速（GPS）、その他（未使用：０を設定)
	 */
	public static int nEngine;
	/**
	 * G加速度x
	 */
	public static float fG_x;
	/**
	 * G加速度y
	 */
	public static float fG_y;
	/**
	 * G加速度z
	 */
	public static float fG_z;
	/**
	 * ステータス
	 */
	/**
	 * EG通電、エンジン始動、エンジン停止、LBM加速、LBM急減速、LBM右折、LBM左折、LBM Uターン、その他（未使用：00）
	 */
	public static byte[] bStatus;
	/**
	 * スイッチ
	 */
	/**
	 * エンジンスイッチ、ブレーキスイッチ、ヘッドライトスイッチ、ハザードスイッチ、車幅灯スイッチ、ホーンスイッチ、ウォッシャースイッチ、ワイパースイッチ、リバーススイッチ、ルームランプスイッチ、その他（未使用：0000000000）
	 */
	public static byte[] bSwitch;
	/**
	 * 営業実績情報
	 */
	/**
	 * 給油、料金伝票、荷積み・荷卸し、手積み・手卸し、有料道路、その他（未使用）
	 */
	public static byte[] bDailyReportState;
	/**
	 * 動態情報
	 */
	/**
	 * 停車、空車、走行、実車、切符、積み込み、荷下ろし、OOS、休憩、給油、その他（未使用：0000000）
	 */
	public static byte[] bMovement;
	/**
	 * 種別コード
	 */
	public static byte bType1;
	/**
	 * 種別詳細コード
	 */
	public static byte bType2;

	/**
	 * インスタンス
	 */
	private static DriveInfoRetain instance = new DriveInfoRetain();

	/**
	 * The private constructor keeps the eagerly created instance the only one.
	 */
	private DriveInfoRetain() {
	}

	/**
	 * Returns that instance. Because every data field is static, the same values can also be
	 * reached through the class directly.
	 */
	public static DriveInfoRetain getInstance() {
		return instance;
	}
}

package jp.co.belnonex.ten.driversupport.API.returndata;

import java.util.Calendar;

/**
 * 走行情報データ
 * 元：　構造体DRIVE_INFO_DATA
 *
 */
public class DRIVE_INFO_DATA extends COMMON_RESULT{
	/** 経度 */
	public float fLongitude;
	/** 緯度 */
	public float fLatitude;
	/** 速度 km/ｈ */
	public float fSpeed;
	/** 記録時刻 */
	public Calendar dateRecordTime;
	/** 音声マーク(2byte)*/
	public byte bAddedInfo[];
	/** エンジン */
	/** アクセル開度、エンジン回転数、水温、燃料位置、インマニ圧力、吸気温度、車速、アクセルペダル位置、スロットル位置、デジタコ車速（GPS）、その他（未使用：０を設定) */
	public int nEngine;
	/** G加速度x */
	public float fG_x;
	/** G加速度y */
	public float fG_y;
	/** G加速度z */
	public float fG_z;
	/** ステータス */
	/** EG通電、エンジン始動、エンジン停止、LBM加速、LBM急減速、LBM右折、LBM左折、LBM Uターン、その他（未使用：00） */
	public byte[] bStatus;
	/** スイッチ */
	/** エンジンスイッチ、ブレーキスイッチ、ヘッドライトスイッチ、ハザードスイッチ、車幅灯スイッチ、ホーンスイッチ、ウォッシャースイッチ、ワイパースイッチ、リバーススイッチ、ルームランプスイッチ、その他（未使用：0000000000） */
	public byte[] bSwitch;
	/** 営業実績情報 */
	/** 給油、料金伝票、荷積み・荷卸し、手積み・手卸し、有料道路、その他（未使用）*/
	public byte[] bDailyReportState;
	/** 動態情報 */
	/** 停車、空車、走行、実車、切符、積み込み、荷下ろし、OOS、休憩、給油、その他（未使用：0000000）*/
	public byte[] bMovement;
	/** 種別コード */
	public byte bType1;
	/** 種別詳細コード */
	public byte bType2;
}

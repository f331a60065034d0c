package jp.co.belnonex.ten.driversupport.API;

/*
 *
 * ファイル	   : RetainData.java
 * 概要 	   : そのままプロトコルに使わないconst値の取り決め
 */
public class RetainData {
	/** Socket接続 */
	public static class Connectiondata {

		/** リトライタイマー */
		public static final int timespan = 3000;				//通信リトライ時間

		/** リトライ回数 */
		public static final float retryCount = 4;			//タイマー再送回数

		/** 応答確認のタイムアウト時間 */
		public static final int timespan_confirm = 14000;

		/** ソケットTCPコネクト接続時のリトライ回数 */
		public static final float retryCountSocket = 4;

		/** ソケットクローズ時のタイムアウト */
		public static final int timespan_socket_close = 3000;

		/** TAB上のポート番号 */
		public static final int TAB_PORT_NUM = 65520;	// 0xFFF0

	}
	/** 通信データ */
	public static class CommunicateData {

		/** 通信I/F種別 */
		public static int nConMode = 0;


		/** 会社コード */
		public static int nCompanyCode = 0;


		/** 車両ID*/
		public static byte[] bCarID = null;


		/** 車両番号 */
		public static int nCarNumber = 0;


		/** 通信用SSID */
		public static String strSsid = "";


		/** 中継装置IPアドレス */
		public static String strAddress = "";


		/** 中継装置ポート番号 */
		public static int nConPort = 0;


		/** 接続用コネクトID */
		public static int nConnectID = -1;


		/** カードステータス */
		public static int nCardStatus = 0;


		/** カード挿入状態 */
		public static int nCardInsertStatus = 0;


		/** 接続情報 */
		public static byte connectInfo = 0;

	}


	/** 画像データ */
	public static class ImageData {

		/** 画像データ */
		public static byte[] bImageData = null;

	}


}

package jp.co.belnonex.ten.drecviewer.common.wifi;

/**
 * statusリクエスト結果をCallBackするinterface
 *
 *
 */
public interface ConnectDRControlListener {
	/**
	 * statusリクエスト結果をCallBack
	 * 自レコーダ、他レコーダとの接続、または未接続
	 * 現在のレコーダステータスを返却する
	 * 未接続時でもレコーダ一覧返却のため
	 * @param connectStat 接続状況
	 * @param connectDetailSt 接続詳細ステータス
	 */
	public void onResponseConnect(final ConnectDRControl.ReturnConnectStatus connectStat, final ConnectDRControl.ConnectStatus connectDetailSt);

	/**
	 * リクエスト結果をCallBack
	 */
	public void onResponse(final ConnectDRControl.RequestType requestType, final boolean result, final String errorcode,final Object obj);
	/**
	 * タイムラインイベント通知をCallBack
	 * @param obj イベントリスト
	 */
	public void onRecieveEventNotice(final Object obj);
	/**
	 * リアルイメージ受信結果をCallBack
	 * @param result 受信結果(true:成功、false:失敗)
	 * @param errorcode 受信失敗の場合のエラーコード
	 * @param jpegData JPEGイメージ(byte配列)
	 */
	public void onRecieveLiveImage(final boolean result, final String errorcode,final byte[] jpegData);
}

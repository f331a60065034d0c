/*
 * Holds a connection outcome: success flag, error code and message text.
 */
package jp.co.belnonex.ten.driversupport.socketcontrol.API;

/**
 * Socket接続時ステータス情報
 */
public class SocketConnectStatus {

	protected boolean ret = true;
	protected int nErrorCode = 0;

	public String strMessage = "";
}

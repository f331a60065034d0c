/*
 * Callbacks for sending mail: done, failed, or an authorization intent is needed.
 */
package jp.co.belnonex.ten.drecviewer.display.service.asynctask;

import android.content.Intent;

public interface ISendMailListener {
	public void OnSendMailCompleted();
	public void OnSendMailError(Exception e);
	public void OnRequireRequestAuthorization(Intent intent);
}

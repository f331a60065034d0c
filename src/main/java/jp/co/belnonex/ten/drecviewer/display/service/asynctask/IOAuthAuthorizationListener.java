/*
 * Callbacks for a token request: token received, failure, or a user consent intent is needed.
 */
package jp.co.belnonex.ten.drecviewer.display.service.asynctask;

import android.content.Intent;

public interface IOAuthAuthorizationListener {
	public void OnAuthorized(String token);
	public void OnAuthorizeError(Exception e);
	public void OnRequireRequestAuthorization(Intent intent);
}

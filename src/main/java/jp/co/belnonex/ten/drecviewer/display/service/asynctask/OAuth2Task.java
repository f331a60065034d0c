/*
 * Fetches an OAuth token for one Google account and hands the outcome to a listener. A constructor
 * binds the credential to an account or an account name. doInBackground then asks the credential
 * for a token and calls the listener with the token on success, with the recovery intent when the
 * user must grant access, or with the exception otherwise.
 */
package jp.co.belnonex.ten.drecviewer.display.service.asynctask;

import android.accounts.Account;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.IOException;

import jp.co.belnonex.ten.drecviewer.common.display.AbstractAsyncTask;
import jp.co.belnonex.ten.drecviewer.common.display.IAsyncTaskCallback;
import jp.co.belnonex.ten.drecviewer.display.utils.LogUtil;

import org.apache.commons.lang3.StringUtils;

public class OAuth2Task extends AbstractAsyncTask<Void, Void, Void>  {

	private final GoogleAccountCredential credential;
	private final IOAuthAuthorizationListener listener;

	/**
	 * コンストラクタ
	 *
     * @param account
	 * @param credential
	 * @param listener
	 * @param callback
	 * @throws IllegalArgumentException
	 */
	public OAuth2Task(Account account, GoogleAccountCredential credential,
			IOAuthAuthorizationListener listener,
			IAsyncTaskCallback<Void, Void, Void> callback)
			throws IllegalArgumentException {
		super(callback);
		this.credential = credential;
		// This changes the caller's own credential object, so its selected account changes for
		// every holder of that object.
		this.credential.setSelectedAccount(account);
		this.listener = listener;
	}

	/**
	 * コンストラクタ
	 *
	 * @param credentialName
	 * @param credential
	 * @param listener
	 * @param callback
	 * @throws IllegalArgumentException
	 */
	public OAuth2Task(String credentialName, GoogleAccountCredential credential,
							 IOAuthAuthorizationListener listener,
							 IAsyncTaskCallback<Void, Void, Void> callback)
			throws IllegalArgumentException {
		super(callback);
		// isBlank also rejects empty and whitespace-only names; these checks run after
		// super(callback), so that call has already happened.
		if (StringUtils.isBlank(credentialName)) {
			throw new IllegalArgumentException(
					"GmailAccountCredentialName is null.");
		}
		if (credential == null) {
			throw new IllegalArgumentException(
					"GoogleAccountCredential is null.");
		}
		if (listener == null) {
			throw new IllegalArgumentException(
					"IOAuthAuthorizationListener is null.");
		}
		if (callback == null) {
			throw new IllegalArgumentException("IAsyncTaskCallback is null.");
		}
		this.credential = credential;
		this.credential.setSelectedAccountName(credentialName);
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			LogUtil.getInstance().writeLog("START:");
			// getToken blocks on the network. The listener methods are called from inside
			// doInBackground, so they run on the thread executing it.
			final String token = this.credential.getToken();
			listener.OnAuthorized(token);
			LogUtil.getInstance().writeLog("END:");
		} catch (GooglePlayServicesAvailabilityException e) {
			// Caught first because this type extends UserRecoverableAuthException, which extends
			// GoogleAuthException; listed later, a Play Services problem would be reported as a
			// consent intent instead of an error.
			LogUtil.getInstance().writeLog(e);
			listener.OnAuthorizeError(e);
		} catch (UserRecoverableAuthException e) {
			LogUtil.getInstance().writeLog(e);
			// The intent lets the caller ask the user to grant access.
			listener.OnRequireRequestAuthorization(e.getIntent());
		} catch (GoogleAuthException e) {
			LogUtil.getInstance().writeLog(e);
			listener.OnAuthorizeError(e);
		} catch (IOException e) {
			LogUtil.getInstance().writeLog(e);
			listener.OnAuthorizeError(e);
		} catch(Exception e) {
			LogUtil.getInstance().writeLog(e);
			// Anything else lands here, including an exception thrown by OnAuthorized itself, so
			// the listener can receive an error after a token.
			listener.OnAuthorizeError(e);
		}
		return null;
	}
}

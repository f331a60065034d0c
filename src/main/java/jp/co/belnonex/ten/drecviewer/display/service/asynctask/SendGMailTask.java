/*
 * Sends one plain-text email through the Gmail API from the credential's selected account. The
 * constructor checks every argument. doInBackground builds a MIME message, serializes and
 * Base64url-encodes it into a Gmail Message, and posts it with users.messages.send. It then tells
 * the listener that sending finished, that user consent is needed, or that it failed.
 */
package jp.co.belnonex.ten.drecviewer.display.service.asynctask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import jp.co.belnonex.ten.drecviewer.common.display.AbstractAsyncTask;
import jp.co.belnonex.ten.drecviewer.common.display.IAsyncTaskCallback;
import jp.co.belnonex.ten.drecviewer.display.utils.LogUtil;

import org.apache.commons.lang3.StringUtils;

public class SendGMailTask extends AbstractAsyncTask<Void, Void, Void> {

	private final Gmail gmailService;
	private final GoogleAccountCredential credential;
	private final String to;
	private final String subject;
	private final String body;
	private final ISendMailListener listener;

	/**
	 * コンストラクタ
	 *
	 * @param gmail
	 * @param credential
	 * @param to
	 * @param subject
	 * @param body
	 * @param listener
	 * @param callback
	 * @throws IllegalArgumentException
	 */
	public SendGMailTask(Gmail gmail, GoogleAccountCredential credential,
			String to, String subject, String body,
			ISendMailListener listener, IAsyncTaskCallback<Void, Void, Void> callback)
			throws IllegalArgumentException {
		super(callback);
		if (gmail == null) {
			throw new IllegalArgumentException("Gmail is null.");
		}
		if (credential == null) {
			throw new IllegalArgumentException("Credential is null.");
		}
		// isBlank rejects null, empty and whitespace-only text, so to, subject and body each hold
		// at least one visible character.
		if (StringUtils.isBlank(to)) {
			throw new IllegalArgumentException("To is null.");
		}
		if (StringUtils.isBlank(subject)) {
			throw new IllegalArgumentException("Subject is null.");
		}
		if (StringUtils.isBlank(body)) {
			throw new IllegalArgumentException("Body is null.");
		}
		if (listener == null) {
			throw new IllegalArgumentException("ISendMailListener is null.");
		}
		if (callback == null) {
			throw new IllegalArgumentException("IAsyncTaskCallback is null.");
		}
		this.gmailService = gmail;
		this.credential = credential;
		this.to = to;
		this.subject = subject;
		this.body = body;
		this.listener = listener;
	}

	private Message createMessageWithEmail(MimeMessage emailContent)
			throws MessagingException, IOException {
		// The Gmail API takes the whole RFC 822 message in the raw field as URL-safe Base64, so
		// the MIME bytes are written out in full first.
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		emailContent.writeTo(buffer);
		final String encodedEmail = Base64.encodeBase64URLSafeString(buffer
				.toByteArray());
		final Message message = new Message();
		message.setRaw(encodedEmail);
		return message;
	}

	private MimeMessage createEmail(final String to, final String from,
			final String subject, final String bodyText)
			throws MessagingException {
		final Properties props = new Properties();
		// getDefaultInstance returns the process-wide default session; an empty Properties is
		// enough because the message is only built and serialized here, never sent over SMTP.
		final Session session = Session.getDefaultInstance(props, null);
		final MimeMessage email = new MimeMessage(session);
		email.setFrom(new InternetAddress(from));
		email.addRecipient(javax.mail.Message.RecipientType.TO,
				new InternetAddress(to));
		email.setSubject(subject);
		// setText makes a single text/plain body.
		email.setText(bodyText);
		return email;
	}

	public void sendMessage(Gmail service, String userId, Message message)
			throws IOException {
		// execute blocks until the server answers and throws IOException on an HTTP error, which
		// doInBackground turns into a listener call.
		service.users().messages().send(userId, message).execute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			LogUtil.getInstance().writeLog("START:");
			final MimeMessage mail = createEmail(
					StringUtils.trim(this.to),
					this.credential.getSelectedAccountName(), this.subject,
					this.body);
			final Message entity = createMessageWithEmail(mail);
			sendMessage(this.gmailService,
					this.credential.getSelectedAccountName(), entity);
			// Reached only after send returns without throwing.
			this.listener.OnSendMailCompleted();
		} catch (GooglePlayServicesAvailabilityIOException e) {
			// These IOException subclasses nest: the availability type extends the
			// user-recoverable one, which extends GoogleAuthIOException, so they are caught most
			// specific first.
			LogUtil.getInstance().writeLog(e);
			this.listener.OnSendMailError(e);
		} catch (UserRecoverableAuthIOException e) {
			LogUtil.getInstance().writeLog(e);
			// The intent lets the caller ask the user to grant Gmail access.
			this.listener.OnRequireRequestAuthorization(e.getIntent());
		} catch (GoogleAuthIOException e) {
			LogUtil.getInstance().writeLog(e);
			this.listener.OnSendMailError(e);
		} catch (IOException e) {
			LogUtil.getInstance().writeLog(e);
			this.listener.OnSendMailError(e);
		} catch(Exception e) {
			LogUtil.getInstance().writeLog(e);
			// A MessagingException from building the MIME message, and any other failure, reaches
			// the listener here.
			this.listener.OnSendMailError(e);
		}
		return null;
	}

}

package jp.co.belnonex.ten.drecviewer.display.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.api.services.gmail.GmailScopes;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties;
import standin.gmail.StandInGmail;

/**
 * Family-notice settings of a separate unit, from the recorder settings: switching on picks the phone's Google account
 * and fetches its token; a blank address or message keeps Send and Done off; the test mail reaches Gmail with the
 * app's subject and the message; Done stores the settings.
 */
public class NoticeSettingsTest extends HostedAppTest {

    @Test
    public void accountTestMailAndSave() throws Exception {
        recorder.productClass = 2;
        recorder.useUnit("separate");
        Account account = new Account("sender@example.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        try (StandInGmail gmail = new StandInGmail(SettingProperties.getInstance().getString("gmail_root_url"))) {
            openList();
            openSettings();
            await("the settings are read", () -> host.shows("btn_family_notice"));
            host.tap("btn_family_notice");
            awaitTop(Dcv016Activity.class);

            host.tap("sw_family_notice");
            host.tap("sender@example.com"); // on the account chooser
            // The token is looked up under the type "oauth2: " plus the Gmail send scope; a
            // non-null value means the app fetched it and it was cached.
            await("the token is fetched", () -> AccountManager.get(app).peekAuthToken(account, "oauth2: " + GmailScopes.GMAIL_SEND) != null);
            // The chosen account is written to the settings row as soon as it is picked, before
            // Done.
            assertEquals("sender@example.com", settings().select().getGoogleAccountCredentialName());

            // Two spaces count as blank: Send stays disabled though the field is not empty.
            host.type("edttxt_sms_tel_no", "  ");
            assertFalse(host.top().findViewById(R.id.dcv016_btn_send_test).isEnabled());
            host.type("edttxt_sms_tel_no", "family@example.com");
            // With a valid address but a blank message, both Send and Done are disabled.
            host.type("edttxt_message", "  ");
            assertFalse(host.top().findViewById(R.id.dcv016_btn_send_test).isEnabled());
            assertFalse(host.top().findViewById(R.id.dcv016_btn_done).isEnabled());

            host.type("edttxt_message", "事故がありました。電話してください。");
            host.tap("dcv016_btn_send_test");
            // OK confirms the send; the completion toast marks when the mail has gone.
            host.tap(app.getString(R.string.str_ok));
            await("the test mail is sent", () -> app.getString(R.string.dcv016_btn_send_test_complete).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, gmail.getSent().size());
            MimeMessage mail = gmail.getSent().get(0);
            // getHeader with "," as delimiter joins every From value into one string, so any extra
            // sender would fail the equality.
            assertEquals("sender@example.com", mail.getHeader("From", ","));
            assertEquals("family@example.com", mail.getHeader("To", ","));
            assertEquals(app.getString(R.string.dcv016_mail_subject), mail.getSubject());
            // The body is compared as a plain string, so the message must go out as unchanged
            // text, Japanese characters included.
            assertEquals("事故がありました。電話してください。", mail.getContent());

            host.tap("dcv016_btn_done");
            // Done also asks for confirmation; after OK the top activity becomes Dcv008Activity.
            host.tap(app.getString(R.string.str_ok));
            awaitTop(Dcv008Activity.class);
            // The stored row must carry the switch on, the address and the message exactly as
            // typed.
            AppSettingEntity stored = settings().select();
            assertTrue(stored.getFamilyNotice());
            assertEquals("family@example.com", stored.getFamilyNoticeSmsTelNo());
            assertEquals("事故がありました。電話してください。", stored.getFamilyNoticeMessage());
        }
    }
}

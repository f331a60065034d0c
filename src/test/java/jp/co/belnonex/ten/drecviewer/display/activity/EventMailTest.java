package jp.co.belnonex.ten.drecviewer.display.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.TextView;

import org.junit.Test;

import javax.mail.internet.MimeMessage;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties;
import standin.gmail.StandInGmail;
import standin.host.AppHost;

/**
 * Event notices of a separate unit: with family notice off (the recordings list) an event sends nothing; with it on,
 * in family notice mode, an event (types 10/01) sends the stored message to the stored address through Gmail and the
 * screen shows when; End quits the app. Without the Google account on the phone the mode shows that notices cannot
 * be sent, and an event sends nothing.
 */
public class EventMailTest extends HostedAppTest {

    @Test
    public void eventSendsTheFamilyMailOnlyWhenOnAndUnlocked() throws Exception {
        recorder.productClass = 2;
        recorder.useUnit("separate");
        Account account = new Account("sender@example.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        try (StandInGmail gmail = new StandInGmail(SettingProperties.getInstance().getString("gmail_root_url"))) {
            // off: the list, where an event sends nothing
            openList();
            settings().updateGoogleAccountCredentialName("sender@example.com");
            recorder.sendEventNotice(0x10, 0x01);
            host.run(3000);
            assertTrue(gmail.getSent().isEmpty());
            host.back();
            host.run(2000);
            assertFalse(host.isRunning());

            // on: family notice mode
            settings().updateFamilyNotice(true, "family@example.com", "The car has had an incident.");
            openFamilyNoticeMode();
            await("ready to send", () -> host.shows(app.getString(R.string.dcv018_lbl_family_notice_mode_annotation)));
            recorder.sendEventNotice(0x10, 0x01);
            await("the mail is sent", () -> lastResult().startsWith(app.getString(R.string.dcv018_lbl_family_notice_send, "")));
            assertEquals(1, gmail.getSent().size());
            MimeMessage mail = gmail.getSent().get(0);
            assertEquals("sender@example.com", mail.getHeader("From", ","));
            assertEquals("family@example.com", mail.getHeader("To", ","));
            assertEquals(app.getString(R.string.dcv016_mail_subject), mail.getSubject());
            assertEquals("The car has had an incident.", mail.getContent());
            assertTrue(host.shows(app.getString(R.string.dcv018_lbl_family_notice_mode_rmk)));
            host.tap("btn_end");
            host.run(2000);
            assertFalse(host.isRunning());

            // the account gone from the phone: sign-in fails, sending is locked
            AccountManager.get(app).removeAccountExplicitly(account);
            openFamilyNoticeMode();
            await("locked", () -> host.shows(app.getString(R.string.dcv016_oauth2_failed)));
            assertTrue(host.shows(app.getString(R.string.dcv018_lbl_family_notice_mode_rmk_failed)));
            recorder.sendEventNotice(0x10, 0x01);
            host.run(3000);
            assertEquals(1, gmail.getSent().size());
            assertEquals("no send was tried", "", lastResult());
        }
    }

    private void openFamilyNoticeMode() {
        host = AppHost.launch();
        awaitTop(Dcv017Activity.class);
        host.run(1500);
        host.tap(app.getString(R.string.dcv017_menu_family_notice_mode));
        awaitTop(Dcv018Activity.class);
    }

    private String lastResult() {
        return ((TextView) host.top().findViewById(R.id.lbl_family_notice_send)).getText().toString();
    }
}

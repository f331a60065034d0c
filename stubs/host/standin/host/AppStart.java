/*
 * The start: runs the app under Robolectric, its host here, with the stand-in recorder on 127.0.0.1, and follows
 * the steps given on the command line, printing the foreground screen after each.
 *
 *   mvn -q test -Dtest=AppStart -Dsteps="tap:Agree;tap:Agree;tap:Next;tap:Got it;wait:10"
 *
 * Steps (separated by ';'): tap:<id name or shown text>, type:<id name or shown text>=<text>, menu:<title or id name>
 * (menu:home = the action bar's up button), back, wait:<seconds>, event (the recorder sends an event notice of types
 * 10/01, a recorded event; event:<type1>/<type2> in hex for others). Mail sent to the Gmail stand-in is printed.
 * Host settings: -Drecorder.productClass=4 (2 = separate unit), -Drecorder.unit=allinone|separate (its setting
 * file), -Drecorder.password=<the recorder's Wi-Fi password, default the app's default>, -Drecorder=off (no recorder
 * listening), -Dwifidirect=off (the phone is in no Wi-Fi Direct group), -Dgoogle.account=<the phone's Google
 * account, default driver@example.com>, -Dapp.debug=1 (the app's debug mode: no
 * recorder, its files from the debug input folder, filled from the card), -Dbrowser=on (a web browser is installed),
 * -Dlicence=unagreed (an earlier run stored its settings without agreeing to the licence).
 * Step day:<n> taps day n of the calendar shown (the Diagnosis tab's month); scroll:<id name> scrolls a view to its end; crash throws on the main thread and ends the steps;
 * recorder:drop (the recorder closes the app's link), wifidirect:off (the Wi-Fi Direct group goes away).
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import javax.mail.internet.MimeMessage;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties;
import standin.gmail.StandInGmail;
import standin.recorder.StandInRecorder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostWifiP2pManager.class, HostActivity.class, HostMedia.class, HostTabHost.class, HostTabHost.Spec.class, HostInstrumentation.class, HostVideoView.class})
public class AppStart {
    /** Fake time the app runs after launch and after each step. */
    private static final long SETTLE_MS = 3000;
    private static StandInRecorder recorder;
    private static StandInGmail gmail;
    /** Mails of the Gmail stand-in printed so far. */
    private static int mailsPrinted;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostWifiP2pManager.setGroupOwner("off".equals(System.getProperty("wifidirect")) ? null : "127.0.0.1");
        recorder = null;
        if (!"off".equals(System.getProperty("recorder"))) {
            recorder = new StandInRecorder(app.getResources().getInteger(R.integer.local_portno),
                    System.getProperty("recorder.password", app.getString(R.string.default_password)));
            recorder.productClass = Integer.parseInt(System.getProperty("recorder.productClass", "4"));
            recorder.useUnit(System.getProperty("recorder.unit", "allinone"));
            recorder.serveFtp(21, app.getString(R.string.ftp_user_id), app.getString(R.string.ftp_password));
        }
        // the phone's Google account, and the Gmail API the app's family notices go to
        shadowOf(AccountManager.get(app)).addAccount(new Account(System.getProperty("google.account", "driver@example.com"), "com.google"));
        gmail = new StandInGmail(SettingProperties.getInstance().getString("gmail_root_url"));
        if ("1".equals(System.getProperty("app.debug"))) {
            HostAppData.debugMode(app, StandInRecorder.CARD);
        }
        if ("unagreed".equals(System.getProperty("licence"))) {
            HostAppData.licenceNotAgreed(app);
        }
        if ("on".equals(System.getProperty("browser"))) {
            AppHost.installBrowser();
        }
        try {
            AppHost host = AppHost.launch();
            host.run(SETTLE_MS);
            print("launch", host);
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                if (!host.isRunning()) {
                    System.out.println("== the app has ended; left: " + step);
                    break;
                }
                if (step.equals("crash")) {
                    crash(host);
                    break;
                }
                if (step.equals("recorder:drop") && recorder != null) {
                    recorder.dropConnection();
                } else if (step.equals("wifidirect:off")) {
                    HostWifiP2pManager.setGroupOwner(null);
                } else {
                    perform(host, step);
                }
                host.run(SETTLE_MS);
                print(step, host);
            }
            if (recorder != null) {
                System.out.println("== the recorder received (command codes): " + recorder.getReceivedCommands().stream()
                        .map(Integer::toHexString).collect(java.util.stream.Collectors.joining(" ")));
            }
        } finally {
            gmail.close();
            if (recorder != null) {
                recorder.close();
            }
        }
    }

    private static void perform(AppHost host, String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (verb) {
            case "tap":
                host.tap(arg);
                break;
            case "type":
                int eq = arg.indexOf('=');
                host.type(arg.substring(0, eq), arg.substring(eq + 1));
                break;
            case "menu":
                host.menu(arg);
                break;
            case "day":
                host.tapDay(Integer.parseInt(arg));
                break;
            case "scroll":
                host.scrollToEnd(arg);
                break;
            case "back":
                host.back();
                break;
            case "event":
                String[] types = (arg.isEmpty() ? "10/01" : arg).split("/");
                recorder.sendEventNotice(Integer.parseInt(types[0], 16), Integer.parseInt(types[1], 16));
                break;
            case "wait":
                host.run((long) (Double.parseDouble(arg) * 1000));
                break;
            default:
                throw new IllegalArgumentException("unknown step '" + step + "'");
        }
    }

    /** Throws on the main thread, hands the exception to the thread's handler as the runtime does, and tells what the app did. */
    private static void crash(AppHost host) {
        host.crash(new IllegalStateException("crash step"));
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = org.robolectric.Shadows.shadowOf(
                (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        System.out.println("== crash\nprocess ended: " + org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid())
                + "; scheduled: " + (alarm == null ? "nothing" : org.robolectric.Shadows.shadowOf(alarm.operation).getSavedIntent()));
    }

    private static void print(String step, AppHost host) throws Exception {
        System.out.println("== " + step + "\n" + host.describe());
        List<MimeMessage> mails = gmail.getSent();
        for (; mailsPrinted < mails.size(); mailsPrinted++) {
            System.out.println("== mail received by the Gmail stand-in\n" + StandInGmail.describe(mails.get(mailsPrinted)));
        }
    }
}

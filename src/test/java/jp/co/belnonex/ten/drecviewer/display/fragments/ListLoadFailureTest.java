package jp.co.belnonex.ten.drecviewer.display.fragments;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv000Activity;
import standin.recorder.StandInFtp;
import standin.recorder.StandInRecorder;

/** A card without its recording list: the user is told, and Retry reads the list once the recorder has it. */
public class ListLoadFailureTest extends HostedAppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void missingRecordingListShowsTheErrorAndRetryReadsIt() throws Exception {
        File card = folder.newFolder("card");
        Path from = StandInRecorder.CARD.toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                if (!path.getFileName().toString().equals("VREC_MOV_MNG.DAT")) {
                    Files.copy(path, card.toPath().resolve(from.relativize(path).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        ftp.close();
        ftp = new StandInFtp(21, card, app.getString(R.string.ftp_user_id), app.getString(R.string.ftp_password));
        launchPastHowTo();
        awaitTop(Dcv000Activity.class);
        await("the error", () -> host.shows(app.getString(R.string.dcv000_msg_ng_video_list)));

        ftp.close();
        ftp = recorder.serveFtp(21, app.getString(R.string.ftp_user_id), app.getString(R.string.ftp_password));
        host.tap(app.getString(R.string.str_ok));
        await("the list", () -> host.shows("09:30:00"));
    }
}

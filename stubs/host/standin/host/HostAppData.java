/*
 * Host stand-in: what the phone holds for the app before a launch. debugMode puts the app in its built-in debug
 * mode, as a build with application.mode.debug=1 in its assets/setting.properties would be, and lays the
 * recorder's card into the app's debug input folder (<external files>/<save.external.storage.debugdir>/input) from
 * which that mode reads the recorder's files: the recordings (MOVE/) and the all-in-one unit's SETINF.DAT.
 * licenceNotAgreed stores the app's settings row of an earlier run (the app's own defaults) whose licence was not
 * agreed. Call them after the application was created and before the launch.
 */
package standin.host;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.stream.Stream;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.drecviewer.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties;

public final class HostAppData {
    private HostAppData() {
    }

    /** Sets application.mode.debug=1 in the app's loaded settings and fills the debug input folder from the card; returns that folder. */
    public static File debugMode(Application app, File card) throws IOException {
        try {
            Field props = SettingProperties.class.getDeclaredField("props");
            props.setAccessible(true);
            ((Properties) props.get(SettingProperties.getInstance())).setProperty("application.mode.debug", "1");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        File input = new File(new File(app.getExternalFilesDir(null), SettingProperties.getInstance().getString("save.external.storage.debugdir")), "input");
        Path from = card.toPath();
        try (Stream<Path> files = Files.walk(from.resolve("MOVE"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path to = input.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Files.copy(from.resolve("SETINF0716.DAT"), input.toPath().resolve("SETINF.DAT"), StandardCopyOption.REPLACE_EXISTING);
        return input;
    }

    /** Stores the settings row of an earlier run, with the app's defaults, whose licence was not agreed. */
    public static void licenceNotAgreed(Application app) {
        AppSettingEntity row = new AppSettingEntity();
        row.setPassword(app.getString(R.string.default_password));
        row.setTimezone(app.getString(R.string.default_timezone));
        row.setUseDST(false);
        row.setSpeedUnit(app.getResources().getInteger(R.integer.default_speed_unit));
        row.setRequestListDatetime(Long.parseLong(app.getString(R.string.default_req_list_datetime)));
        row.setUndispHowTo(false);
        row.setUndispLicense(false);
        row.setFamilyNotice(false);
        row.setFamilyNoticeSmsTelNo("");
        row.setFamilyNoticeMessage(app.getString(R.string.dcv016_default_message));
        new AppSettingDao(app).insert(row);
    }
}

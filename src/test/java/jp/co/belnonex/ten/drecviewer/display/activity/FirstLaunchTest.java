/*
 * Drives a fresh install through its first launch and then a second launch, checking each screen
 * the user meets. The test agrees to both permission rationales, then reads the settings row the
 * app wrote and compares each field with the app's own default resources. It pages the how-to
 * pager forward and back, checking which of the prev, next and got-it buttons show on each page.
 * It then checks that the how-to flag is stored, and that a launch after Back skips the how-to and
 * lands on the list.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.sqlite.entities.AppSettingEntity;
import standin.host.AppHost;

/** First launch: permissions asked and granted, default settings row, the how-to once, then the recordings list. */
public class FirstLaunchTest extends HostedAppTest {

    @Test
    public void firstLaunchAsksPermissionsWritesDefaultsAndShowsTheHowToOnce() {
        // No settings row exists before launch, so the row read after the how-to appears can only
        // have been written by this launch.
        assertNull(settings().select());
        host = AppHost.launch();
        host.run(1000);
        // the location, then the storage rationale; the user agrees and grants each
        assertTrue(host.describe(), host.shows(app.getString(R.string.location_permission_message)));
        host.tap(app.getString(R.string.location_permission_agree));
        host.run(1000);
        assertTrue(host.describe(), host.shows(app.getString(R.string.storage_permission_message)));
        // The storage rationale is answered with the same agree label string as the location one.
        host.tap(app.getString(R.string.location_permission_agree));
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        awaitTop(Dcv012Activity.class);
        AppSettingEntity defaults = settings().select();
        assertEquals(app.getString(R.string.default_password), defaults.getPassword());
        assertEquals(app.getString(R.string.default_timezone), defaults.getTimezone());
        // The speed unit is cast to int so the numeric overload of assertEquals compares it with
        // the integer resource by value.
        assertEquals(app.getResources().getInteger(R.integer.default_speed_unit), (int) defaults.getSpeedUnit());
        assertFalse(defaults.getUndispHowTo());
        assertFalse(defaults.getFamilyNotice());
        assertEquals(app.getString(R.string.dcv016_default_message), defaults.getFamilyNoticeMessage());

        ViewPager pages = host.top().findViewById(R.id.pager);
        int count = pages.getAdapter().getCount();
        // The next and prev checks below need a second page to move to.
        assertTrue("at least two pages", count >= 2);
        assertFalse(host.shows("btn_prev"));
        host.tap("btn_next");
        assertEquals(1, pages.getCurrentItem());
        host.tap("btn_prev");
        assertEquals(0, pages.getCurrentItem());
        // The pager is back on page 0 here, so the loop taps next count - 1 times; with 3 pages it
        // checks got-it hidden on pages 0 and 1 and ends on page 2.
        for (int page = 1; page < count; page++) {
            assertFalse(host.shows("btn_got_it"));
            host.tap("btn_next");
        }
        // On the last page next is hidden and got-it is the only way on.
        assertFalse(host.shows("btn_next"));
        host.tap("btn_got_it");

        awaitTop(Dcv000Activity.class);
        assertTrue(settings().select().getUndispHowTo());
        // A null top dialog is taken as the list having finished loading.
        await("the list is loaded", () -> host.topDialog() == null);

        // Back on the list ends the app; the next launch goes straight to the recorder
        host.back();
        host.run(1000);
        assertFalse(host.describe(), host.isRunning());
        // The second launch reads the stored row, whose how-to flag is now set.
        host = AppHost.launch();
        host.run(500);
        // Checked after a short run so that even a brief stop at the how-to screen is caught
        // before the list comes up.
        assertFalse(Dcv012Activity.class.isInstance(host.top()));
        awaitTop(Dcv000Activity.class);
    }
}

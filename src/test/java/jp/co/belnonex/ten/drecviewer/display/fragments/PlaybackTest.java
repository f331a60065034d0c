package jp.co.belnonex.ten.drecviewer.display.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.utils.BitmapUtils;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv005Activity;
import standin.recorder.StandInRecorder;

/**
 * Opening a recording: it is downloaded with the neighbour chapter its rules pick, and plays with its telemetry (time,
 * speed in the stored unit, G, the map following the position); the file thumbnails switch files, play/pause holds
 * the picture, Next opens the neighbouring row, and the upright screen follows the sensor once the phone is turned sideways.
 */
public class PlaybackTest extends HostedAppTest {
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Test
    public void opensARecordingWithItsNeighbourAndPlaysItsTelemetry() throws Exception {
        shadowOf(sensors()).addSensor(accelerometer);
        openList();
        settings().updateSpeedUnit(0); // miles, as the settings screen stores it
        openEvent("09:30:04"); // the crash: protect 0, the next chapter joins
        assertTrue(ftp.getReceivedCommands().contains("RETR MOVE/100/261201093000_M0002.MP4"));
        assertTrue(ftp.getReceivedCommands().contains("RETR MOVE/100/261201093000_M0003.MP4"));
        GridView files = host.top().findViewById(R.id.thumbnails);
        await("both files", () -> files.getAdapter() != null && files.getAdapter().getCount() == 2);
        assertEquals(app.getString(R.string.dcv005_txt_speed_unit_milse), text(R.id.txt_speed_unit));

        GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment mapFragment = (SupportMapFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(m -> map[0] = m);
        await("the map at the recording's position", () -> map[0] != null && map[0].getCameraPosition().target.latitude > 35);
        assertEquals("09:30:04", text(R.id.txt_time_value));
        // 1.413 G at the jolt; 48 to 52 km/h before it, shown in mph
        assertEquals("1.413", text(R.id.txt_motion_value));
        int mph = Integer.parseInt(text(R.id.txt_speed_value));
        assertTrue("mph " + mph, mph >= 29 && mph <= 33);
        LatLng before = map[0].getCameraPosition().target;
        await("the next second", () -> "09:30:05".equals(text(R.id.txt_time_value)));
        LatLng after = map[0].getCameraPosition().target;
        assertNotEquals(before.latitude, after.latitude, 0);
        assertTrue("moves north-east", after.latitude > before.latitude && after.longitude > before.longitude);

        host.tap("btn_movie_play"); // pause
        String paused = text(R.id.txt_time_value);
        host.run(2000);
        assertEquals(paused, text(R.id.txt_time_value));

        // the second file's thumbnail switches to it, from its start
        host.tap(files.getChildAt(1));
        await("the next chapter", () -> text(R.id.txt_time_value).compareTo("09:30:06") >= 0);

        // Next: the neighbouring row of the events list, the parking event: the next chapter within 60 s joins
        host.tap("btn_next");
        await("the next recording", () -> host.top() instanceof Dcv005Activity && text(R.id.txt_time_value).startsWith("10:15"));
        assertTrue(ftp.getReceivedCommands().contains("RETR MOVE/100/261201101500_M0001.MP4"));
        assertTrue(ftp.getReceivedCommands().contains("RETR MOVE/100/261201101500_M0002.MP4"));

        // the user's switch event is protected: the previous chapter joins, and playback starts in the event's own
        host.menu("home");
        awaitTop(Dcv000Activity.class);
        host.tap("18:00:04");
        awaitTop(Dcv005Activity.class);
        assertTrue(ftp.getReceivedCommands().contains("RETR MOVE/101/261202180000_M0002.MP4"));
        assertTrue(ftp.getReceivedCommands().contains("RETR MOVE/101/261202180000_M0001.MP4"));
        assertFalse(ftp.getReceivedCommands().contains("RETR MOVE/101/261202180000_M0003.MP4"));
        await("the event's chapter", () -> text(R.id.txt_time_value).compareTo("18:00:03") >= 0);

        // the screen stays upright while the phone is held tilted 45 degrees, and follows the sensor once turned sideways
        tilt(0);
        tilt(45);
        tilt(46);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.top().getRequestedOrientation());
        tilt(80);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, host.top().getRequestedOrientation());

        // a recording named in lower case keeps its file: its thumbnail is written beside it
        File movie = new File(app.getCacheDir(), "lower.mp4");
        Files.copy(new File(StandInRecorder.CARD, "MOVE/100/261201093000_M0001.MP4").toPath(), movie.toPath());
        long size = movie.length();
        assertEquals(new File(app.getCacheDir(), "lower_thumb.jpg").getPath(), BitmapUtils.createThumbnail(movie.getPath()));
        assertEquals(size, movie.length());
    }

    /** The accelerometer's reading with the phone upright and turned by the given degrees. */
    private void tilt(int degrees) {
        double angle = Math.toRadians(degrees);
        float[] values = {(float) (-9.81 * Math.sin(angle)), (float) (9.81 * Math.cos(angle)), 0};
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
    }

    private SensorManager sensors() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }
}

package jp.co.belnonex.ten.driversupport.API;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.belnonex.ten.driversupport.API.requestdata.MOVEMENT_SET_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.SET_CREW_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.SET_POSITION_ALARM_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_CONFIRM_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_INFO_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.SET_POSITION_ALARM_RESULT;

/**
 * The library's position, movement, crew, drive setting and outside transfer calls against the stand-in recorder:
 * each reply reaches the caller's callback, and what was set is what the recorder holds.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderSettingCallsTest extends LibraryLink {

    @Test
    public void positionIsWhereTheRecorderIs() throws Exception {
        recorder.longitude = 139.767125;
        recorder.latitude = 35.681236;
        AtomicReference<DRIVE_INFO_DATA> result = new AtomicReference<>();
        PositionRequest.getInstance().setCB_SetPositionRequest(result::set);
        assertEquals(0, PositionRequest.getInstance().getPosition());
        assertEquals(139.767125, await(result).fLongitude, 1e-4);
        assertEquals(35.681236, result.get().fLatitude, 1e-4);
    }

    @Test
    public void positionAlarmFileReachesTheRecorder() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "POSALARM.DL");
        byte[] alarm = new byte[40000]; // two blocks
        for (int i = 0; i < alarm.length; i++) {
            // (byte) i cycles through 0 to 255, so i = 300 gives 44 and the file is not uniform; a
            // truncated or padded upload also fails the length check.
            alarm[i] = (byte) i;
        }
        Files.write(file.toPath(), alarm);
        AtomicReference<SET_POSITION_ALARM_RESULT> result = new AtomicReference<>();
        PositionAlarm.getInstance().setCB_LocateAlarm(result::set);
        SET_POSITION_ALARM_REQUEST request = new SET_POSITION_ALARM_REQUEST();
        request.strFilePath = file.getPath();
        assertEquals(0, PositionAlarm.getInstance().setPositionAlarm(request));
        assertEquals(0, await(result).nResultCode);
        // The recorder reassembles what it received under code 0x85, which must equal the 40000
        // bytes written.
        assertArrayEquals(alarm, recorder.getUpload(0x85));
    }

    @Test
    public void movementAndCrewAreSet() throws Exception {
        AtomicReference<COMMON_RESULT> result = new AtomicReference<>();
        SetMovement.getInstance().setCB_MovementRequest(result::set);
        MOVEMENT_SET_REQUEST movement = new MOVEMENT_SET_REQUEST();
        movement.bType1 = 0x51;
        movement.bType2 = 0x01;
        assertEquals(0, SetMovement.getInstance().setMovement(movement));
        assertEquals(0, await(result).nResult);
        // The first byte the recorder holds for movement must be the bType1 that was sent.
        assertEquals(0x51, recorder.getMovement()[0]);

        // the recorder's reply to a crew setting (0x41 as well) reaches the movement callback
        result.set(null);
        // result was cleared just before, so await waits for a fresh reply; this callback and the
        // movement one write the same reference, so either can end the wait.
        SetCrewRequest.getInstance().setCB_SetCrewRequest(data -> result.set(data));
        SET_CREW_REQUEST crew = new SET_CREW_REQUEST();
        crew.nCrewNumber = 12345678;
        assertEquals(0, SetCrewRequest.getInstance().setCrew(crew));
        assertEquals(0, await(result).nResult);
        // The eight-digit crew number must read back from the recorder as the same int.
        assertEquals(12345678, recorder.getCrew());
    }

    @Test
    public void driveChangeIsReflectedAndConfirmed() throws Exception {
        AtomicReference<COMMON_RESULT> changed = new AtomicReference<>(), reflected = new AtomicReference<>();
        SetDriveChange.getInstance().setCB_DriveSettingChange(changed::set);
        // The four-byte change must succeed before the one-byte reflection is sent.
        assertEquals(0, SetDriveChange.getInstance().DriveSettingChange(new byte[] {0x01, 0x02, 0x00, 0x01}));
        assertEquals(0, await(changed).nResult);
        SetDriveReflection.getInstance().setCB_DriveInfoSettingReflection(reflected::set);
        assertEquals(0, SetDriveReflection.getInstance().DriveSettingReflection(new byte[] {0x00}));
        assertEquals(0, await(reflected).nResult);

        AtomicReference<DRIVE_CONFIRM_DATA> confirm = new AtomicReference<>();
        GetDriveConfirm.getInstance().setCB_DriveConfirmRequest(confirm::set);
        assertEquals(0, GetDriveConfirm.getInstance().DriveConfirmRequest(new byte[] {0x01}));
        assertEquals(0, await(confirm).nRecieveResult);
        assertEquals(0x02, confirm.get().dataType);
    }

    @Test
    public void outsideTransferCompletes() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "OUTSIDE.DAT");
        // US-ASCII fixes the bytes written, and the upload under code 0xA1 is compared against the
        // file read back.
        Files.write(file.toPath(), "to the office".getBytes("US-ASCII"));
        AtomicReference<COMMON_RESULT> result = new AtomicReference<>();
        OutsideTransfer.getInstance().setCB_OutsideTransfer(result::set);
        assertEquals(0, OutsideTransfer.getInstance().setOutsideTransfer(file.getPath()));
        assertEquals(0, await(result).nResult);
        assertArrayEquals(Files.readAllBytes(file.toPath()), recorder.getUpload(0xA1));
    }
}

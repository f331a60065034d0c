package jp.co.belnonex.ten.driversupport.API;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.MAINTENANCE_MODE_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.MOVEMENT_NOTICE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.WARNING_NOTICE_DATA;

/** The recorder's notices reaching the callbacks set for them, and the library's reconnect in maintenance mode. */
@RunWith(RobolectricTestRunner.class)
public class RecorderNoticesTest extends LibraryLink {

    @Test
    public void movementAndWarningNoticesGoToTheirCallbacks() throws Exception {
        // The coordinates are set before the notice is sent so that it carries them; the latitude
        // read back must match within 1e-4.
        recorder.longitude = 139.767125;
        recorder.latitude = 35.681236;
        AtomicReference<MOVEMENT_NOTICE_DATA> movement = new AtomicReference<>();
        AtomicReference<WARNING_NOTICE_DATA> warning = new AtomicReference<>();
        MovementNotice.getInstance().setCB_MovementNotice(movement::set);
        WarningNotice.getInstance().setCB_WarningNotice(warning::set);
        recorder.sendMovementNotice(0x51, 0x00);
        assertEquals(0x51, await(movement).bType1);
        assertEquals(35.681236, movement.get().dInfData.fLatitude, 1e-4);
        recorder.sendMovementNotice(0x13, 0x02); // hard braking
        // Type 0x13 lands in the warning callback, while the movement reference keeps the earlier
        // 0x51 notice.
        assertEquals(0x13, await(warning).bType1);
        assertEquals(0x02, warning.get().bType2);
    }

    @Test
    public void outsideNoticeReachesItsCallback() throws Exception {
        AtomicReference<COMMON_RESULT> result = new AtomicReference<>();
        OutsideNotice.getInstance().setCB_GaibuNotice(result::set);
        recorder.sendOutsideNotice();
        assertEquals(0, await(result).nResult);
    }

    @Test
    public void maintenanceEndNoticeReachesItsCallback() throws Exception {
        AtomicReference<MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA> result = new AtomicReference<>();
        MaintenanceModeEndNoticeAnsin.getInstance().setCB_EventNotice(result::set);
        recorder.sendMaintenanceEndNotice();
        assertEquals(0, await(result).bData);
    }

    @Test
    public void maintenanceConnectComesBackInMaintenanceMode() throws Exception {
        AtomicReference<MAINTENANCE_MODE_RESULT> granted = new AtomicReference<>();
        AtomicReference<COMMON_RESULT> switched = new AtomicReference<>();
        MaintenanceModeShift.getInstance().setCB_MaintenanceModeRequest(new MaintenanceModeShift.CB_MaintenanceModeRequest() {
            // Any call here, whatever its boolean, sets switched to nResult -1, so the later check
            // for 0 fails if this path is taken.
            public void onResultConnect(boolean result) {
                switched.set(new COMMON_RESULT());
                switched.get().nResult = -1;
            }

            public void onResultMaintenanceRequest(MAINTENANCE_MODE_RESULT result) {
                granted.set(result);
                // granted: the caller connects again in maintenance mode
                MaintenanceModeShift.getInstance().startMaintenanceConnect(login);
            }

            // Only this callback can deliver the 0 that the switch check expects.
            public void onMaintenanceModeRequest(COMMON_RESULT result) {
                switched.set(result);
            }
        });
        assertEquals(0, MaintenanceModeShift.getInstance().maintenanceModeRequest());
        // bResult 0x01 is the grant that the callback above answers by reconnecting.
        assertEquals(0x01, await(granted).bResult);
        assertEquals(0, await(switched).nResult);
        assertTrue(recorder.isMaintenance());
        // The recorder logs commands from its start, so the setup's login is among those searched;
        // exactly two commands of code 0x04 must appear.
        assertEquals(2, Collections.frequency(recorder.getReceivedCommands(), 0x04));
    }
}

/*
 * Calls the library's singletons directly. First comes an SD card format request with its result
 * and notice callbacks, followed by an event list request. The second test makes a
 * drive-information request through ConnectDRControl, which writes a file. Each callback stores
 * its value in an AtomicReference, and the test thread waits on it with await(), inherited from
 * LibraryLink.
 */
package jp.co.belnonex.ten.driversupport.API;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControlListener;
import jp.co.belnonex.ten.driversupport.API.requestdata.SDCARD_FORMAT_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_INFO_REQUEST_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_LIST_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.SDCARD_FORMAT_NOTICE;
import standin.recorder.DinfMaker;
import standin.recorder.StandInRecorder;

/** The recorder's card through the library: the SD card format and its notice, and the drive information over the socket. */
@RunWith(RobolectricTestRunner.class)
public class CardCallsTest extends LibraryLink {

    @Test
    public void formatIsAnsweredAndNoticedAndEmptiesTheEventList() throws Exception {
        AtomicReference<COMMON_RESULT> result = new AtomicReference<>();
        AtomicReference<SDCARD_FORMAT_NOTICE> notice = new AtomicReference<>();
        // Both callbacks are set before the request, so neither answer can arrive unheard.
        SdcardFormat.getInstance().setCB_SdcardFormatRequest(result::set);
        SdcardFormatNotice.getInstance().setCB_SdcardFormatNotice(notice::set);
        // 0 from the call means the request was accepted; the answers then carry 0 in nResult and
        // bResult.
        assertEquals(0, SdcardFormat.getInstance().sdcardFormatRequest(new SDCARD_FORMAT_REQUEST()));
        assertEquals(0, await(result).nResult);
        assertEquals(0, await(notice).bResult);

        AtomicReference<EVENT_LIST_DATA> list = new AtomicReference<>();
        // compareAndSet keeps only the first list delivered, so a later callback cannot replace
        // the one checked.
        EventList.getInstance().setCB_EventListRequest(data -> list.compareAndSet(null, data));
        assertEquals(0, EventList.getInstance().eventListRequest());
        assertTrue(await(list).eventList.isEmpty());
    }

    @Test
    public void driveInformationOfTheLastWeekComesOverTheSocket() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // Only onResponse acts, and only on a successful GET_DRIVE_INFO; other types, failures,
        // notices and live images are ignored.
        ConnectDRControl.getInstance().addControlListener(new ConnectDRControlListener() {
            public void onResponseConnect(ConnectDRControl.ReturnConnectStatus status, ConnectDRControl.ConnectStatus detail) {
            }

            public void onResponse(ConnectDRControl.RequestType type, boolean ok, String code, Object data) {
                if (type == ConnectDRControl.RequestType.GET_DRIVE_INFO && ok) {
                    result.set(data);
                }
            }

            public void onRecieveEventNotice(Object data) {
            }

            public void onRecieveLiveImage(boolean ok, String code, byte[] jpeg) {
            }
        });
        // start is a clone of end moved back seven days, so the add leaves end unchanged and the
        // range covers the last week up to now.
        Calendar end = Calendar.getInstance(), start = (Calendar) end.clone();
        start.add(Calendar.DAY_OF_MONTH, -7);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DINF.DAT");
        // OK only means the request was taken; the result comes later through onResponse.
        assertEquals(ConnectDRControl.ReturnStatus.OK, ConnectDRControl.getInstance().requestDriveInfo(start, end, file.getPath()));
        assertEquals(file.getPath(), ((DRIVE_INFO_REQUEST_RESULT) await(result)).strSaveFileFullPath);
        // the recent drives, dated from today as the recorder serves them
        byte[] card = Files.readAllBytes(new File(StandInRecorder.CARD, "DRINF/DINF02.DAT").toPath());
        // The written file must equal the card's DRINF/DINF02.DAT as DinfMaker.asOf dates it for
        // today's UTC date.
        assertArrayEquals(DinfMaker.asOf(card, LocalDate.now(ZoneOffset.UTC)), Files.readAllBytes(file.toPath()));
    }
}

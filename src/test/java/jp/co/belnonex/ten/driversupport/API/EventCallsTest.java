package jp.co.belnonex.ten.driversupport.API;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.belnonex.ten.driversupport.API.requestdata.EVENT_DATA_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.IMAGE_FILE_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.RELEASE_DELETE_BLOCK_MOVIE_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.RELEASE_DELETE_BLOCK_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.SET_DELETE_BLOCK_MOVIE_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_LIST;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_LIST_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.RELEASE_DELETE_BLOCK_MOVIE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.RELEASE_DELETE_BLOCK_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.SET_DELETE_BLOCK_MOVIE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.SET_DELETE_BLOCK_RESULT;
import standin.recorder.StandInRecorder;

/** The library's event calls against the stand-in recorder: the event list and an event's data from its card, protect and unprotect. */
@RunWith(RobolectricTestRunner.class)
public class EventCallsTest extends LibraryLink {

    @Test
    public void eventListIsTheCardsEvents() throws Exception {
        AtomicReference<EVENT_LIST_DATA> result = new AtomicReference<>();
        // compareAndSet from null keeps only the first list delivered, so a later callback cannot
        // replace what the assertions read.
        EventList.getInstance().setCB_EventListRequest(data -> result.compareAndSet(null, data));
        assertEquals(0, EventList.getInstance().eventListRequest());
        List<String> names = new ArrayList<>();
        // await gives up after 10 s and returns null, so a list that never arrives ends here with
        // a NullPointerException rather than an assertion message.
        for (EVENT_LIST event : await(result).eventList) {
            names.add(event.strPictureName);
        }
        // List equality checks order too, so the three names must come back in exactly this
        // sequence.
        assertEquals(List.of("2612010930000002", "2612011015000001", "2612021800000002"), names);
        assertEquals(1796117404000L, result.get().eventList.get(0).calDetectDate.getTimeInMillis());
    }

    @Test
    public void eventDataIsTheEventsMovie() throws Exception {
        AtomicReference<EVENT_DATA> result = new AtomicReference<>();
        EventData.getInstance().setCB_EventData(data -> result.compareAndSet(null, data));
        EVENT_DATA_REQUEST request = new EVENT_DATA_REQUEST();
        // ID 3 is paired with the third name the list test expects.
        request.bPictureID = 3;
        request.strPictureName = "2612021800000002";
        request.strFilePath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "event.mp4").getPath();
        assertEquals(0, EventData.getInstance().evenDataRequest(request));
        assertEquals(0, await(result).nResultCode);
        // The comparison reads the path the result reports in strPictureFullPath, not the
        // requested strFilePath, and checks it against the card's MP4.
        assertArrayEquals(Files.readAllBytes(new File(StandInRecorder.CARD, "MOVE/101/261202180000_M0002.MP4").toPath()),
                Files.readAllBytes(new File(result.get().strPictureFullPath).toPath()));
    }

    @Test
    public void protectAndUnprotectAnEvent() throws Exception {
        AtomicReference<SET_DELETE_BLOCK_RESULT> set = new AtomicReference<>();
        // set::set, unlike compareAndSet, lets a later reply overwrite the first, although await
        // still returns as soon as the first one arrives.
        SetDeleteBlock_Event.getInstance().setCB_SetDeleteBlockEvent(set::set);
        IMAGE_FILE_REQUEST request = new IMAGE_FILE_REQUEST();
        request.bPictureID = 2;
        request.strMovieName = "2612011015000001";
        assertEquals(0, SetDeleteBlock_Event.getInstance().setDeleteBlockEvent(request));
        assertEquals(0, await(set).nResultCode);
        assertEquals(2, set.get().bPictureID);
        // The reply names the movie with an M before the requested 16 digits.
        assertEquals("M2612011015000001", set.get().strImageName);
        // Offset 512 * 2 + 80 = 1104 in the recorder's event file must read 1 once the event is
        // protected; the 2 in it equals the request's bPictureID.
        assertEquals(1, recorder.getEventFile()[512 * 2 + 80]);

        AtomicReference<RELEASE_DELETE_BLOCK_RESULT> released = new AtomicReference<>();
        ReleaseDeleteBlock_Event.getInstance().setCB_ReleaseDeleteBlockEvent(released::set);
        RELEASE_DELETE_BLOCK_REQUEST release = new RELEASE_DELETE_BLOCK_REQUEST();
        release.bPictureID = 2;
        // Release names the same ID and movie that were protected, so the same byte is checked
        // again afterwards.
        release.strMovieName = "2612011015000001";
        assertEquals(0, ReleaseDeleteBlock_Event.getInstance().releaseDeleteBlockEvent(release));
        assertEquals(0, await(released).nResultCode);
        assertEquals(0, recorder.getEventFile()[512 * 2 + 80]);
    }

    @Test
    public void protectAndUnprotectARecording() throws Exception {
        AtomicReference<SET_DELETE_BLOCK_MOVIE_DATA> set = new AtomicReference<>();
        SetDeleteBlock_Movie.getInstance().setCB_SetDeleteBlockMovie(set::set);
        SET_DELETE_BLOCK_MOVIE_REQUEST request = new SET_DELETE_BLOCK_MOVIE_REQUEST();
        request.bYear = 26;
        request.bMonth = 12;
        request.bDays = 2;
        request.bHour = 18;
        request.bMinute = 0;
        assertEquals(0, SetDeleteBlock_Movie.getInstance().setDeleteBlockMovie(request));
        assertEquals(0, await(set).nResultCode);
        // The reply name is M plus 16 digits beginning 2612021800, the request's five fields as
        // two digits each; getProtectedMovies lists the same name without the M.
        assertEquals("M2612021800000001", set.get().strMovieName);
        assertEquals(List.of("2612021800000001"), recorder.getProtectedMovies());

        AtomicReference<RELEASE_DELETE_BLOCK_MOVIE_DATA> released = new AtomicReference<>();
        ReleaseDeleteBlock_Movie.getInstance().setCB_ReleaseDeleteBlockMovie(released::set);
        RELEASE_DELETE_BLOCK_MOVIE_REQUEST release = new RELEASE_DELETE_BLOCK_MOVIE_REQUEST();
        // The ID comes from the protect reply rather than being fixed, so release targets whatever
        // ID the recorder assigned.
        release.bPictureID = set.get().bPictureID;
        release.strMovieName = "2612021800000001";
        assertEquals(0, ReleaseDeleteBlock_Movie.getInstance().releaseDeleteBlockMovie(release));
        assertEquals(0, await(released).nResultCode);
        // An empty list after release shows the protection was removed on the recorder, not only
        // acknowledged.
        assertEquals(List.of(), recorder.getProtectedMovies());
    }
}

/*
 * The README's example of a caller of the recorder library (jp.co.belnonex.ten.driversupport): connects to the
 * stand-in recorder on 127.0.0.1, asks for its event list and prints what reaches the callback. Not a test:
 *
 *   mvn -q test -Dtest=LibraryExample
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnonex.ten.driversupport.API.ConnectDR;
import jp.co.belnonex.ten.driversupport.API.EventList;
import jp.co.belnonex.ten.driversupport.API.requestdata.CONNECT_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_LIST;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;
import standin.recorder.StandInRecorder;

@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    private boolean done;

    @Test
    public void run() throws Exception {
        try (StandInRecorder recorder = new StandInRecorder(0, "secret")) {
            // connect: the library's results come back on the caller's looper (here the main one)
            ConnectDR.getInstance().setCB_ConnectDR(login -> {
                System.out.println("logged in: result " + login.nResultCode + ", connection " + login.nConnectID);
                // one call, and its callback
                EventList.getInstance().setCB_EventListRequest(list -> {
                    if (list.eventList != null) {
                        for (EVENT_LIST event : list.eventList) {
                            System.out.printf("event %d: %s at %tF %<tT%n", event.bPictureID, event.strPictureName, event.calDetectDate);
                        }
                        done = true;
                    }
                });
                EventList.getInstance().eventListRequest();
            });
            CONNECT_REQUEST request = new CONNECT_REQUEST();
            request.strAddress = "127.0.0.1";
            request.nPortNo = recorder.getPort();
            request.strPassword = "secret";
            request.context = RuntimeEnvironment.getApplication();
            ConnectDR.getInstance().startConnect(request, true);
            for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; Thread.sleep(5)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            DataManager.socketClear();
        }
    }
}

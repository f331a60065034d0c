package jp.co.belnonex.ten.driversupport.API;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import jp.co.belnonex.ten.driversupport.API.requestdata.CONNECT_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.CONNECT_DATA;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;
import standin.recorder.StandInRecorder;

/** Base of the library call tests: the stand-in recorder on 127.0.0.1 and the library logged in to it (ConnectDR). */
public abstract class LibraryLink {
    protected StandInRecorder recorder;
    protected CONNECT_REQUEST login;

    @Before
    public void connect() throws Exception {
        recorder = new StandInRecorder(0, "abc");
        AtomicReference<CONNECT_DATA> result = new AtomicReference<>();
        ConnectDR.getInstance().setCB_ConnectDR(result::set);
        ConnectDR.getInstance().setCB_DisconnectDRNotice(data -> { });
        login = new CONNECT_REQUEST();
        login.strAddress = "127.0.0.1";
        login.nPortNo = recorder.getPort();
        login.strPassword = "abc";
        login.nRequestEvent = 1;
        login.context = RuntimeEnvironment.getApplication();
        assertEquals(0, ConnectDR.getInstance().startConnect(login, true));
        assertEquals(0, await(result).nResultCode);
    }

    @After
    public void disconnect() throws Exception {
        DataManager.socketClear();
        recorder.close();
        RecieveData.maintenanceFlg = false; // the library keeps it in a static: the next test logs in afresh
    }

    /** Turns the main looper (where the library's results arrive) until the reference is set; 10 s at most. */
    protected static <T> T await(AtomicReference<T> result) throws InterruptedException {
        await(() -> result.get() != null);
        return result.get();
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}

/*
 * Runs a polling loop that sleeps for the current settings' nContinueTimeSpan, then, if a send has
 * been requested and DenbunData.blnFileRecieveAndSend is false, replaces the settings with a fixed
 * confirmation request and passes it with the handler to DataManager.sendData. set_csd and set_rh
 * must be called before start, because run reads g_csd for its first sleep and uses g_rh when it
 * fails. Any exception ends the loop after posting a message whose arg1 is -99.
 */
package jp.co.belnonex.ten.driversupport.datacontrol.API;

import android.os.Handler;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.RecieveData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

public class ThreadRegularSend extends Thread {
    /**
     * Volatile so that a setSend call made on another thread is seen by the loop when it next
     * wakes.
     */
    public static volatile boolean _boolSend = false;
    private CommonSendData g_csd = null;
    private Handler g_rh = null;

    public void set_csd(CommonSendData csd) {
        this.g_csd = csd;
    }

    public void set_rh(Handler rh) {
        this.g_rh = rh;
    }

    public void setSend(boolean flg) {
        _boolSend = flg;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // The first wait uses the caller's span; once a send has happened g_csd is the
                // replaced request, so later waits are 2000 ms.
                Thread.sleep(this.g_csd.nContinueTimeSpan);
                if (!DenbunData.blnFileRecieveAndSend) {
                    boolean flg = RecieveData.maintenanceFlg;
                    if (_boolSend) {
                        // Product class 2 sends LOCATE_CONFI and every other class sends
                        // CONNECTION_CONFIRM; timing and retry values are identical in both
                        // branches.
                        if (DenbunData.productClass == 2) {
                            CommonSendData csd = new CommonSendData();
                            csd.bConType = DenbunConst.DenbunType.LOCATE_CONFI;
                            csd.nContinueTimeSpan = 2000;
                            csd.nFormatType = 2;
                            csd.nRetry = 4.0f;
                            csd.nTimeSpan = 3000;
                            this.g_csd = csd;
                        } else {
                            CommonSendData csd2 = new CommonSendData();
                            csd2.bConType = DenbunConst.DenbunType.CONNECTION_CONFIRM;
                            csd2.nContinueTimeSpan = 2000;
                            csd2.nFormatType = 2;
                            csd2.nRetry = 4.0f;
                            csd2.nTimeSpan = 3000;
                            this.g_csd = csd2;
                        }
                        // Cleared before each send, so one setSend(true) produces one send and a
                        // request made during the send is kept. The flag is static, so every
                        // instance shares it.
                        _boolSend = false;
                        DataManager.sendData(this.g_csd, this.g_rh);
                    }
                }
            } catch (Exception e) {
                // Reached on an interrupt during the sleep or any failure on the send path; the
                // thread then returns, so regular sending stops for good on this thread.
                Message message1 = Message.obtain();
                message1.arg1 = -99;
                this.g_rh.sendMessage(message1);
                return;
            }
        }
    }
}

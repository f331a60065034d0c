/*
 * Callback that Globals invokes on the main thread when its pause timer expires.
 */
package jp.co.belnonex.ten.drecviewer.display.beans;

public interface GlobalsListener {

    void onAppSuspend();
}

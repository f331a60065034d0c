/*
 * Hosts the family-mode screen, switching family mode on in Dcv017Fragment on every resume and
 * keeping the user on it. Back-key presses are swallowed and menu items do nothing. The screen
 * closes only when a connection report says the DR or Wi-Fi is disconnected, or when a Wi-Fi or
 * socket connect dialog is requested. Both exit paths reset the app mode to NONE before finish.
 * All other reports and dialog types go to AbstractActivity.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import android.view.KeyEvent;
import android.view.MenuItem;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv017Fragment;

/**
 * ファミリーモード画面(Activity)
 */
public class Dcv017Activity extends AbstractActivity{

    @Override
    protected void onResume() {
        super.onResume();
        super.initBackProcess();
        // Runs after the base resume and initBackProcess, so family mode is enabled again each
        // time the screen returns.
        enableFamilyMode();
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected AbstractFragment createFragment() {
        return new Dcv017Fragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dcv017;
    }

    @Override
    protected int getMenuId() {
        return R.menu.dcv_none;
    }

    @Override
    protected void onOptionsItemSelectedEx(MenuItem item) {

        switch (item.getItemId()){
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event of the back key is consumed. Its up event and every other key pass
        // on to super.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
           return true;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onResponseConnect(ConnectDRControl.ReturnConnectStatus status,
                                  ConnectDRControl.ConnectStatus connectstatus) {
        // For these two states super.onResponseConnect is not called; the mode is cleared and the
        // screen closes.
        if(connectstatus == ConnectDRControl.ConnectStatus.DR_DIS_CONNECT || connectstatus == ConnectDRControl.ConnectStatus.WIFI_DIS_CONNECT){
            Globals globals = (Globals) getApplication();
            globals.setMode(Globals.AppMode.NONE);
            finish();
        }else {
            super.onResponseConnect(status, connectstatus);
        }
    }

    @Override
    public boolean updateDialog(AbstractActivity.DialogType status, boolean dismiss) {
        // For Wi-Fi or socket connect dialogs the screen closes and returns false without calling
        // super.updateDialog, so the base class never handles those dialogs here.
        if(status == AbstractActivity.DialogType.WIFI_CONNECT || status == AbstractActivity.DialogType.SOCET_CONNECT){
            Globals globals = (Globals) getApplication();
            globals.setMode(Globals.AppMode.NONE);
            finish();
            return false;
        }else {
            return super.updateDialog(status, dismiss);
        }
    }

    /**
     * ファミリーモードを有効にする。
     */
    private void enableFamilyMode(){
        ((Dcv017Fragment) getFragment()).setEnableFamilyMode(true);
    }
}

/*
 * Singleton broadcast receiver that tracks whether a Wi-Fi Direct group is up and the group
 * owner's IP address, and reports changes to one registered handler. Callers must call initialize
 * with the manager, channel and handler before registering it with getIntentFilter or calling
 * checkConnection, because onReceive and the async callbacks use those fields. State reaches it
 * two ways: onReceive reacts to connection-change broadcasts on API level P and below, and
 * checkConnection polls connection and group info, which also works on newer levels where
 * onReceive does nothing. connected and hostAddress are guarded by one lock, and debugMode makes
 * isConnected report true.
 */
package jp.co.belnonex.ten.drecviewer.common.wifi.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

/**
 *<pre>
 *
 * Wi-Fi Direct Receiver class.
******************************************************************</pre>
 */
public final class WiFiDirectReceiver extends BroadcastReceiver {

    /** Log tag. */
    public static final String TAG = "WiFiDirectReceiver";

    // ******************************************************************
    // [static field]
    // ******************************************************************
    private static final WiFiDirectReceiver INSTANCE = new WiFiDirectReceiver();

    // ******************************************************************
    // [non-static field]
    // ******************************************************************
    private final ReentrantLock thisLock = new ReentrantLock();

    /**
     * Null until initialize; checkConnection returns early while it is null, but onReceive uses it
     * without a check.
     */
    private WifiP2pManager manager = null;

    private WifiP2pManager.Channel channel = null;

    private IWiFiDirectConnectEventHandler handler = null;

    /**
     * Written from broadcasts and from checkConnection callbacks; read through isConnected, whose
     * result debugMode can override.
     */
    private boolean connected = false;

    private String hostAddress = null;

    /**
     * When true, isConnected returns true whatever connected holds, so the real state is kept and
     * comes back once this is cleared.
     */
    private boolean debugMode = false;

    // ******************************************************************
    // [static method]
    // ******************************************************************
    /**
     *  Get a single instance
     *
     * @return Single instance
     **/
    public static final WiFiDirectReceiver getInstance() {
        // Created eagerly when the class loads, so every caller shares the same connection state
        // and handler.
        return INSTANCE;
    }

    // ******************************************************************
    // [Constructor]
    // ******************************************************************
    /**
     *  Constructor
     **/
    private WiFiDirectReceiver() {
        // nop.
    }

    // ******************************************************************
    // [Initialize method]
    // ******************************************************************
    /**
     *  Initialization
     *
     * @param manager Wi-Fi Direct Manager
     * @param channel Channel
     * @param handler Event handler
     **/
    public final void initialize(final WifiP2pManager manager, final WifiP2pManager.Channel channel, final IWiFiDirectConnectEventHandler handler) {
        // A later call replaces all three, so events from then on go to the new handler.
        this.manager = manager;
        this.channel = channel;
        this.handler = handler;
    }

    public void checkConnection() {
        if (manager == null) {
            return;
        }
        // Asynchronous: the result arrives later through the listener and this method returns at
        // once.
        manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {

            @Override
            public void onConnectionInfoAvailable(final WifiP2pInfo wifiP2pInfo) {
                // A null owner address is taken as no group; the handler hears of it only on a
                // change from connected, so repeated polls do not repeat onDisconneciton(null).
                if (wifiP2pInfo.groupOwnerAddress == null) {
                    // In debug mode isConnected is always true, so every poll without a group
                    // fires onDisconneciton, and a connection is never reported from here.
                    if (isConnected()) {
                        setConnected(false);
                        handler.onDisconneciton(null);
                    }
                } else {
                    if (!isConnected()) {
                        // A second async request confirms the group exists before reporting; the
                        // address still comes from the first callback's info.
                        manager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {

                            @Override
                            public void onGroupInfoAvailable(final WifiP2pGroup group) {
                                if (group != null) {
                                    // Checked again because a broadcast may have set connected
                                    // between the two callbacks; this keeps onConnecitonCompleate
                                    // from firing twice.
                                    if (!isConnected()) {
                                        // 代表アドレス取得
                                        String hostAdd = wifiP2pInfo.groupOwnerAddress.getHostAddress();
                                        // 接続済み＆ホストアドレス設定
                                        setHostAddress(hostAdd);
                                        setConnected(true);
                                        handler.onConnecitonCompleate(hostAdd);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /* (非 Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // 受信Intentの種別を判定
        int ver = android.os.Build.VERSION.SDK_INT;
        // Only API levels up to P are handled; on later levels every broadcast is ignored and a
        // connection can only be detected through checkConnection.
        if (ver <= android.os.Build.VERSION_CODES.P) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                // Peer変化イベント
                manager.requestPeers(channel, new WifiP2pManager.PeerListListener() {

                    @Override
                    public void onPeersAvailable(final WifiP2pDeviceList peerDeviceList) {
                        // 接続先一覧取得
                        for (WifiP2pDevice peer : peerDeviceList.getDeviceList()) {
                            // The peer list is only logged; no state changes.
                            Log.i(this.getClass().getSimpleName(), "peer device name : " + peer.deviceName);
                        }
                    }
                });
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                // 接続状態変化イベント
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // Unlike checkConnection, this path notifies the handler on every broadcast even
                // if the state did not change, and onDisconneciton gets the NetworkInfo rather
                // than null.
                if (networkInfo.isConnected()) {
                    // connected is set before the address, so a reader in between can see true
                    // with the previous host address.
                    setConnected(true);
                    WifiP2pInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                    String hostAdd = p2pInfo.groupOwnerAddress.getHostAddress();// グループオーナーのIPアドレスを取得
                    Log.i(this.getClass().getSimpleName(), "P2P host add : " + hostAdd);
                    // 接続済み＆ホストアドレス設定
                    setHostAddress(hostAdd);
                    handler.onConnecitonCompleate(hostAdd);
                } else {
                    setConnected(false);
                    handler.onDisconneciton(networkInfo);
                }
            }
        }
    }

    /**
     *  Get IntentFilter
     *
     * @return IntentFilter<br>
     **/
    public final IntentFilter getIntentFilter() {
        // The state-change and this-device actions are registered too, but onReceive acts only on
        // peers and connection changes.
        IntentFilter intentFilter = new IntentFilter();
        // 接続先が切り替わった場合に上がる
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        // WiFiDirect有効無効の場合に上がるイベント
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        // 接続状態が変化した場合に上がる
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // デバイス状態が変化した場合に上がる
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        return intentFilter;
    }

    // ******************************************************************
    // [non-static method]
    // ******************************************************************
    /**
     *  Get is connected.
     *
     * @return Is connected
     **/
    public boolean isConnected() {
        boolean ret = false;
        thisLock.lock();
        try {
            // The override sits inside the lock so the debug check and the read of connected
            // happen together.
            if (debugMode) {
                // デバッグモード
                ret = true;
            } else {
                ret = connected;
            }
        } finally {
            thisLock.unlock();
        }
        return ret;
    }

    /**
     *  Set is connected.
     *
     * @param connected is connected
     **/
    public void setConnected(final boolean connected) {
        thisLock.lock();
        try {
            this.connected = connected;
        } finally {
            thisLock.unlock();
        }
    }

    /**
     *  Get host address
     *
     * @return Host address
     **/
    public String getHostAddress() {
        // The field is read inside try and the lock is released in finally after the return value
        // is taken, so the caller gets the value seen under the lock.
        thisLock.lock();
        try {
            return hostAddress;
        } finally {
            thisLock.unlock();
        }
    }

    /**
     *  Set host address
     *
     * @param hostAddress Host address
     **/
    public void setHostAddress(final String hostAddress) {
        thisLock.lock();
        try {
            this.hostAddress = hostAddress;
        } finally {
            thisLock.unlock();
        }
    }

    /**
     *  Set debug mode
     *
     * @param debugMode Is debug mode
     **/
    public void setDebugMode(final boolean debugMode) {
        // Affects only later isConnected calls; connected and hostAddress are left as they are.
        this.debugMode = debugMode;
    }

    /**
     *<pre>
     *
     * Wi-Fi Direct Connect event handler
     *
     ****************************************************************** </pre>
     */
    public interface IWiFiDirectConnectEventHandler {
        /**
         * Wi-Fi Diect Connection completion handler
         *
         * @param hostAddress Host address
         **/
        void onConnecitonCompleate(String hostAddress);

        /**
         * Wi-Fi Diect Disconnect handler
         *
         * @param networkInfo Disconnect timing
         **/
        void onDisconneciton(Object networkInfo);
    }
}

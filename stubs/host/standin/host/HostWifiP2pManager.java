/*
 * Host stand-in (Robolectric shadow) for the phone's Wi-Fi Direct service: it reports the group that the phone has
 * joined, whose owner is the recorder. With a group owner address set (127.0.0.1, where the stand-in recorder
 * listens), connection info names that owner and group info answers with a group; with none, there is no group.
 * Answers arrive on the main looper, as the framework's do.
 */
package standin.host;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

@Implements(WifiP2pManager.class)
public class HostWifiP2pManager extends ShadowWifiP2pManager {
    /** Address of the group owner (the recorder), or null when the phone is in no Wi-Fi Direct group. */
    private static volatile String groupOwner = "127.0.0.1";

    public static void setGroupOwner(String address) {
        groupOwner = address;
    }

    @Implementation
    @Override
    protected void requestConnectionInfo(WifiP2pManager.Channel channel, WifiP2pManager.ConnectionInfoListener listener) {
        WifiP2pInfo info = new WifiP2pInfo();
        String owner = groupOwner;
        if (owner != null) {
            try {
                info.groupFormed = true;
                info.groupOwnerAddress = InetAddress.getByName(owner);
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException(owner, e);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onConnectionInfoAvailable(info));
    }

    @Implementation
    @Override
    protected void requestGroupInfo(WifiP2pManager.Channel channel, WifiP2pManager.GroupInfoListener listener) {
        WifiP2pGroup group = null;
        if (groupOwner != null) {
            group = new WifiP2pGroup();
            group.setNetworkName("DIRECT-recorder");
        }
        WifiP2pGroup answer = group;
        new Handler(Looper.getMainLooper()).post(() -> listener.onGroupInfoAvailable(answer));
    }
}

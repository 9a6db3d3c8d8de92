/*
 * Lets the camera phone find TargetPhone.current(). Wi-Fi Direct discovery lists that phone, and
 * connecting to its address reports a group formed on loopback. Bluetooth discovery broadcasts the
 * phone as found, and with no current target nothing is found.
 */
package standin.target;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Stand-in for the camera phone's radios (devices that cannot be had here): Wi-Fi Direct discovery
 * and group forming, and Bluetooth discovery with SDP, each finding the stand-in target phone.
 */
public final class RadioShadows {
    private RadioShadows() {}

    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    static WifiP2pDevice wifiDevice(TargetPhone target) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = target.wifiAddress();
        device.deviceName = target.deviceName();
        device.status = WifiP2pDevice.AVAILABLE;
        return device;
    }

    @Implements(value = WifiP2pManager.class, isInAndroidSdk = false)
    public static class ShadowTargetWifiP2pManager extends ShadowWifiP2pManager {
        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            if (listener != null) {
                listener.onSuccess();
            }
            if (TargetPhone.current() != null) {
                broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
            }
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
            TargetPhone target = TargetPhone.current();
            ArrayList<WifiP2pDevice> devices = new ArrayList<>();
            if (target != null) {
                devices.add(wifiDevice(target));
            }
            listener.onPeersAvailable(new WifiP2pDeviceList(devices));
        }

        @Implementation
        @Override
        protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
            super.connect(channel, config, listener);
            TargetPhone target = TargetPhone.current();
            if (target == null || !target.wifiAddress().equals(config.deviceAddress)) {
                return;
            }
            WifiP2pInfo info = new WifiP2pInfo();
            info.groupFormed = true;
            info.groupOwnerAddress = InetAddress.getLoopbackAddress();
            setConnectionInfo(channel, info);
            Intent intent = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            intent.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED));
            broadcast(intent);
            target.onWifiConnected();
        }
    }

    @Implements(value = BluetoothAdapter.class, isInAndroidSdk = false)
    public static class ShadowTargetBluetoothAdapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected boolean startDiscovery() {
            boolean started = super.startDiscovery();
            TargetPhone target = TargetPhone.current();
            if (started && target != null) {
                target.startBluetooth();
                broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, target.bluetoothDevice()));
            }
            return started;
        }
    }

    /** SDP answers with the UUIDs the device offers, as a real radio does. */
    @Implements(value = BluetoothDevice.class, isInAndroidSdk = false)
    public static class ShadowTargetBluetoothDevice extends ShadowBluetoothDevice {
        @RealObject BluetoothDevice device;

        @Implementation
        @Override
        protected boolean fetchUuidsWithSdp() {
            // This broadcast goes out before the call returns, carries the cached UUIDs and is
            // followed by true even with the adapter off; Android sends it after SDP finishes and
            // returns false when SDP cannot start.
            broadcast(new Intent(BluetoothDevice.ACTION_UUID)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_UUID, device.getUuids()));
            return true;
        }
    }
}

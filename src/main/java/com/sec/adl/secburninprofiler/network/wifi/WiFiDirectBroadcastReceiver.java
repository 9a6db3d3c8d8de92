/*
 * Turns Wi-Fi Direct system broadcasts into a tracked connection status and updates MainActivity
 * to match. Peer and connection-info requests pass the activity as the callback, so MainActivity
 * must implement both listener interfaces. onChangeConnection changes the status and the UI
 * together, while setConnectionStatus changes only the status.
 */
package com.sec.adl.secburninprofiler.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.util.Log;

import com.sec.adl.secburninprofiler.main.MainActivity;

public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {
	private WifiP2pManager mManager;
	private WifiP2pManager.Channel mChannel;
	private MainActivity mActivity;

	/**
	 * Starts as DISCONNECTED. Only CONNECTED counts as connected, so CONNECTING reads as not
	 * connected.
	 */
	private ConnectionStatus mConnectionStatus = ConnectionStatus.DISCONNECTED;

	public enum ConnectionStatus {
		DISCONNECTED,
		CONNECTED,
		CONNECTING
	}

	public WiFiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, MainActivity activity) {
		super();
		this.mManager = manager;
		this.mChannel = channel;
		this.mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) { // WIFI. WIFI 연결, 해제시
			// Any state but ENABLED, including a missing extra (-1), is logged as disabled.
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
				Log.e("profiler", "<WIFI> WIFI_P2P_STATE_CHANGED_ACTION <1> : Enabled");
			} else {
				Log.e("profiler", "<WIFI> WIFI_P2P_STATE_CHANGED_ACTION <2> : Disabled");
			}
		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) { // WIFI. 디바이스가 변경될 때
			Log.e("profiler", "<WIFI> WIFI_P2P_PEERS_CHANGED_ACTION <3> --- BEGIN ---");
			// Peers are refreshed only while not connected, so peer changes during a connection
			// are ignored.
			if (isConnected() == false) {
				if (mManager != null) {
					mManager.requestPeers(mChannel, mActivity);
					Log.e("profiler", "<WIFI> WIFI_P2P_PEERS_CHANGED_ACTION <4> : requestPeers");
				}
			}
			Log.e("profiler", "<WIFI> WIFI_P2P_PEERS_CHANGED_ACTION <3> --- END ---");
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) { // WIFI. WIFI 연결, 해제시 — Wifi Direct.
			Log.e("profiler", "<WIFI> WIFI_P2P_CONNECTION_CHANGED_ACTION --- BEGIN --- ");
			if (mManager == null) {
				Log.e("profiler", "<WIFI> WIFI_P2P_PEERS_CHANGED_ACTION <5> : mManager == NULL");
				return;
			}

			// Up to Android 10 the status comes straight from NetworkInfo. Later versions change
			// nothing here and only ask for connection info, leaving the outcome to the activity's
			// callback.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				onChangeConnection(networkInfo.isConnected() ? ConnectionStatus.CONNECTED : ConnectionStatus.DISCONNECTED);
			} else {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				Log.e("profiler", "<WIFI> WIFI_P2P_PEERS_CHANGED_ACTION <?> " + (networkInfo.isConnected() ? "con" : "discon"));
				mManager.requestConnectionInfo(mChannel, mActivity);
			}
			Log.e("profiler", "<WIFI> WIFI_P2P_CONNECTION_CHANGED_ACTION --- END --- ");

		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) { // WIFI. WIFI 연결 상태 변경시 — Wifi Direct.
			Log.e("profiler", "<WIFI> WIFI_P2P_THIS_DEVICE_CHANGED_ACTION --- BEGIN --- ");

			// Maps this device's own state: AVAILABLE and FAILED mean disconnected, and CONNECTED
			// and INVITED mean connected. Any other status, such as UNAVAILABLE, keeps the current
			// status and is logged as unknown.
			WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
			String statusName = "unknown";
			switch (device.status) {
			case WifiP2pDevice.AVAILABLE:
				statusName = "AVAILABLE";
				onChangeConnection(ConnectionStatus.DISCONNECTED);
				break;

			case WifiP2pDevice.CONNECTED:
				statusName = "CONNECTED";
				onChangeConnection(ConnectionStatus.CONNECTED);
				break;

			case WifiP2pDevice.FAILED:
				statusName = "FAILED";
				onChangeConnection(ConnectionStatus.DISCONNECTED);
				break;

			case WifiP2pDevice.INVITED:
				statusName = "INVITED";
				onChangeConnection(ConnectionStatus.CONNECTED);
				break;

			default:
				break;
			}
			Log.e("profiler", "Device status -" + device.status + "(" + statusName + ") " + device.deviceName);
			Log.e("profiler", "<WIFI> WIFI_P2P_THIS_DEVICE_CHANGED_ACTION --- END --- ");
		} else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
			Log.e("profiler", "<WIFI> WIFI_P2P_DISCOVERY_CHANGED_ACTION --- BEGIN --- ");

			// A missing extra falls to the default, which is not DISCOVERY_STARTED, so it is
			// logged as stopped.
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, 10000);
			if (state == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED) {
				Log.e("profiler", "Wifi P2P discovery started.");
			} else {
				Log.e("profiler", "Wifi P2P discovery stopped.");
			}

			Log.e("profiler", "<WIFI> WIFI_P2P_DISCOVERY_CHANGED_ACTION --- END --- ");
		} else {
			Log.e("profiler", action);
		}
	}

	/**
	 * The status is stored first, so updateTargetDeviceName sees the new value. Passing CONNECTING
	 * shows the discovery button and reports false, as DISCONNECTED does.
	 */
	public void onChangeConnection(ConnectionStatus connect) {
		mConnectionStatus = connect;

		if(connect == ConnectionStatus.CONNECTED) {
			Log.e("profiler", "<WIFI> onChangeConnection <6> : Connected to p2p network. Requesting network details");
			mActivity.setDiscoveryButtonVisible(false);
		} else {
			Log.e("profiler", "<WIFI> onChangeConnection <7> : Disconnected");
			mActivity.setDiscoveryButtonVisible(true);
		}
		mActivity.updateTargetDeviceName(isConnected());
	}

	public boolean isConnected() {
		return mConnectionStatus == ConnectionStatus.CONNECTED;
	}

	public ConnectionStatus getStatus() {
		return mConnectionStatus;
	}

	/**
	 * Sets the status without touching the UI, unlike onChangeConnection.
	 */
	public void setConnectionStatus(ConnectionStatus connectionStatus) {
		this.mConnectionStatus = connectionStatus;
	}
}

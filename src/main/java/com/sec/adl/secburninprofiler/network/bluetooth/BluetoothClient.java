/*
 * Bluetooth client that finds servers advertising one fixed service UUID and talks to the chosen
 * one over RFCOMM. Discovery registers a broadcast receiver and asks each found or bonded named
 * device for its UUIDs via SDP. Devices matching the service UUID are recorded in address-to-name
 * order. connect then stops discovery and runs a reader thread. That thread clears the shared wait
 * flag on each "Done" reply, keeps other replies for getReceiveData, and passes every message to
 * the receive listener. newInstance must run before getInstance, and it replaces the node instance
 * that the sender and receiver use.
 */
package com.sec.adl.secburninprofiler.network.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import com.sec.adl.secburninprofiler.network.GettableReceiveData;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BluetoothClient extends BluetoothNode implements GettableReceiveData {
    private final String TAG = "BluetoothClient";

    private final String SERVICE_NAME;
    private final UUID SERVICE_UUID;

    private BroadcastReceiver discoverReceiver;
    private Map<String, String> deviceAddressAndName = new LinkedHashMap<>();

    public byte []returnData;
    public int returnLen = 0;

    protected BluetoothClient(Context context, String remoteName) {

        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        this.mContext = context;
        // Square brackets are stripped from the name, so "[Srv]" becomes "Srv".
        SERVICE_NAME = remoteName.replaceAll("\\[", "").replaceAll("\\]", "");
        SERVICE_UUID = UUID.fromString("1532523e-4a5f-497e-ba27-6e6257631b2e");

        initDiscoverReceiver();
    }

    /**
     * Get existing instance of BluetoothClient
     *
     * @return existing instance of BluetoothClient
     *
     * @throws IllegalStateException when there is no existing instance
     */
    public static BluetoothClient getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("BluetoothClient is not initialized");
        }

        // If the shared instance is a different NetworkNode subclass, this cast throws
        // ClassCastException.
        return (BluetoothClient) mInstance;
    }

    /**
     * Create a new BluetoothClient object and store it as the current instance
     *
     * @param context which will be used to register the discovery receiver
     * @param remoteName the service name of target server
     *
     * @return initialized BluetoothClient's instance
     */
    public static BluetoothClient newInstance(Context context, String remoteName) {
        // Overwrites the static instance in NetworkNode, so NetworkSender and NetworkReceiver then
        // use this client.
        mInstance = new BluetoothClient(context, remoteName);

        return (BluetoothClient) mInstance;
    }

    /**
     * Initialize BroadcastReceiver for discovering devices.
     * Check ACTION_FOUND Intent to get Bluetooth Device and fetch its UUID.
     * Check ACTION_UUID Intent to filter devices that have same UUID as target server.
     */
    private void initDiscoverReceiver() {
        discoverReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceName = device.getName();

                if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                    if (deviceName != null) {
                        Log.d(TAG, "send fetch uuid: " + deviceName);
                        // The result arrives later as ACTION_UUID and is handled in the branch
                        // below.
                        device.fetchUuidsWithSdp();
                    }

                } else if (BluetoothDevice.ACTION_UUID.equals(action)) {
                    Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                    String deviceHardwareAddress = device.getAddress();

                    if (uuids != null) {
                        for(Parcelable uuid: uuids) {

                            // Each extra is turned back into a UUID through its string form so it
                            // can be compared with SERVICE_UUID.
                            UUID deviceUUID = UUID.fromString(uuid.toString());

                            if (deviceUUID.compareTo(SERVICE_UUID) != 0) {
                                continue;
                            }

                            Log.d(TAG, "Found device: " + deviceName + " " + deviceHardwareAddress + " " + Arrays.toString(device.getUuids()));
                            // The map is keyed by address, so a device reported twice keeps one
                            // entry and its first position.
                            deviceAddressAndName.put(deviceHardwareAddress, deviceName);
                            if (onNewDeviceFoundListener != null) onNewDeviceFoundListener.onNewDeviceFound(device);
                            break;
                        }

                        Log.d(TAG, "Found no service device: " + deviceName + " " + deviceHardwareAddress + " " + Arrays.toString(device.getUuids()));
                    }
                }
            }
        };

    }

    // Initialize field and get paired devices, check their UUID
    // Cancel discovery if already running, then start discovery
    private OnNewDeviceFoundListener onNewDeviceFoundListener = null;
    public void discoverDevices(OnNewDeviceFoundListener callback) {
        onNewDeviceFoundListener = callback;
        // Clears earlier results; the map is filled only by the receiver as matching UUIDs arrive.
        deviceAddressAndName.clear();

        checkPermissionAndServiceEnabled();

        // The receiver is registered before any UUID fetch so that no ACTION_UUID result is
        // missed.
        registerBroadcastReceiver();
        // Bonded devices get a UUID fetch too, so they can be listed through the same ACTION_UUID
        // path.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        if (!pairedDevices.isEmpty()) {

            for (BluetoothDevice device : pairedDevices) {

                String deviceName = device.getName();

                if (deviceName != null) {
                    Log.d(TAG, "send fetch uuid: " + deviceName);
                    device.fetchUuidsWithSdp();
                }
            }
        }

        // A discovery already in progress is cancelled first so that startDiscovery begins a new
        // scan; a failure to start throws.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        boolean startSuccess = bluetoothAdapter.startDiscovery();
        if (!startSuccess) {
            Log.d(TAG, "ERROR: discovery error");
            throw new RuntimeException("Cannot start discovery");
        }
    }

    // Cancel the ongoing discover and unregister broadcast receiver
    public void stopDiscovery() {
        unregisterBroadcastReceiver();
        if (bluetoothAdapter.isDiscovering()) bluetoothAdapter.cancelDiscovery();
    }

    private void unregisterBroadcastReceiver() {
        try {
            mContext.unregisterReceiver(discoverReceiver);
        } catch(IllegalArgumentException e) {
            Log.d(TAG, "Receiver not registered");
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        // Unregistering first keeps the receiver from being registered twice. The helper ignores
        // the IllegalArgumentException thrown when it was not registered.
        unregisterBroadcastReceiver();

        // API26 (Oreo 8.0) or later version: register with a flags argument
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.registerReceiver(discoverReceiver, filter, Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
        } else {
            mContext.registerReceiver(discoverReceiver, filter);
        }
    }

    // Get remote device of desired address
    // Cancel any ongoing discover and connect to target device
    // Notify the given callback once the connection is established
    public void connect(String address, OnChangeConnectionListener callback) {
        onConnectedListener = callback;

        // With a null address and exactly one discovered server, that server is chosen.
        if (address == null && deviceAddressAndName.size() == 1) {
            address = deviceAddressAndName.keySet().iterator().next();
        }

        // Stops discovery and its receiver; the connection attempt follows on a background thread.
        bluetoothAdapter.cancelDiscovery();
        unregisterBroadcastReceiver();

        device = bluetoothAdapter.getRemoteDevice(address);

        new Thread( () -> {
            try {
                socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
                // connect blocks until the link is up or throws, which is why this runs off the
                // caller's thread. A failure skips to finally and disconnects.
                socket.connect();
                device = socket.getRemoteDevice();
                isRunning.set(true);

                if (onConnectedListener != null) onConnectedListener.run(true);

                while (isRunning.get()) {

                    byte[] data = new byte[32768];
                    int size;
                    // The inner loop reads while receive returns a positive count, and each read
                    // is handled as one message.
                    while ((size = receive(data)) > 0) {
                        byte[] temp = new byte[size];
                        System.arraycopy(data, 0, temp, 0, size);
                        // trim drops the trailing zero byte that NetworkSender.send appends, so a
                        // "Done" reply matches startsWith.
                        String recvStr = new String(temp).trim();
                        Log.d(TAG, "Receive:" + recvStr);
                        if (recvStr.startsWith("Done")) {
                            // Releases a SendAndWait or waitOnly spinning on another thread.
                            setWaitForComplete(false);
                        } else {
                            // keep the data reply that the following "Done" completes
                            returnData = temp;
                            // The length leaves out 4 bytes of the reply, while returnData itself
                            // keeps all size bytes.
                            returnLen = size-4;
                        }

                        if (mReceiveListener != null) {
                            mReceiveListener.startAction(recvStr);
                        }
                    }

                }
                Log.d(TAG, "Bluetooth Client ended");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // disconnect when socket is closed or error occurs
                disconnect();
            }
        }).start();
    }

    @Override
    public void disconnect() {
        // Also ends any discovery still running before the base disconnect runs.
        bluetoothAdapter.cancelDiscovery();
        unregisterBroadcastReceiver();
        super.disconnect();
    }

    @Override
    public byte[] getReceiveData() {
        return returnData;
    }

    @Override
    public int getReceiveDataLength() {
        return returnLen;
    }

    /**
     * Left empty because the connection is opened by connect, not by start.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
        disconnect();
    }

    public String [] getDiscoveredDevices () {
        // Entries read "name/address", in the order the servers were first found.
        String [] devicelist = new String[deviceAddressAndName.size()];
        int i = 0;

        for (Map.Entry<String, String> entry : deviceAddressAndName.entrySet()) {
            String name = entry.getValue();
            String address = entry.getKey();
            devicelist[i++] = name+"/"+address;
        }
        return devicelist;
    }

    public interface OnNewDeviceFoundListener {
        void onNewDeviceFound(BluetoothDevice device);
    }
}

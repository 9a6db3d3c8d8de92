/*
 * Carries byte messages over a Bluetooth socket as fixed-size frames, and gets the app's
 * permissions and services ready for Bluetooth. Each frame is BluetoothPacket.BUFFER_MAX + 4
 * bytes: a 4-byte little-endian length, then the payload, then zero padding. send builds and
 * writes one frame, and receive reads until it has a whole frame and copies out the payload.
 * Subclasses fill the socket, device and listener fields, and disconnect clears them and reports
 * the loss.
 */
package com.sec.adl.secburninprofiler.network.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sec.adl.secburninprofiler.network.NetworkNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public abstract class BluetoothNode extends NetworkNode {
	private final int REQUEST_PERMISSIONS = 123;

	protected Context mContext;

	protected BluetoothAdapter bluetoothAdapter;
	protected BluetoothDevice device;
	protected BluetoothSocket socket;

	/**
	 * Null until set. disconnect calls it with false only when it is non-null.
	 */
	OnChangeConnectionListener onConnectedListener = null;

	protected BluetoothNode() {
		// The most one packet can carry.
		maxFileBufferSize = BluetoothPacket.BUFFER_MAX;
		MSEC_DEADLINE = 10000;
	}

	/**
	 * Returns the node held in the inherited mInstance slot, which UDPServer.newInstance also
	 * writes. If that slot holds another node type, the cast throws ClassCastException.
	 */
	public static BluetoothNode getInstance() {
		if(mInstance == null)
			throw new IllegalStateException("BluetoothNode is not initialized");

		return (BluetoothNode) mInstance;
	}



	/**
	 * mContext must be an Activity, because all three requests cast it. None of them waits for the
	 * user. The enable request needs the connect permission, so while that is not yet granted it
	 * is left to the next call (the next discovery).
	 */
	public void checkPermissionAndServiceEnabled() {
		if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			// The enable-Bluetooth request uses the same code. The location settings request
			// uses the next one.
			ActivityCompat.requestPermissions( (Activity) mContext,
					new String[]{
							Manifest.permission.BLUETOOTH_CONNECT,
							Manifest.permission.BLUETOOTH_SCAN,
							Manifest.permission.BLUETOOTH_ADMIN,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION
					},
					REQUEST_PERMISSIONS);
		}

		if(!bluetoothAdapter.isEnabled()
				&& ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
			// BT 가 활성화 되지 않은경우
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			((Activity) mContext).startActivityForResult(enableBtIntent, REQUEST_PERMISSIONS);
		}

		LocationManager locationMgr = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked, so the settings screen still opens when network
		// location is on but GPS is off.
		boolean isGpsOn = locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(!isGpsOn) {
			// GPS 가 활성화되지 않은경우
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			((Activity) mContext).startActivityForResult(intent, REQUEST_PERMISSIONS+1);
		}
	}


	protected void disconnect() {
		// Each field is cleared in finally, so a failed close or unbond still leaves it null, and
		// a repeated call skips that step.
		if(socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				socket = null;
			}
		}

		if(device != null) {
			try {
				// removeBond is looked up by reflection on the device's runtime class. Any
				// failure, such as the method not being found, is only printed.
				Method m = device.getClass().getMethod("removeBond", (Class[]) null);
				m.invoke(device, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				device = null;
			}
		}

		if (onConnectedListener != null) {
			onConnectedListener.run(false);
		}
	}

	@Override
	public void send(byte[] buf) {
		// Frames the whole array. buf must be at most BUFFER_MAX bytes, or the copy into the frame
		// throws.
		send(buf, buf.length);
	}

    public void send(byte[] buf, int len) {
		try {
			// The header carries len, but createToSendBuffer copies all of buf, so bytes past len
			// are sent too and only the header's length marks them off.
			BluetoothPacket packet = new BluetoothPacket(buf, len);
			OutputStream os = socket.getOutputStream();
			buf = packet.createToSendBuffer();
			os.write(buf, 0, buf.length);
			os.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int receive(byte[] buf) throws IOException {
		// Reading stops when the stream ends or this buffer is full, because a read asking for
		// zero bytes returns 0. send writes frames of exactly this size, so a full buffer holds
		// one frame.
		byte[] tmpBuf = new byte[BluetoothPacket.BUFFER_MAX + 4];
		InputStream is = socket.getInputStream();
		int read;
		int remain = 0;
		int size = 0;
		while ((read = is.read(tmpBuf, remain, tmpBuf.length - remain)) > 0) {
			remain += read;

			if (remain <= 4)
				continue;

			// A zero header is dropped: its 4 bytes are removed, the rest is shifted to the front,
			// and the next header is tried.
			while (size == 0 && remain >= 4) {
				size = BluetoothPacket.getSizeFromReceivedBuffer(tmpBuf);
				if (size == 0) {
					remain -= 4;
					System.arraycopy(tmpBuf, 4, tmpBuf, 0, remain);
				}
			}
		}
		// Example: header bytes 2C 01 00 00 give size 300, so bytes 4 to 303 are copied. A
		// negative size (top bit set) or one larger than buf throws.
		if (size < 0 || size > BluetoothPacket.BUFFER_MAX || size > buf.length)
			throw new IOException("Invalid packet size: " + size);
		System.arraycopy(tmpBuf, 4, buf, 0, size);
		return size;
	}

    public BluetoothDevice getDevice() { return device; }

    public interface OnChangeConnectionListener {
        void run(boolean connected);
    }

    public static class BluetoothPacket {
        /**
         * 32768 payload bytes, and each frame adds 4 for the length.
         */
        private static final int BUFFER_MAX = 8192 * 4;

        public byte[] buffer;
        public int length;

        public BluetoothPacket(byte[] buf, int len) {
            buffer = buf;
            length = len;
        }

        public byte[] createToSendBuffer() {
            byte[] buf = new byte[BUFFER_MAX + 4];
            System.arraycopy(buffer, 0, buf, 4, buffer.length);
            buf[0] = (byte) (length & 0xFF);
            buf[1] = (byte) ((length >> 8) & 0xFF);
            buf[2] = (byte) ((length >> 16) & 0xFF);
            buf[3] = (byte) ((length >> 24) & 0xFF);
            return buf;
        }

        public static int getSizeFromReceivedBuffer(byte[] buf) {
            // Reverses createToSendBuffer's header. Each byte is masked so values of 0x80 or above
            // do not sign-extend.
            return ((buf[0] & 0xFF) | ((buf[1] & 0xFF) << 8) | ((buf[2] & 0xFF) << 16) | ((buf[3] & 0xFF) << 24));
        }
    }
}

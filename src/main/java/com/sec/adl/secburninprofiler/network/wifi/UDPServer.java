/*
 * Runs a background UDP listener on one port. It records each sender as the reply destination and
 * keeps the latest datagram other than "Done" for callers. getInstance or newInstance supplies the
 * shared node, init sets port and listener before start, and stop closes the socket to end the
 * worker. A "Done" datagram clears the wait flag, and every datagram, "Done" included, reaches the
 * listener as trimmed text.
 */
package com.sec.adl.secburninprofiler.network.wifi;

import android.util.Log;

import com.sec.adl.secburninprofiler.network.GettableReceiveData;
import com.sec.adl.secburninprofiler.network.NetworkNode;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UDPServer extends UDPNode implements GettableReceiveData {
	int serverPort;
	Thread mThread;
	protected byte[] returnData;
	protected int returnLen = 0;

	public static UDPServer getInstance() {
		if (mInstance == null) {
			mInstance = new UDPServer();
		}
		return (UDPServer) mInstance;
	}

	public static UDPServer newInstance() {
		mInstance = new UDPServer();
		return (UDPServer) mInstance;
	}

	/**
	 * Must come before start, which binds serverPort. If the port is left at 0, the bind takes any
	 * free port.
	 */
	public void init(int prt, IReceiveListener listener) {
		serverPort = prt;
		this.mReceiveListener = listener;
	}

	@Override
	public void start() {
		// A second start while the worker runs does nothing.
		if (isRunning.get())
			return;
		if (mThread != null)
			mThread = null;

		isRunning.set(true);
		mThread = new Thread(() -> {
			try {
				if (mSocket == null) {
					// Created unbound so address reuse can be set before the bind.
					mSocket = new DatagramSocket(null);
					mSocket.setReuseAddress(true);
					mSocket.setBroadcast(true);
					mSocket.bind(new InetSocketAddress(serverPort));
				}
				Log.d("profiler", "UDP Server is running");

				while (isRunning.get()) {
					// A fresh buffer per datagram keeps returnData from being overwritten by later
					// receives. Longer datagrams are cut to 8192 bytes.
					byte[] buf = new byte[8192];
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					mSocket.receive(packet);

					InetAddress tmpAddr = packet.getAddress();
					int tmpPort = packet.getPort();
					if (tmpAddr != null)
						destinationAddress = tmpAddr;
					if (tmpPort != 0)
						destinationPort = tmpPort;
					Log.d("profiler", "Request from: " + tmpAddr + ":" + tmpPort);

					String tmp = new String(packet.getData());
					// Decoding covers the whole buffer. trim strips the zero bytes after the
					// payload, since they fall below the space character.
					tmp = tmp.trim();
					if (tmp.startsWith("Done"))
						setWaitForComplete(false);
					else {
						// The "Done" that follows a data reply must not replace it. A 20-byte
						// datagram gives returnLen 16.
						returnData = packet.getData();
						returnLen = packet.getLength() - 4;
					}

					if(mReceiveListener != null) {
						mReceiveListener.startAction(tmp);
					}
				}
				Log.d("profiler", "UDP Server ended");

			} catch (IOException e) {
				e.printStackTrace();
				Log.d("profiler", "exception : " + e.toString());

			} finally {
				// A worker that ends on its own (a failed bind, a closed socket) leaves the server
				// ready for the next start. The socket is read once, as stop() may clear it.
				DatagramSocket socket = mSocket;
				mSocket = null;
				if (socket != null) {
					socket.close();
					Log.e("profiler", "socket.close()");
				}
				isRunning.set(false);
			}
		});
		mThread.start();
	}

	@Override
	public void stop() {
		isRunning.set(false);
		try {
			// Closing the socket makes the worker's blocked receive throw, so the join can return.
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
			if (mThread != null) {
				mThread.interrupt();
				mThread.join();
				mThread = null;
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] getReceiveData() {
		return returnData;
	}

	@Override
	public int getReceiveDataLength() {
		return returnLen;
	}
}

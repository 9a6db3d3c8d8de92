/*
 * Sends and receives single UDP datagrams on a socket that subclasses open. Replies go to a
 * destination address and port that subclasses set.
 */
package com.sec.adl.secburninprofiler.network.wifi;

import android.util.Log;

import com.sec.adl.secburninprofiler.network.NetworkNode;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public abstract class UDPNode extends NetworkNode {

	protected DatagramSocket mSocket;
	protected InetAddress destinationAddress;
	protected int destinationPort = 0;

	protected UDPNode() {}

	@Override
	public void send(byte[] buf) throws IOException {
		Log.d("profiler", "buf.length:" + buf.length + " / destinationAddress:" + destinationAddress + " / destinationPort:" + destinationPort);

		DatagramPacket packet = new DatagramPacket(buf, buf.length, destinationAddress, destinationPort);
		mSocket.send(packet);
	}

	@Override
	public int receive(byte[] buf) throws IOException {
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		mSocket.receive(packet);
		// Returns the received byte count. A datagram longer than buf is cut to buf.length and the
		// rest is lost.
		return packet.getLength();
	}
}

/*
 * Abstract base for the transport nodes, holding one shared current instance that NetworkSender
 * and NetworkReceiver reach through getInstance. The waitForComplete flag links two threads: a
 * sender raises it, then spins until the receiving thread clears it on a reply. That is why it is
 * atomic. Subclasses supply start, stop, receive and send.
 */
package com.sec.adl.secburninprofiler.network;

import com.sec.adl.secburninprofiler.network.wifi.IReceiveListener;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NetworkNode {
    /**
     * Set by subclass factories and null until one runs, so getInstance can return null.
     */
    protected static NetworkNode mInstance = null;
    public String targetFolder = "";
    public String fileNameToWrite;
    public long fileSizeToWrite;
    protected IReceiveListener mReceiveListener = null;
    protected AtomicBoolean waitForComplete = new AtomicBoolean(false);
    protected AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * One file chunk: 32768 payload bytes plus the 4-byte offset header.
     */
    protected int maxFileBufferSize = 32768 + 4;
    protected int MSEC_DEADLINE = 500;

    protected NetworkNode () {}

    public static NetworkNode getInstance() {
        return mInstance;
    }

    public boolean getWaitForComplete(){
        return this.waitForComplete.get();
    }

    public void setWaitForComplete(boolean status){
        this.waitForComplete.set(status);
    }

    public void setReceiveListener(IReceiveListener listener) {
        this.mReceiveListener = listener;
    }

    public int getFileBufferSize() {
        return maxFileBufferSize;
    }
    public int getMiliSecDeadline() {return MSEC_DEADLINE;}

    public abstract void start();
    public abstract void stop();
    public abstract int receive(byte[] data) throws IOException;
    public abstract void send(byte[] data) throws IOException;
}

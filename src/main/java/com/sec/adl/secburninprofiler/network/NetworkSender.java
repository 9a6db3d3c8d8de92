/*
 * Sends commands and files over the shared node and blocks until the peer answers. Each send
 * raises the node's waitForComplete flag and busy-waits until the receiving thread clears it on a
 * "Done" reply, resending after each timeout. fileSend announces the file with a FILESEND command,
 * then streams it as chunks. Each chunk carries a 4-byte offset and waits for its own "Done".
 * sendProcessSignal is the replying side of the same handshake.
 */
package com.sec.adl.secburninprofiler.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.PortUnreachableException;
import java.nio.channels.IllegalBlockingModeException;

public class NetworkSender {
    public boolean send(String toSend) {
        try {
            // getBytes uses the platform default charset. The copy adds one trailing zero byte, so
            // "Done" goes out as 5 bytes, and the reader's trim drops that byte.
            byte [] bytes = toSend.getBytes();
            byte [] tmp = new byte [bytes.length+1];
            System.arraycopy(bytes, 0, tmp, 0, bytes.length);
            NetworkNode.getInstance().send(tmp);

            Log.d("acaran", "[Send]" + toSend);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Waits up to 120000 ms (2 minutes) for another thread to clear the flag, sending nothing, and
     * returns false on timeout.
     */
    public boolean waitOnly (){
        NetworkNode.getInstance().setWaitForComplete(true);
        Log.d("acaran", "waitOnly");
        long start = System.currentTimeMillis();

        // This is a busy loop with no sleep; it ends only when the flag is cleared or the limit
        // passes.
        while (NetworkNode.getInstance().getWaitForComplete() == true) {
            long cur = System.currentTimeMillis();
            if (cur - start > 120000) {   // timeout : 2min
                Log.d("acaran", "waitOnly - timeOut");
                return false;
            }
        }
        return true;
    }

    public boolean SendAndWait(String toSend) {
        return SendAndWait(toSend, NetworkNode.getInstance().getMiliSecDeadline());
    }

    public boolean SendAndWait(byte[] toSend) {
        return SendAndWait(toSend, NetworkNode.getInstance().getMiliSecDeadline());
    }

    /**
     * Each attempt waits msecDeadline, and after a timeout the same text is sent again. The
     * counter passes 40 on the 41st timeout, so with the 500 ms default this gives up after 41
     * sends, about 20.5 s. The flag is raised once, before the first send.
     */
    public boolean SendAndWait(String toSend, int msecDeadline) {
        try {
            int SendAndWaitRetryCount = 0;
            boolean bExit = false;
            NetworkNode.getInstance().setWaitForComplete(true);
            while (bExit == false) {
                send(toSend);
                Log.d("acaran", "wait for complete " + msecDeadline);
                long start = System.currentTimeMillis();
                // Success is assumed here; a timeout below sets bExit back to false so the text is
                // resent.
                bExit = true;

                while (NetworkNode.getInstance().getWaitForComplete() == true) {
                    long cur = System.currentTimeMillis();
                    if (cur - start > msecDeadline) {
                        SendAndWaitRetryCount++;
                        Log.d("acaran", "SendAndWaitRetry : " +  SendAndWaitRetryCount);
                        if (SendAndWaitRetryCount > 40) {
                            return false;
                        }
                        bExit = false;
                        break;
                    }
                }
            }
            Log.d("acaran", "wait done");
        }  catch (SecurityException e) {
            Log.d("acaran", "if a security manager exists and its checkMulticast or checkConnect method doesn't allow the send.");
            e.printStackTrace();
            return false;
        }  catch (IllegalBlockingModeException e) {
            Log.d("acaran", "if this socket has an associated channel, and the channel is in non-blocking mode.");
            e.printStackTrace();
            return false;
        }  catch (IllegalArgumentException e) {
            Log.d("acaran", "if the socket is connected, and connected address and packet address differ.");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Log.d("acaran", "other exceptions");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * The same retry loop for raw bytes sent directly on the node, but limited to 11 sends: with
     * 500 ms that is about 5.5 s before returning false.
     */
    public boolean SendAndWait(byte[] toSend, int msecDeadline) {
        try {
            int SendAndWaitRetryCount = 0;
            boolean bExit = false;
            NetworkNode.getInstance().setWaitForComplete(true);
            while (bExit == false) {
                // Unlike the String form, an IOException from this call reaches the catches below
                // and ends with false.
                NetworkNode.getInstance().send(toSend);
                Log.d("acaran", "wait for complete"+msecDeadline);
                long start = System.currentTimeMillis();
                bExit = true;
                while (NetworkNode.getInstance().getWaitForComplete() == true) {
                    long cur = System.currentTimeMillis();
                    if (cur - start > msecDeadline) {
                        SendAndWaitRetryCount++;
                        Log.d("acaran", "SendAndWaitRetry : " +  SendAndWaitRetryCount);
                        if (SendAndWaitRetryCount > 10) {
                            return false;
                        }
                        bExit = false;
                        break;
                    }
                }
            }
            Log.d("acaran", "wait done");
        }  catch (SecurityException e) {
            Log.d("acaran", "if a security manager exists and its checkMulticast or checkConnect method doesn't allow the send.");
            e.printStackTrace();
            return false;
        }  catch (PortUnreachableException e) {
            Log.d("acaran", "may be thrown if the socket is connected to a currently unreachable destination. Note, there is no guarantee that the exception will be thrown.");
            e.printStackTrace();
            return false;
        }  catch (IllegalBlockingModeException e) {
            Log.d("acaran", "if this socket has an associated channel, and the channel is in non-blocking mode.");
            e.printStackTrace();
            return false;
        }  catch (IllegalArgumentException e) {
            Log.d("acaran", "if the socket is connected, and connected address and packet address differ.");
            e.printStackTrace();
            return false;
        }  catch (IOException e) {
            Log.d("acaran", "if an I/O error occurs.");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Log.d("acaran", "other exceptions");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns false if the announcement or any chunk gets no "Done". The command is
     * FILESEND_<length>_<name>, so a 70000-byte log.txt is announced as FILESEND_70000_log.txt.
     */
    public boolean fileSend(String toSend){
        File file = new File(toSend);
        boolean result = true;
        String finalCmd = "FILESEND_" + file.length() + "_" + file.getName();
        if (!SendAndWait(finalCmd)) {
            return false;
        }

        int bufferSize = NetworkNode.getInstance().getFileBufferSize();

        try (FileInputStream fis = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            int offset = 0;
            int bytes;
            // Payload room is the buffer size minus the 4-byte header: 32772 - 4 = 32768 bytes per
            // chunk.
            byte[] buf = new byte[bufferSize -4];

            Log.d("acaran", "start file send : " + toSend);
            // A 70000-byte file goes out as chunks of 32768, 32768 and 4464 bytes at offsets 0,
            // 32768 and 65536.
            while ((bytes = bis.read(buf, 0, buf.length)) != -1) {
                Log.d("acaran", "offset:" + offset);
                byte [] offsetbyte = encode(offset);
                byte [] sendbuf = new byte[bytes+4];

                System.arraycopy(offsetbyte,0,sendbuf,0,4);
                System.arraycopy(buf,0,sendbuf,4,bytes);
                offset += bytes;

                if (SendAndWait(sendbuf) == false) {
                    return false;
                }
            }
            Log.d("acaran", "file send complete");
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Big-endian split: the shifts isolate each byte from high to low, so 32772 becomes {0x00,
     * 0x00, 0x80, 0x04}, matching NetworkReceiver.decode.
     */
    public byte[] encode(int input) {
        return new byte[] {(byte)(input >>> 24), (byte)(input << 8 >>> 24), (byte)(input << 16 >>> 24), (byte)(input << 24 >>> 24)};
    }

    /**
     * true sends "Done" on a new thread so the caller does not block; false sends it on the
     * calling thread, as NetworkReceiver does after each chunk.
     */
    public void sendProcessSignal(boolean b) {
        if (b) {
            Thread send = new Thread( () -> {
                send("Done");});
            send.start();
        } else {
            send("Done");
        }
    }
}

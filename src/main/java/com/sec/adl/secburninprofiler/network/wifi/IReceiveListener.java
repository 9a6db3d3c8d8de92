/*
 * Callback that UDPServer hands the trimmed text of each received datagram.
 */
package com.sec.adl.secburninprofiler.network.wifi;

public interface IReceiveListener {
    void startAction(String command);
}

/*
 * Lets a caller read the last data reply a node received, and its length.
 */
package com.sec.adl.secburninprofiler.network;

public interface GettableReceiveData {
    byte [] getReceiveData();
    int getReceiveDataLength();
}

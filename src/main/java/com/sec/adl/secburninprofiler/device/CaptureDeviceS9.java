package com.sec.adl.secburninprofiler.device;

/**
 * Camera phone of the S9 family. It keeps every default of CaptureDevice.
 */
public class CaptureDeviceS9 extends CaptureDevice {
    public CaptureDeviceS9() {
        super("S9");
    }
}

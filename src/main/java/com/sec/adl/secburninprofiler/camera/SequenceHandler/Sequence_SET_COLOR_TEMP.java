/*
 * On the exact command SET_COLOR_TEMP, applies the colour temperature held in the shared sequence
 * context to the capture device's colour gain.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.device.CaptureDeviceS22;

public class Sequence_SET_COLOR_TEMP extends SequenceHandler {
    public final String sequenceName = "SET_COLOR_TEMP";

    public Sequence_SET_COLOR_TEMP(SequenceContext context) {
        super(context);
    }

    @Override
    public boolean matchCommand(String command){
        return command.compareTo(sequenceName) == 0;
    }

    @Override
    public void handleCommand(String command){
        Log.i("acaran", "[Sequence]"+sequenceName);
        // The cast makes this handler usable only with a CaptureDeviceS22; any other capture
        // device throws ClassCastException.
        CaptureDeviceS22 captureDeviceS22 = (CaptureDeviceS22) captureDevice;
        captureDeviceS22.setColorGainTemperature(sequenceContext.colorTemp);
    }
}

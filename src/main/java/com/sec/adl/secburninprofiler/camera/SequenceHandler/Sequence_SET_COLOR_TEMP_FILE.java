/*
 * On the exact command SET_COLOR_TEMP_FILE, has the capture device rename its comp W file under
 * path. It then lowers the shared colour temperature by 100.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.device.CaptureDeviceS22;

public class Sequence_SET_COLOR_TEMP_FILE extends SequenceHandler {
    public final String sequenceName = "SET_COLOR_TEMP_FILE";

    public Sequence_SET_COLOR_TEMP_FILE(SequenceContext context) {
        super(context);
    }

    @Override
    public boolean matchCommand(String command){
        return command.compareTo(sequenceName) == 0;
    }

    @Override
    public void handleCommand(String command){
        Log.i("acaran", "[Sequence]"+sequenceName);
        CaptureDeviceS22 captureDeviceS22 = (CaptureDeviceS22) captureDevice;
        captureDeviceS22.renameCompWfile(path);
        // The next SET_COLOR_TEMP uses the lowered value, e.g. 6500 becomes 6400, so alternating
        // the two commands steps down in 100-unit steps.
        sequenceContext.colorTemp -= 100;
    }
}

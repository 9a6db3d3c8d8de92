/*
 * On the exact command CAMERA_PREPARE_PSEUDO_LONG_EXPOSURE, has the camera action capture and save
 * a zero-gray frame, but only when the capture device lacks long exposure support. Otherwise it
 * only logs.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

public class Sequence_CAMERA_PREPARE_PSEUDO_LONG_EXPOSURE extends SequenceHandler {
    public final String sequenceName = "CAMERA_PREPARE_PSEUDO_LONG_EXPOSURE";

    public Sequence_CAMERA_PREPARE_PSEUDO_LONG_EXPOSURE(SequenceContext context) {
        super(context);
    }

    @Override
    public boolean matchCommand(String command){
        return command.compareTo(sequenceName) == 0;
    }

    @Override
    public void handleCommand(String command){
        Log.i("acaran", "[Sequence]"+sequenceName);
        // This is the same condition under which CAMERA_STILL switches to
        // pseudoLongExposureCapture.
        if(!captureDevice.isAvailableLongExposure()){
            cameraAction.captureAndSaveZeroGrayForPseudoLongExposure();
        }
    }
}

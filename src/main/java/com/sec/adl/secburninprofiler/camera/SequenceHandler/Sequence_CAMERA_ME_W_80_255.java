/*
 * Handles the exact command CAMERA_ME_W_80_255 by advancing the progress counter and setting the
 * shared exposure to the capture device's W80 value. It then either stops the repeating request,
 * when that exposure is long and the device has no long exposure support, or refreshes the
 * preview.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

public class Sequence_CAMERA_ME_W_80_255 extends SequenceHandler {
    public final String sequenceName = "CAMERA_ME_W_80_255";

    public Sequence_CAMERA_ME_W_80_255(SequenceContext context) {
        super(context);
    }

    @Override
    public boolean matchCommand(String command){
        // Exact, case-sensitive match; a null command throws.
        return command.compareTo(sequenceName) == 0;
    }

    @Override
    public void handleCommand(String command){
        Log.i("acaran", "[Sequence]"+sequenceName);

        cameraProgress.increaseProgress();

        cameraState.setExposure(captureDevice.getW80Exposure());
        Log.d("acaran","ME_W_80_EXPOSURE "+cameraState.getExposure());
        // The long-exposure check reads the W80 exposure just stored, not an earlier one.
        if(cameraState.isLongExposure() && !captureDevice.isAvailableLongExposure())
            cameraAction.stopRepeating();
        else
            cameraAction.refreshPreview();
    }
}

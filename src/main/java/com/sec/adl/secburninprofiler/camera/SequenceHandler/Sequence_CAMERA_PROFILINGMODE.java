/*
 * On the exact command CAMERA_PROFILINGMODE, asks the peer to set a frame rate when the device
 * defines one. It then derives an exposure from the lens aperture, turns compare mode off, and
 * stops or refreshes the preview by the same long-exposure rule as the other exposure handlers.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.camera.CameraActivity;

public class Sequence_CAMERA_PROFILINGMODE extends SequenceHandler {
    public final String sequenceName = "CAMERA_PROFILINGMODE";

    public Sequence_CAMERA_PROFILINGMODE(SequenceContext context) {
        super(context);
    }

    @Override
    public boolean matchCommand(String command){
        return command.compareTo(sequenceName) == 0;
    }

    @Override
    public void handleCommand(String command){
        Log.i("acaran", "[Sequence]"+sequenceName);
        // A rate of 0 skips the message entirely; a rate of 30 sends SETFRAMERATE_30. The
        // SendAndWait result is not checked here.
        if (captureDevice.getProfilingModeFrameRate() != 0)
            networkSender.SendAndWait("SETFRAMERATE_" + captureDevice.getProfilingModeFrameRate());
        // The target scales with the aperture: 2.4 gives 66666668, and 1.8 gives 0.75 × 66666668 ≈
        // 50000001, truncated by the long cast. That target and getExposureForStandardAPI() are
        // then passed to findNearestExposure.
        cameraState.setExposure(CameraActivity.findNearestExposure((long)(captureDevice.getLensAperture()/2.4f*6.6666668E07f), captureDevice.getExposureForStandardAPI()));
        cameraState.setCompareMode(false);

        if(cameraState.isLongExposure() && !captureDevice.isAvailableLongExposure())
            cameraAction.stopRepeating();
        else
            cameraAction.refreshPreview();
    }
}

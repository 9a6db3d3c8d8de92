/*
 * Runs the boosted auto-exposure step. On a CaptureDeviceS9 there is no new metering: the current
 * exposure is divided by the device's boost divisor and snapped to the nearest exposure the device
 * offers. Other devices run a full AE pass like CAMERA_AE, without the chessboard offset.
 * Afterwards the repeating preview is stopped when the exposure is long and the device lacks
 * long-exposure support, and refreshed otherwise.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.camera.CameraActivity;
import com.sec.adl.secburninprofiler.device.CaptureDeviceS9;

public class Sequence_CAMERA_AE_Boost extends SequenceHandler {
    public final String sequenceName = "CAMERA_AE_BOOST";
    public Sequence_CAMERA_AE_Boost(SequenceContext sequenceContext) {
        super(sequenceContext);
    }
    @Override
    public boolean matchCommand(String command) {
        return (command.compareTo(sequenceName) == 0);
    }
    @Override
    public void handleCommand(String command) {
        Log.i("acaran", "[Sequence]" + sequenceName);
        cameraProgress.increaseProgress();

        if (captureDevice instanceof CaptureDeviceS9){
            // Example: an exposure of 1000 with divisor 4 gives 250, which findNearestExposure
            // then replaces with the closest supported value.
            cameraState.setExposure(CameraActivity.findNearestExposure(cameraState.getExposure() / captureDevice.getAEBoostDivisor(), captureDevice.getExposureForStandardAPI()));
        }else {
            cameraProgress.updateProgress("AE");

            cameraAction.imageOutputStream = null;
            cameraAction.rawImageOutputStream = null;
            cameraAction.doAE();

            cameraState.waitForCapture();
        }

        Log.d("acaran", "AE_BOOST " + cameraState.getExposure());

        // Long exposure compatibility
        if(cameraState.isLongExposure() && !captureDevice.isAvailableLongExposure())
            cameraAction.stopRepeating();
        else
            cameraAction.refreshPreview();
    }
}

/*
 * Runs one auto-exposure step. It applies the exposure offset lowered by chessboard retries,
 * advances the progress display, clears cameraAction's image output streams, starts AE and then
 * calls cameraState.waitForCapture.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

public class Sequence_CAMERA_AE extends SequenceHandler {
    public final String sequenceName = "CAMERA_AE";
    public Sequence_CAMERA_AE(SequenceContext sequenceContext) {
        super(sequenceContext);
    }
    @Override
    public boolean matchCommand(String command) {
        // Exact match, so CAMERA_AE_BOOST is not taken by this handler.
        return (command.compareTo(sequenceName) == 0);
    }
    @Override
    public void handleCommand(String command) {
        Log.i("acaran", "[Sequence]" + sequenceName);

        captureDevice.setAETargetAdd(sequenceContext.chessBoardExposureAdd);
        cameraProgress.increaseProgress();
        cameraProgress.updateProgress("AE");

        cameraAction.imageOutputStream = null;
        cameraAction.rawImageOutputStream = null;
        cameraAction.doAE();

        cameraState.waitForCapture();
    }
}

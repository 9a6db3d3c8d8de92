/*
 * Callbacks that sequence steps use to report failures: error dialogs, chessboard errors and
 * thread interruption, plus the sensor listener that steps unregister when they fail.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.hardware.SensorEventListener;

public interface SequenceErrorHandler {
    void popupDialog_shakingError();
    void popupDialog_cameraDoProfilingBefore_resultError();
    void popupDialog_cameraDoProfilingBefore_resultOver(float[] af);
    void popupDialog_cameraDoProfiling_calibrationError();
    void popupDialog_connectionError();
    void chessBoardError();
    void thread_interrupt();

    SensorEventListener getSensorListener();
}

/*
 * Handles steps whose name starts with AFC_OFF by sending the whole command string through the
 * network sender and waiting. If that fails, it unregisters the sensor listener, calls
 * thread_interrupt and shows the connection-error dialog.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

public class Sequence_AFC_OFF extends SequenceHandler {
    public final String sequenceName = "AFC_OFF";
    public Sequence_AFC_OFF(SequenceContext sequenceContext) {
        super(sequenceContext);
    }

    @Override
    public boolean matchCommand(String command) {
        return command.startsWith(sequenceName);
    }

    @Override
    public void handleCommand(String command) {
        Log.i("acaran", "[Sequence]" + sequenceName);

        // The timeout argument is 300000; a false return is treated as a dead connection.
        boolean isComplete = networkSender.SendAndWait(command, 300000);
        if (!isComplete) {
            sensorManager.unregisterListener(sequenceErrorHandler.getSensorListener());
            Log.e("acaran", "AutoCaptureThread.java : AFC_OFF");
            //$$ Connection is dead
            sequenceErrorHandler.thread_interrupt();
            sequenceErrorHandler.popupDialog_connectionError();
        }
    }
}

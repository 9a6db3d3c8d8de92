/*
 * For any command starting with WAITONLY, waits for a reply from the peer without sending
 * anything. If the wait fails, it runs the same connection-error steps as the sending handlers:
 * unregister the sensor listener, interrupt, show the dialog.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

public class Sequence_WAITONLY extends SequenceHandler {
    public final String sequenceName = "WAITONLY";

    public Sequence_WAITONLY(SequenceContext context) {
        super(context);
    }

    @Override
    public boolean matchCommand(String command){
        return command.startsWith(sequenceName);
    }

    @Override
    public void handleCommand(String command){
        Log.i("acaran", "[Sequence]"+sequenceName);
        if(!networkSender.waitOnly()) {
            sensorManager.unregisterListener(sequenceErrorHandler.getSensorListener());
            Log.e("acaran", "AutoCaptureThread.java : WAITONLY");
            sequenceErrorHandler.thread_interrupt();
            sequenceErrorHandler.popupDialog_connectionError();
        }
    }
}

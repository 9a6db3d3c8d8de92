/*
 * Forwards any command unchanged to the peer and waits for the reply. On failure, it unregisters
 * the error handler's sensor listener, interrupts the sequence thread and shows the
 * connection-error dialog. When burn-in simulation is on, it also passes the command to a new
 * Sequence_BurninSimulation.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

public class Sequence_SendAndWait extends SequenceHandler {
    public final String sequenceName = "SendAndWaitSequence";

    public Sequence_SendAndWait(SequenceContext context) {
        super(context);
    }

    @Override
    public boolean matchCommand(String command){
        // This handler matches every command, including null, so it acts as a catch-all for
        // anything more specific handlers do not claim.
        return true;
    }

    @Override
    public void handleCommand(String command){
        Log.i("acaran", "[Sequence]"+sequenceName);

        if (!networkSender.SendAndWait(command)) {
            sensorManager.unregisterListener(sequenceErrorHandler.getSensorListener());
            Log.e("acaran", "error");
            sequenceErrorHandler.thread_interrupt();
            sequenceErrorHandler.popupDialog_connectionError();
        }

        if (sequenceContext.isBurninSimulation) {
            Sequence_BurninSimulation burninSimulation = new Sequence_BurninSimulation(sequenceContext);
            burninSimulation.handleCommand(command);
        }
    }
}

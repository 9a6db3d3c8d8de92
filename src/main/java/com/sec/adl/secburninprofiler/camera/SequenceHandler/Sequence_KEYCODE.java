/*
 * For any command starting with KEYCODE, converts the Android key name to its numeric code and
 * sends KEY_<code> to the peer, running the shared connection-error handling if the send fails.
 * When burn-in simulation is on, it also feeds the original command to a new
 * Sequence_BurninSimulation.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;
import android.view.KeyEvent;

public class Sequence_KEYCODE extends SequenceHandler {
    public final String sequenceName = "KEYCODE";

    public Sequence_KEYCODE(SequenceContext context) {
        super(context);
    }

    @Override
    public boolean matchCommand(String command) {
        return command.startsWith(sequenceName);
    }

    @Override
    public void handleCommand(String command){
        Log.i("acaran", "[Sequence]" + sequenceName);

        // KEYCODE_DPAD_RIGHT becomes 22, so KEY_22 is sent. An unrecognised name yields
        // KEYCODE_UNKNOWN, i.e. KEY_0.
        int keyCode = KeyEvent.keyCodeFromString(command);
        String keyCommand = "KEY_" + keyCode;

        if (!networkSender.SendAndWait(keyCommand)) {
            sensorManager.unregisterListener(sequenceErrorHandler.getSensorListener());
            Log.e("acaran", "error");
            sequenceErrorHandler.thread_interrupt();
            sequenceErrorHandler.popupDialog_connectionError();
        }

        // The simulation runs even after a failed send.
        if (sequenceContext.isBurninSimulation) {
            Sequence_BurninSimulation burninSimulation = new Sequence_BurninSimulation(sequenceContext);
            burninSimulation.handleCommand(command);
        }
    }

}

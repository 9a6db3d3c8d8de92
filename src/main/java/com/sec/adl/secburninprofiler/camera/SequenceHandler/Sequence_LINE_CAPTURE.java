/*
 * For any command starting with LINE_CAPTURE, takes 50 pictures in turn. Before each one it opens
 * the lineNN.jpg and lineNN.dng streams on the shared camera action and waits 2 s. After each
 * capture it waits for completion, then sends a DPAD-right key to the peer so the next frame shows
 * the next pattern.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;
import android.view.KeyEvent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Sequence_LINE_CAPTURE extends SequenceHandler {
    public final String sequenceName = "LINE_CAPTURE";

    public Sequence_LINE_CAPTURE(SequenceContext context) {
        super(context);
    }

    @Override
    public boolean matchCommand(String command){
        return command.startsWith(sequenceName);
    }

    @Override
    public void handleCommand(String command) {
        Log.i("acaran", "[Sequence]"+sequenceName);

        // The index is zero-padded to two digits, giving line00 to line49, so the files sort in
        // capture order.
        for(int line=0; line < 50; line++) {
            String numberString = String.format("%02d", line);
            try {
                cameraAction.imageOutputStream = new FileOutputStream(path +"line"+numberString+".jpg");
                cameraAction.rawImageOutputStream = new FileOutputStream(path+"line"+numberString+".dng");
            } catch (FileNotFoundException e) {
                // An unopenable path aborts the whole run with IllegalStateException.
                throw new IllegalStateException(e);
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An error or a shake interrupted the run: no further frames.
                e.printStackTrace();
                return;
            }
            cameraAction.takePicture();
            // The key is sent only after the wait, so the peer does not advance while a frame is
            // still being captured.
            cameraState.waitForCapture();
            // A failed send runs the error handling, whose interrupt ends the loop at the next
            // settle time.
            if (!networkSender.SendAndWait("KEY_" + KeyEvent.KEYCODE_DPAD_RIGHT)) {
                sensorManager.unregisterListener(sequenceErrorHandler.getSensorListener());
                Log.e("acaran", "AutoCaptureThread.java : KEY_22");
                sequenceErrorHandler.thread_interrupt();
                sequenceErrorHandler.popupDialog_connectionError();
            }
        }
    }
}

/*
 * On the exact command CAMERA_SINGLE_W, takes a one-frame burst tagged with the colour W. It
 * blocks until the shared state reports the burst complete.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.camera.CameraAction;

public class Sequence_CAMERA_SINGLE_W extends SequenceHandler {
    public final String sequenceName = "CAMERA_SINGLE_W";//Snap Shot

    public Sequence_CAMERA_SINGLE_W(SequenceContext context) {
        super(context);
    }

    @Override
    public boolean matchCommand(String command){
        return command.compareTo(sequenceName) == 0;
    }

    @Override
    public void handleCommand(String command){
        Log.i("acaran", "[Sequence]"+sequenceName);
        // The burst size is set through a static setter to 1, so this burst yields a single shot.
        CameraAction.setBurstSize(1);
        cameraAction.setBurstCurrentColor("W");
        cameraAction.takeBurstPicture();
        // This spins without sleeping. If the completed flag is never set, the method never
        // returns.
        while(!cameraState.getBurstCaptureCompleted()){}
    }
}

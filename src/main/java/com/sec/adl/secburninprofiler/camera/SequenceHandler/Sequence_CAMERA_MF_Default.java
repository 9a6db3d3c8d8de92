/*
 * On the exact command CAMERA_MF_DEFAULT, stores CameraState.DEFAULT_AF as the last AF result in
 * the shared camera state. It does nothing else: there is no progress step, no camera action and
 * no network message.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.camera.CameraState;

public class Sequence_CAMERA_MF_Default extends SequenceHandler {
    public final String sequenceName = "CAMERA_MF_DEFAULT";

    public Sequence_CAMERA_MF_Default(SequenceContext context) {
        super(context);
    }

    @Override
    public boolean matchCommand(String command){
        return command.compareTo(sequenceName) == 0;
    }

    @Override
    public void handleCommand(String command){
        Log.i("acaran", "[Sequence]"+sequenceName);
        cameraState.setLastAFResult(CameraState.DEFAULT_AF);
    }
}

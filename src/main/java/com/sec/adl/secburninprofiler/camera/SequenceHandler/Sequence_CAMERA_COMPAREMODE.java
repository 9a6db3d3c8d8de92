/*
 * Switches cameraState into compare mode for the exact command CAMERA_COMPAREMODE, after
 * optionally asking the peer for a frame rate, then stops or refreshes the preview.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

public class Sequence_CAMERA_COMPAREMODE extends SequenceHandler {
	public final String sequenceName = "CAMERA_COMPAREMODE";

	public Sequence_CAMERA_COMPAREMODE(SequenceContext sequenceContext) {
		super(sequenceContext);
	}

	@Override
	public boolean matchCommand(String command) {
		return command.compareTo(sequenceName) == 0;
	}

	@Override
	public void handleCommand(String command) {
		Log.i("acaran", "[Sequence]"+sequenceName);
		// A rate of 0 sends nothing. Any other value sends SETFRAMERATE_<rate> and waits for the
		// reply.
		if ( captureDevice.getCompareModeFrameRate() != 0)
			networkSender.SendAndWait("SETFRAMERATE_"+captureDevice.getCompareModeFrameRate());
		cameraState.setCompareMode(true);
		if (cameraState.isLongExposure()&&!captureDevice.isAvailableLongExposure())
			cameraAction.stopRepeating();
		else
			cameraAction.refreshPreview();
	}

}

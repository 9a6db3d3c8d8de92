/*
 * Runs autofocus for the exact command CAMERA_AF, blocks until the capture wait returns, then
 * stops the repeating preview or refreshes it.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.R;

public class Sequence_CAMERA_AF extends SequenceHandler {
	public final String sequenceName = "CAMERA_AF";

	public Sequence_CAMERA_AF(SequenceContext sequenceContext) {
		super(sequenceContext);
	}

	@Override
	public boolean matchCommand(String command) {
		return command.compareTo(sequenceName) == 0;
	}

	@Override
	public void handleCommand(String command) {
		Log.i("acaran", "[Sequence]"+sequenceName);
		
		cameraProgress.increaseProgress();
		cameraProgress.updateProgress(context.getString(R.string.IDS_BURNIN_PROGRESS_SETTINGLENSFOCUS));
		cameraAction.doAF();
		cameraState.waitForCapture();

		// The repeating request is stopped only when long exposure is requested and the device has
		// no native long exposure. Otherwise the preview resumes.
		if (cameraState.isLongExposure()&&!captureDevice.isAvailableLongExposure())
			cameraAction.stopRepeating();
		else
			cameraAction.refreshPreview();
	}

}

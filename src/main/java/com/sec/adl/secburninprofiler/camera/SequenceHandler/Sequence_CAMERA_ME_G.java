/*
 * Sets a fixed exposure for the exact command CAMERA_ME_G, scaled by the lens aperture and snapped
 * to the nearest supported value, then stops or refreshes the preview.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.camera.CameraActivity;

public class Sequence_CAMERA_ME_G extends SequenceHandler {
	public final String sequenceName = "CAMERA_ME_G";

	public Sequence_CAMERA_ME_G(SequenceContext sequenceContext) {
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
		// The target grows linearly with aperture: 2.4 gives 97082600 before snapping, and 4.8
		// gives twice that.
		cameraState.setExposure(CameraActivity.findNearestExposure(
				(long) ((captureDevice.getLensAperture() / 2.4f) * 9.70826E7f),
				captureDevice.getExposureForStandardAPI()));
		if (cameraState.isLongExposure()&&!captureDevice.isAvailableLongExposure())
			cameraAction.stopRepeating();
		else
			cameraAction.refreshPreview();
	}

}

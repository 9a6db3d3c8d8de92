/*
 * Chooses an exposure for one display color, stores it per color in the shared sequence context,
 * and then resumes or stops the preview. The exposure comes from one of three paths chosen by
 * device: a divided and snapped exposure, a fixed per-color exposure, or a camera auto-exposure
 * run against a color-specific gray target. When results are computed during capture, this step
 * also finds the chessboard warping for the color.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.camera.CameraActivity;
import com.sec.adl.secburninprofiler.common.ColorIndex;
import com.sec.adl.secburninprofiler.device.CaptureDeviceS9;
import com.sec.secdemuraprofiler.camera.BurstImage;

public class Sequence_CAMERA_AE_Boost_Color extends SequenceHandler {
	public final String sequenceName = "CAMERA_AE_BOOST_";

	public Sequence_CAMERA_AE_Boost_Color(SequenceContext sequenceContext) {
		super(sequenceContext);
	}

	@Override
	public boolean matchCommand(String command) {
		return command.startsWith(sequenceName);
	}

	@Override
	public void handleCommand(String cmd) {
		Log.i("acaran", "[Sequence]"+sequenceName);

		cameraProgress.increaseProgress();
		// The last character of the command picks the color, but matchCommand only checks the
		// CAMERA_AE_BOOST_ prefix.
		ColorIndex color = ColorIndex.fromChar(cmd.charAt(cmd.length()-1));
		Log.d("acaran", color.name()+" : "+cmd);

		if(captureDevice instanceof CaptureDeviceS9) {
			// Each run divides whatever exposure is current at that moment, then snaps the result
			// to the nearest exposure the standard API supports.
			cameraState.setExposure(CameraActivity.findNearestExposure(cameraState.getExposure() / captureDevice.getAEBoostDivisor(), captureDevice.getExposureForStandardAPI()));
		}else if(captureDevice.shouldFixExposure()) {
			cameraState.setExposure(captureDevice.getFixedExposure(color));
		}else{
			cameraProgress.updateProgress("AE");

			//Prevent to save jpg, raw while AE
			cameraAction.imageOutputStream = null;
			cameraAction.rawImageOutputStream = null;

			captureDevice.setAETargetGray(color);
			cameraAction.doAE();
			cameraState.waitForCapture();
			// The default target is restored only after the capture wait, so the color-specific
			// target applies to this AE run only.
			captureDevice.setAETargetDefault();
		}

		if(BurstImage.doesCalculateDuringCapture()){
			int warpingFailed = chessboardCropAndWarp.getWarpingPoints(color.getValue());
			sequenceContext.chessBoardFailCount += warpingFailed;
			// Once the accumulated failures reach the retry limit, a failing color borrows the
			// warping points and AF result of the previous color. The counter and the failure are
			// cleared, so checkChessBoardResult sees a success.
			if(sequenceContext.chessBoardFailCount >= sequenceContext.chessboardTry) {
				if(warpingFailed!=0) {
					ColorIndex prevColor = color.getPrev();
					Log.e("acaran", "Chessboard " + color.name() + " failed use " + prevColor.name() + " chessboard");
					chessboardCropAndWarp.copyWaripingInfo(prevColor.getValue(), color.getValue());
					sequenceContext.chessBoardFailCount = 0;
					warpingFailed = 0;
					cameraState.setLastAFResult(sequenceContext.colorAf[prevColor.getValue()]);
				}
			}
			// checkChessBoardResult receives the failure flag, which may have been cleared above,
			// and returns an amount that is added to sequenceIndex.
			sequenceContext.sequenceIndex += sequenceContext.checkChessBoardResult(warpingFailed, sequenceContext.sequenceIndex);
		}

		Log.e("acaran", "AE_BOOST For "+color.name()+" "+cameraState.getExposure());
		sequenceContext.exposureBoostColor[color.getValue()] = cameraState.getExposure();

		if (cameraState.isLongExposure()){
			cameraAction.stopRepeating();
		}else{
			cameraState.waitForCapture();
			cameraAction.refreshPreview();
		}
	}

}

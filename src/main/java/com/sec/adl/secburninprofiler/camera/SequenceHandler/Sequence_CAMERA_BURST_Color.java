/*
 * Takes one burst for a CAMERA_BURST_<color> command, using either pseudo long-exposure capture or
 * a normal burst, and blocks until cameraState reports the burst complete. When results are
 * computed during capture, it starts a per-color processing thread after triggering the capture
 * and tells that thread when the capture is done.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.camera.CameraAction;
import com.sec.adl.secburninprofiler.common.ColorIndex;
import com.sec.secdemuraprofiler.camera.BurstImage;

public class Sequence_CAMERA_BURST_Color extends SequenceHandler {
	public final String sequenceName = "CAMERA_BURST_Color";

	public Sequence_CAMERA_BURST_Color(SequenceContext sequenceContext) {
		super(sequenceContext);
	}

	@Override
	public boolean matchCommand(String command) {
		return command.startsWith("CAMERA_BURST_");
	}

	@Override
	public void handleCommand(String cmd) {
		Log.i("acaran", "[Sequence]"+sequenceName);

		ColorIndex color = ColorIndex.fromChar(cmd.charAt(cmd.length()-1));
		Log.d("acaran", color.name()+" : "+cmd);
		int burst_index = 0;
		// White shares the burst size of index 1. Every other color indexes directly.
		if (color == ColorIndex.W)
			burst_index = 1;
		else
			burst_index = color.getValue();

		int burstSize = captureDevice.getBurstSize(burst_index);
		// The size is stored statically in CameraAction, so later steps that call
		// CameraAction.getBurstSize(), such as DNG cleanup, see the last color's size.
		CameraAction.setBurstSize(burstSize);
		cameraAction.setBurstCurrentColor(color.name());

		if (cameraState.isLongExposure() && !captureDevice.isAvailableLongExposure()){
			cameraAction.pseudoLongExposureBurstCapture();
		}else {
			cameraAction.takeBurstPicture();
		}

		if(BurstImage.doesCalculateDuringCapture()) {
			burstImage.startBurstImageThread(color.getValue(), path, chessboardCropAndWarp);
		}
		while (!cameraState.getBurstCaptureCompleted());

		if(BurstImage.doesCalculateDuringCapture()) {
			// The per-color thread is told of completion only after the wait loop above sees the
			// burst finished.
			burstImage.setCaptureCompleted(color.getValue());
		}
	}

}

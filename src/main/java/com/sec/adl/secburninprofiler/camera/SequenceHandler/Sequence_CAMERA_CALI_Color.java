/*
 * For a CAMERA_CALI_<color> command, saves the last AF result under that color, then takes one
 * calibration picture into cali_<color>.jpg and cali_<color>.dng under path and waits for it. The
 * AE boost step reads this stored AF result when it borrows the previous color's chessboard.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.common.ColorIndex;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Sequence_CAMERA_CALI_Color extends  SequenceHandler{
	public final String sequenceName = "CAMERA_CALI_Color";

	public Sequence_CAMERA_CALI_Color(SequenceContext sequenceContext) {
		super(sequenceContext);
	}

	@Override
	public boolean matchCommand(String command) {
		return command.startsWith("CAMERA_CALI_");
	}

	@Override
	public void handleCommand(String cmd) {
		Log.i("acaran", "[Sequence]"+sequenceName);

		ColorIndex color = ColorIndex.fromChar(cmd.charAt(cmd.length()-1));
		Log.d("acaran", color.name()+" : "+cmd);
		// Read before this step's capture, so it holds the result of whatever focus ran earlier.
		sequenceContext.colorAf[color.getValue()] = cameraState.getLastAFResult();

		cameraProgress.increaseProgress();
		cameraProgress.updateProgress("Calibration("+color.name()+")");

		// The streams are set before takePicture so the shot goes to cali_<color>.jpg and
		// cali_<color>.dng. If a file cannot be opened, the run stops before the capture.
		try {
			cameraAction.imageOutputStream = new FileOutputStream(path + "cali_" + color.name() + ".jpg");
			cameraAction.rawImageOutputStream = new FileOutputStream(path + "cali_" + color.name() + ".dng");
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		}
		cameraAction.takePicture();
		cameraState.waitForCapture();
	}
}

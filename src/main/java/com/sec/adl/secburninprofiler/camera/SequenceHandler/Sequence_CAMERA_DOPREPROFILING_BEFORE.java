/*
 * Runs the native quick pre-measurement for CAMERA_DOPREPROFILING_BEFORE and reacts to its return
 * value and six-value result array. A negative return reports ERROR_OOCR, stops the sensor
 * listener and sequence thread, and shows an error dialog. Values over the thresholds show a
 * warning dialog instead. Every path ends by waiting on cameraState.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.main.MainActivity;

public class Sequence_CAMERA_DOPREPROFILING_BEFORE extends SequenceHandler {
	public final String sequenceName = "CAMERA_DOPREPROFILING_BEFORE";

	public Sequence_CAMERA_DOPREPROFILING_BEFORE(SequenceContext sequenceContext) {
		super(sequenceContext);
	}

	@Override
	public boolean matchCommand(String command) {
		return command.compareTo(sequenceName) == 0;
	}

	@Override
	public void handleCommand(String command) {
		Log.i("acaran", "[Sequence]"+sequenceName);

		int[] screenResolution = burninDevice.getScreenResolution();
		int[] checkerSize = burninDevice.getCheckerSize();
		// doMeasuringBefore fills this array. All six values are logged, and indices 3 to 5 are
		// checked against thresholds.
		float[] JNDResult = new float[6];
		float screenWidthInMM = burninDevice.getScreenWidthInMM();

		if (burninDevice.getHanjiMode())
			screenWidthInMM *= 1.5f;

		int quickMeasureResult = MainActivity.doMeasuringBefore(context.getResources().getAssets(), burninDevice.getModelName(),
				screenResolution[0], screenResolution[1], checkerSize[0], checkerSize[1], path, screenWidthInMM, JNDResult, chessboardCropAndWarp);

		Log.d("acaran", "Quick Measure Result : "+JNDResult[0]+" / "+JNDResult[1]+"/"+JNDResult[2]+"/"
				+JNDResult[3]+"/"+JNDResult[4]+"/"+JNDResult[5]);

		if(quickMeasureResult<0) {
			Log.d("acaran", "QuickMeasureResult < 0");
			sensorManager.unregisterListener(sequenceErrorHandler.getSensorListener());
			cameraProgress.updateProgress(context.getString(R.string.IDS_BURNIN_PROGRESS_ERROR1));
			networkSender.SendAndWait("ERROR_OOCR");
			sequenceErrorHandler.thread_interrupt();
			sequenceErrorHandler.popupDialog_cameraDoProfilingBefore_resultError();
		}else if(JNDResult[3] > cameraState.preMeasureThreshold || JNDResult[4]+JNDResult[5] > cameraState.preMeasureHorizontalThreshold){
			// In engineering or Hanji mode an over-threshold result is ignored and the run goes
			// on.
			if(cameraState.getEngMode() || burninDevice.getHanjiMode()) {
			}else{
				Log.d("acaran", "Pre Measuring Result : "+JNDResult[3]+" / "+cameraState.preMeasureThreshold);
				cameraState.setWaited(true);
				sensorManager.unregisterListener(sequenceErrorHandler.getSensorListener());
				cameraProgress.updateProgress(context.getString(R.string.IDS_BURNIN_PROGRESS_WARN1));
				sequenceErrorHandler.popupDialog_cameraDoProfilingBefore_resultOver(JNDResult);
			}
		}
		cameraState.waitForCapture();
	}

}

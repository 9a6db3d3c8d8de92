/*
 * Finishes profiling for CAMERA_DOPROFILING. It shows gray 0 on the peer, waits for per-color
 * threads, and averages the bursts into one cropped and warped image. It then builds compensation
 * data, either through native doProfiling for legacy algorithms, or by capturing a gray-0 frame,
 * subtracting it and running MdnieBuilder. Afterwards the preview images and any poc.vec,
 * mdnie_block and apply_count are sent through networkSender. No send failure returns early from
 * this method.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.camera.CameraAction;
import com.sec.adl.secburninprofiler.common.CustomFileManager;
import com.sec.adl.secburninprofiler.device.BurninDevice;
import com.sec.adl.secburninprofiler.device.MdnieBuilder;
import com.sec.adl.secburninprofiler.main.MainActivity;
import com.sec.secdemuraprofiler.camera.BurstImage;
import com.sec.secdemuraprofiler.profiling.ImageData;
import com.sec.secdemuraprofiler.profiling.ImageProcessing;

import java.io.File;
import java.io.IOException;

public class Sequence_CAMERA_DOPROFILING extends SequenceHandler {
	public final String sequenceName = "CAMERA_DOPROFILING";

	public Sequence_CAMERA_DOPROFILING(SequenceContext sequenceContext) {
		super(sequenceContext);
	}

	@Override
	public boolean matchCommand(String command) {
		return command.compareTo(sequenceName) == 0;
	}

	@Override
	public void handleCommand(String command) {
		Log.i("acaran", "[Sequence]"+sequenceName);
		if (cameraState.getEngMode()) {
			try {
				// Only engineering mode writes burninDeviceInfo.dat. An I/O failure there is
				// printed and profiling continues.
				burninDevice.createBurninDeviceInfoFile(path + "burninDeviceInfo.dat");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		networkSender.SendAndWait("GRAY_0");

		// When burn-in simulation is active, the simulation helper replays the same GRAY_0 command
		// the peer just received.
		if(sequenceContext.isBurninSimulation) {
			Sequence_BurninSimulation burninSimulation = new Sequence_BurninSimulation(sequenceContext);
			burninSimulation.handleCommand("GRAY_0");
		}

		if(BurstImage.doesCalculateDuringCapture()) {
			cameraProgress.updateProgress(context.getString(R.string.IDS_BURNIN_PROGRESS_MEASURING));
			try {
				// Waits for every per-color thread started by the burst steps before the burst
				// images are averaged.
				burstImage.joinAllThread();
			} catch (InterruptedException e) {
				// The run was stopped: the per-color results are incomplete, so nothing is averaged.
				e.printStackTrace();
				return;
			}
		}

		int[] screenResolution = burninDevice.getScreenResolution();
		int[] checkerSize = burninDevice.getCheckerSize();
		cameraProgress.listenNativeProgress();
		burstImage.averaging();
		ImageData averaging = burstImage.getCropAndWapredAveragingImageData(chessboardCropAndWarp);
		averaging.saveFile(path + "[debug]average.dat");
		// The PNG is scaled so the image maximum maps to 255; for example, a maximum of 1020 gives
		// a factor of 0.25.
		averaging.mul(255.0f / averaging.getColorMax()).imWrite(path + "[debug]average.png");
		averaging.imWriteHistogram(path + "[debug][hist]average.png");

		// Stale poc.vec and mdnie_block files are removed first, so the existence checks further
		// down only find files produced by this run.
		File pocFile = new File(path + "poc.vec");
		if (pocFile.exists()) pocFile.delete();

		File block = new File(path + "mdnie_block");
		if (block.exists()) block.delete();

		// Algorithms numbered below COMP_ALGORITHM5 take the native path unless mNoLegacy is set.
		// A negative return from doProfiling counts as failure.
		if (burninDevice.getCompensationAlgorithm() < BurninDevice.COMP_ALGORITHM5 && !burninDevice.mNoLegacy) {
			Log.e("acaran", "legacy burnin profiling");
			if (MainActivity.doProfiling(context.getResources().getAssets(), burninDevice.getModelName(),
					screenResolution[0], screenResolution[1], checkerSize[0], checkerSize[1], path,
					CameraAction.DEFAULT_BURST_SIZE, cameraState.getEngMode(), burninDevice.getCompensationAlgorithm(),
					averaging, chessboardCropAndWarp) < 0) {
				networkSender.SendAndWait("ERROR_OOCR");
				cameraProgress.updateProgress(context.getString(R.string.IDS_BURNIN_PROGRESS_ERROR1));
				sensorManager.unregisterListener(sequenceErrorHandler.getSensorListener());
				Log.e("acaran", "MainActivity.doProfiling() FAILED");
				Log.e("acaran", "MainActivity.doProfiling() B4 interrupt() call");
				sequenceErrorHandler.thread_interrupt();
				Log.e("acaran", "MainActivity.doProfiling() A8 interrupt() call");
				sequenceErrorHandler.popupDialog_cameraDoProfiling_calibrationError();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.e("acaran", "MainActivity.doProfiling() A8 interrupt() & SLEEP call");
			}
		} else {
			Log.e("acaran", "capture zero gray");
			ImageData zero;
			// Without native long exposure, the zero frame is captured at the pseudo long-exposure
			// unit exposure. The original exposure is restored right after, so later captures are
			// unaffected.
			if (cameraState.isLongExposure()&&!captureDevice.isAvailableLongExposure()){
				long unit_exposure = cameraAction.getPseudoLongUnitExposure();
				long originExposure = cameraState.getExposure();
				cameraState.setExposure(unit_exposure);
				zero = cameraAction.captureImage(true);
				cameraState.setExposure(originExposure);
			}else{
				zero = cameraAction.captureImage(true);
			}
			zero.saveFile(path + "[debug]zero_raw.dat");
			Log.e("acaran", "zero gray warp");
			// The zero frame is warped with the same chessboard data as the average, so the two
			// line up for subtraction.
			zero = new ImageProcessing(zero).warping(chessboardCropAndWarp, true, 1).getImage();
			zero.imWriteHistogram(path + "[debug][hist]zero.png");

			ImageData white = averaging;
			Log.e("acaran", "try minus zero gray");
			// white keeps the unsubtracted average. When the sizes differ, no subtraction happens
			// and MdnieBuilder receives the same image as both averaging and white.
			if (zero.getWidth() == averaging.getWidth() && zero.getHeight() == averaging.getHeight()) {
				averaging = averaging.minus(zero);
				// The difference is clipped with a limit of 65535, the largest 16-bit value.
				averaging = new ImageProcessing(averaging).clipping(65535.0f).getImage();
				Log.e("acaran", "success minus zero gray");
				averaging.saveFile(path + "[debug]average_minus_zero.dat");
			} else {
				//TODO : Zero gray image size is not equal so do not minus
			}
			Log.e("acaran", "MdnieBuilder.build");
			MdnieBuilder builder = new MdnieBuilder(zero, averaging, white, path, burninDevice.getHanjiMode());

			if (cameraState.getEngMode()) {
				builder.setDebugMode(true);
			}
			builder.build(sequenceContext);

			// For the test-process algorithm the peer returns to gray 0 and the activity finishes
			// as cancelled, yet this method still goes on to the cleanup and sends below.
			if (burninDevice.getCompensationAlgorithm() == BurninDevice.COMP_ALGORITHM_test_process) {
				networkSender.SendAndWait("GRAY_0");
				((Activity) context).setResult(Activity.RESULT_CANCELED, new Intent());
				((Activity) context).finish();
			}
		}

		if(!cameraState.getEngMode()) {
			Log.e("acaran", "mCustomFileManager.deleteDNG()");
			CustomFileManager mCustomFileManager = new CustomFileManager();
			// Outside engineering mode the DNG files are deleted, using the burst size last set by
			// the burst step.
			mCustomFileManager.deleteDNG(path, CameraAction.getBurstSize());
		}

		cameraProgress.increaseProgress();
		cameraProgress.updateProgress(context.getString(R.string.IDS_BURNIN_PROGRESS_SENDINGCOMPENSATIONDATA));

		// Preview_W.png is always sent. Preview_W_Low.png, poc.vec and mdnie_block are sent only
		// if they exist.
		if (!networkSender.fileSend(path + "Preview_W.png")) {
			Log.d("acaran", "MainActivity.fileSend(Preview_W.png)");
			sensorManager.unregisterListener(sequenceErrorHandler.getSensorListener());
			Log.e("acaran", "AutoCaptureThread.java : Preview_W.png");
			sequenceErrorHandler.thread_interrupt();
			sequenceErrorHandler.popupDialog_connectionError();
		}

		File file_Preview_W_Low = new File(path + "Preview_W_Low.png");
		if(file_Preview_W_Low.exists()) {
			if (!networkSender.fileSend(path + "Preview_W_Low.png")) {
				Log.d("acaran", "MainActivity.fileSend(Preview_W_Low.png)");
				sensorManager.unregisterListener(sequenceErrorHandler.getSensorListener());
				Log.e("acaran", "AutoCaptureThread.java : Preview_W_Low.png");
				sequenceErrorHandler.thread_interrupt();
				sequenceErrorHandler.popupDialog_connectionError();
			}
		}

		if (burninDevice.getHanjiMode()) {
			// In Hanji mode a missing poc.vec is only logged, and the send below is skipped.
			File hanjipocFile = new File(path + "poc.vec");
			if (!hanjipocFile.exists())
				Log.e("acaran", "AutoCaptureThread hanjimode poc.vec is not exist!");
		}

		File pvtfile = new File( path + "poc.vec");
		if (pvtfile.exists()) {
			Log.d("acaran", "MainActivity.fileSend(poc.vec)");
			if (!networkSender.fileSend(path + "poc.vec")) {
				sensorManager.unregisterListener(sequenceErrorHandler.getSensorListener());
				Log.e("acaran", "AutoCaptureThread.java : poc.vec");
				sequenceErrorHandler.thread_interrupt();
				sequenceErrorHandler.popupDialog_connectionError();
			}
		}

		File block_file = new File( path + "mdnie_block");
		if (block_file.exists()) {
			Log.d("acaran", "MainActivity.fileSend(mdnie_block)");
			if (!networkSender.fileSend(path + "mdnie_block")) {
				sensorManager.unregisterListener(sequenceErrorHandler.getSensorListener());
				Log.e("acaran", "AutoCaptureThread.java : mdnie_block");
				sequenceErrorHandler.thread_interrupt();
				sequenceErrorHandler.popupDialog_connectionError();
			} else {
				// apply_count is sent only after mdnie_block was sent successfully.
				File apply_count_file = new File( path + "apply_count");
				if (apply_count_file.exists()) {
					Log.d("acaran", "MainActivity.fileSend(apply_count)");
					if(!networkSender.fileSend(path + "apply_count")) {
						sensorManager.unregisterListener(sequenceErrorHandler.getSensorListener());
						Log.e("acaran", "AutoCaptureThread.java : apply_count");
						sequenceErrorHandler.thread_interrupt();
						sequenceErrorHandler.popupDialog_connectionError();
					}
				}
			}
		}
		if(sequenceContext.isBurninSimulation) {
			Sequence_BurninSimulation burninSimulation = new Sequence_BurninSimulation(sequenceContext);
			burninSimulation.backupPreviewImages();
		}
		// The flag is set whether or not any send failed.
		MainActivity.POCVectorSendFlag = true;
	}

}

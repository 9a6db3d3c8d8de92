/*
 * Holds the state that every step of a capture sequence shares, and the collaborators those steps
 * need, which subclasses supply through the abstract getters. createTotalSequence assembles the
 * ordered list of step names from string-array resources according to the burn-in device's
 * settings and stores it in captureSequence. checkChessBoardResult must only run after that,
 * because its retry path searches that array. Handlers read and write the public fields directly:
 * chessBoardExposureAdd is lowered here on a chessboard failure and applied by the CAMERA_AE step,
 * while gray and keycode steer the simulated burn-in image.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Environment;
import android.util.Log;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.camera.CameraAction;
import com.sec.adl.secburninprofiler.camera.CameraProgress;
import com.sec.adl.secburninprofiler.camera.CameraState;
import com.sec.adl.secburninprofiler.device.BurninDevice;
import com.sec.adl.secburninprofiler.device.CaptureDevice;
import com.sec.adl.secburninprofiler.network.NetworkSender;
import com.sec.secdemuraprofiler.camera.BurstImage;
import com.sec.secdemuraprofiler.profiling.ChessboardCropAndWarp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SequenceContext {
    /**
     * Threshold for checkChessBoardResult: while chessBoardFailCount is below 3, a failed
     * chessboard rolls back to auto exposure; otherwise the error handler is called.
     */
    public final int chessboardTry = 3;
    public int chessBoardFailCount = 0;
    /**
     * Offset passed to captureDevice.setAETargetAdd by the CAMERA_AE step; it drops by 20 for each
     * retried chessboard failure and returns to 0 on success.
     */
    public int chessBoardExposureAdd = 0;
    /**
     * Ordered step names built by createTotalSequence; null until that method has run.
     */
    public String[] captureSequence;

    public float[] colorAf = new float[4];
    public long[] exposureBoostColor = new long[4];
    public int sequenceIndex = -1;
    public boolean captureLineByLine = false;
    public int colorTemp = 7200;
    public boolean isCreateReferenceLscEnabled = false;

    public boolean isBurninSimulation = false;
    public boolean isBurninLevelTest = false;
    /**
     * Base image for the burn-in simulation; Sequence_BurninSimulation copies the bundled asset
     * here when the file is absent.
     */
    public String simulationImagePath = Environment.getExternalStorageDirectory()+"/Burnin/test/burnin_sim.png";
    /**
     * Brightness for the simulated image; it is divided by 180 when scaling, so 180 leaves the
     * base image as it is.
     */
    public int gray = 0;
    public char keycode = ' ';  //default: white

    public abstract Context getContentContext();
    public abstract SequenceErrorHandler getSequenceErrorHandler();
    public abstract CameraProgress getCameraProgress();
    public abstract CameraAction getCameraAction();
    public abstract CameraState getCameraState();
    public abstract ChessboardCropAndWarp getChessboardCropAndWarp();
    public abstract String getPath();
    public abstract SensorManager getSensorManager();
    public abstract NetworkSender getNetworkSender();
    public abstract CaptureDevice getCaptureDevice();
    public abstract BurninDevice getBurninDevice();
    public abstract BurstImage getBurstImage();

    /**
     * Returns 0 to carry on, or a negative step offset when a failed chessboard should be retried
     * from the most recent CAMERA_AE step. A result of 0 means success and clears both the
     * exposure offset and the fail count. A failure with no earlier CAMERA_AE in captureSequence,
     * or one past the retry limit, also returns 0.
     */
    public int checkChessBoardResult(int result, int curIdx){
        if(result == 0){
            chessBoardExposureAdd = 0;
            chessBoardFailCount = 0;
        }else{
            if(chessBoardFailCount < chessboardTry) {
                //roll back
                Log.e("acaran", "chessBoard fail! retry auto exposure");
                chessBoardExposureAdd -= 20;
                getCameraProgress().setProgress(getCameraProgress().getProgress() - 3);
                // Scans backwards from the step before curIdx. Example: with curIdx 5 and
                // CAMERA_AE at index 3, the match comes at i = 2 and the method returns -3, which
                // points at index 2, one before CAMERA_AE.
                for(int i = 1; (curIdx - i) >= 0; i++){
                    if(captureSequence[curIdx - i].equals("CAMERA_AE")){
                        // step offset back to the last CAMERA_AE
                        return -i - 1;
                    }
                }
            }else{
                //ERROR
                getSequenceErrorHandler().chessBoardError();
            }
        }
        return 0;
    }

    /**
     * Rebuilds captureSequence from scratch on each call. Blocks are appended in this order, each
     * only when its condition holds: AFC check, pre-measure, line-by-line, then the algorithm
     * steps. The RB entries are the exception and are inserted at the front.
     */
    public void createTotalSequence(){
        BurninDevice burninDevice = getBurninDevice();
        CameraState cameraState = getCameraState();
        CameraProgress cameraProgress = getCameraProgress();
        Resources res = getContentContext().getResources();

        String[] sequenceAFCCheck = res.getStringArray(R.array.sequence_afc_check);
        String[] sequencePreMeasure = res.getStringArray(R.array.sequence_pre_measure);
        String[] sequenceAlgorithm3 = res.getStringArray(R.array.sequence_algorithm3);
        String[] sequenceAlgorithm4 = res.getStringArray(R.array.sequence_algorithm4);
        String[] sequenceAlgorithm5 = res.getStringArray(R.array.sequence_algorithm5);
        String[] sequenceAlgorithm5_white = res.getStringArray(R.array.sequence_algorithm5_white);
        String[] sequence_test = res.getStringArray(R.array.sequence_test);

        String[] sequencePreMeasure_hanji = res.getStringArray(R.array.sequence_pre_measure_hanji);
        String[] sequenceAlgorithm_hanji = res.getStringArray(R.array.sequence_algorithm_hanji);
        String[] sequenceAlgorithm_hanji_white = res.getStringArray(R.array.sequence_algorithm_hanji_white);

        String[] sequenceLineByLine = res.getStringArray(R.array.sequence_lineByline);
        String[] sequenceColorGain = res.getStringArray(R.array.sequence_colorGain);

        List<String> totalList = new ArrayList<>();

        /**
         *  If AFC is ON and DAL Setup Menu is not Hanji Mode
         *      => execute AFC Check Sequence
         */
        if (burninDevice.getAFCApplied().compareTo("YES") == 0 && !burninDevice.getHanjiMode()) {
            totalList.addAll(new ArrayList<>(Arrays.asList(sequenceAFCCheck)));
        }

        /**
         *  If Premeasure Setup Menu is not OFF
         *      => execute Premeasure Sequence
         *      => if RBMode executeable you should execute CAPTURE_START_FOR_RB
         */
        if (burninDevice.getPremeasureMode() == BurninDevice.PREMEASURE_MODE_BEFORE){
            if (burninDevice.getHanjiMode())
                totalList.addAll(new ArrayList<>(Arrays.asList(sequencePreMeasure_hanji)));
            else
                totalList.addAll(new ArrayList<>(Arrays.asList(sequencePreMeasure)));
            // Inserting at index 0 puts CAPTURE_START_FOR_RB ahead of every step added so far, the
            // AFC check steps included; WAITONLY then sits directly after it at index 1.
            if(cameraState.getRBMode()) {
                //can capture for RB
                totalList.add(0, "CAPTURE_START_FOR_RB");
                if (burninDevice.getOrgVecNeeded()) {
                    totalList.add(1, "WAITONLY");
                }
            }
        }

        if(cameraState.getEngMode() && captureLineByLine){
            totalList.addAll(new ArrayList<>(Arrays.asList(sequenceLineByLine)));
        }

        // An algorithm value that matches no case adds no algorithm steps. The two white-only
        // variants also shrink the progress maximum through updateMaxForWhiteOnly.
        switch (burninDevice.getCompensationAlgorithm()) {
            case BurninDevice.COMP_ALGORITHM_test_process:
                totalList.addAll(new ArrayList<>(Arrays.asList(sequence_test)));
                break;

            case BurninDevice.COMP_ALGORITHM3:
                totalList.addAll(new ArrayList<>(Arrays.asList(sequenceAlgorithm3)));
                break;
            case BurninDevice.COMP_ALGORITHM4:
                totalList.addAll(new ArrayList<>(Arrays.asList(sequenceAlgorithm4)));
                break;
            case BurninDevice.COMP_ALGORITHM5:
                totalList.addAll(new ArrayList<>(Arrays.asList(sequenceAlgorithm5)));
                break;
            case BurninDevice.COMP_ALGORITHM5_white:
                totalList.addAll(new ArrayList<>(Arrays.asList(sequenceAlgorithm5_white)));
                cameraProgress.updateMaxForWhiteOnly();
                break;

            case BurninDevice.COMP_ALGORITHM_hanji:
                totalList.addAll(new ArrayList<>(Arrays.asList(sequenceAlgorithm_hanji)));
                break;
            case BurninDevice.COMP_ALGORITHM_hanji_white:
                totalList.addAll(new ArrayList<>(Arrays.asList(sequenceAlgorithm_hanji_white)));
                cameraProgress.updateMaxForWhiteOnly();
                break;
        }

        // An empty list yields a zero-length array rather than null.
        captureSequence = totalList.toArray(new String[0]);
    }

}

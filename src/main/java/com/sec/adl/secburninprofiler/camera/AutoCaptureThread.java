/*
 * Runs one automated capture session on its own thread. It walks a list of text commands built by
 * a shared sequence context, hands each command to the first handler that claims it, and finishes
 * the hosting activity with the result folder when all commands are done. The outer class owns the
 * devices, camera helpers, output path and burst image, and the inner context passes these to
 * handlers through getters. An accelerometer listener and the handlers report failures through the
 * error handler, which posts dialogs on the UI thread, sets errorInterrupt and interrupts this
 * thread. The command loop checks that flag after each step and throws, so the cancel branch in
 * run() stops the burst threads and re-enables the auto button. A test mode repeats the whole
 * sequence over a range of burn-in levels and copies chosen outputs into a test folder.
 */
package com.sec.adl.secburninprofiler.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.params.LensShadingMap;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.SequenceContext;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.SequenceErrorHandler;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.SequenceHandler;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_AFC_OFF;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_AFC_ON;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_BurninSimulation;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_AE;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_AE_Boost;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_AE_Boost_Color;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_AF;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_BURST_Color;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_CALI_Color;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_COMPAREMODE;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_DOPREPROFILING_BEFORE;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_DOPROFILING;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_ME_G;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_ME_W_255_255;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_ME_W_80_255;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_MF_Default;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_PREPARE_PSEUDO_LONG_EXPOSURE;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_PROFILINGMODE;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_SINGLE_W;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_STILL;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_DEMURA_GLUT_REQUEST;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_DO_COMPARE;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_KEYCODE;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_LINE_CAPTURE;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_SET_COLOR_TEMP;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_SET_COLOR_TEMP_FILE;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_SendAndWait;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_WAITONLY;
import com.sec.adl.secburninprofiler.common.NotificationSound;
import com.sec.adl.secburninprofiler.device.BurninDevice;
import com.sec.adl.secburninprofiler.device.CaptureDevice;
import com.sec.adl.secburninprofiler.network.NetworkSender;
import com.sec.secdemuraprofiler.camera.BurstImage;
import com.sec.secdemuraprofiler.profiling.ChessboardCropAndWarp;
import com.sec.secdemuraprofiler.profiling.JndCalculator;
import com.sec.secdemuraprofiler.profiling.TestBitmap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Must be started with start() rather than run(), because thread_interrupt interrupts this Thread
 * object, which only stops the loop when this thread is the one running it. The context must be an
 * Activity, and a CameraActivity for the cancel branch, since both casts below are unchecked.
 */
public class AutoCaptureThread extends Thread {
    // SystemFlag
    public static boolean captureLineByLine = false; // on -> Line by Line Capture Mode, off -> Normal Mode
    /**
     * Static, so it is shared by every instance; run() copies it into each new sequence context,
     * and when set the simulation images are sent after the last command of a pass.
     */
    public static boolean burninSimul = false;
    /**
     * Selects the level sweep in run() instead of a single pass, and is also copied into the
     * context as isBurninLevelTest.
     */
    public static boolean testBurninLevel = false;

    /**
     * Set once at the start of run() and read by handlers through getPath(). Every pass of the
     * level sweep writes into this same folder, which is why selected outputs are copied under
     * level-specific names after each pass.
     */
    private String path;
    /**
     * Replaced with a fresh context at the start of each pass of runSequence.
     */
    SequenceContext sequenceContext;
    /**
     * Read when a pass starts and copied into the context, like the other static flags.
     */
    public static boolean isCreateReferenceLscEnabled = false;

    /**
     * Each getter reads the outer field when it is called, not when the context is built. That is
     * why handlers still see mBurstImage and chessboardCropAndWarp, which are assigned only after
     * createTotalSequence().
     */
    class AutoCaptureSequenceContext extends SequenceContext {
        @Override
        public Context getContentContext() {
            return mContext;
        }

        @Override
        public CameraProgress getCameraProgress() {
            return mCameraProgress;
        }

        @Override
        public CameraAction getCameraAction() {
            return mCameraAction;
        }

        @Override
        public CameraState getCameraState() {
            return mCameraState;
        }

        @Override
        public ChessboardCropAndWarp getChessboardCropAndWarp() {
            return chessboardCropAndWarp;
        }

        @Override
        public SequenceErrorHandler getSequenceErrorHandler() {
            return errorHandler;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public SensorManager getSensorManager() {
            return mSensorManager;
        }

        @Override
        public NetworkSender getNetworkSender() {
            return mNetworkSender;
        }

        @Override
        public CaptureDevice getCaptureDevice() {
            return mCaptureDevice;
        }

        @Override
        public BurninDevice getBurninDevice() {
            return mBurninDevice;
        }

        @Override
        public BurstImage getBurstImage() {
            return mBurstImage;
        }

    }

    /**
     * Shared by the handlers, through the context, and by the error handler, which sends
     * ERROR_OOCR and QUICKMEASURE_CANCEL messages on it directly.
     */
    private final NetworkSender mNetworkSender = new NetworkSender();
    private final Context mContext;
    private final SensorManager mSensorManager;
    /**
     * Registered at the fastest rate when run() starts, and registered again after the user
     * accepts the over-limit warning.
     */
    private final Sensor mAccelerometer;
    private final CameraAction mCameraAction;
    private final CameraProgress mCameraProgress;
    private final CameraState mCameraState = CameraState.getInstance();
    private final BurninDevice mBurninDevice = BurninDevice.getInstance();
    private final CaptureDevice mCaptureDevice = CaptureDevice.getInstance();
    /**
     * Null until the first pass of runSequence builds it. It is rebuilt on each pass, and both the
     * cancel branch and the shake dialog call stopFlagAllThread on it.
     */
    private BurstImage mBurstImage;

    /**
     * Public and static, rebuilt with path on each pass. The level sweep hands it to the JND
     * summary right after the pass.
     */
    public static ChessboardCropAndWarp chessboardCropAndWarp;

    public static LensShadingMap lscMap;

    /**
     * Only stores the collaborators and looks up the default accelerometer; nothing is registered
     * until run().
     */
    public AutoCaptureThread(Context context, SensorManager sensorManager, CameraAction cameraAction, CameraProgress cameraProgress){
        mContext = context;
        mSensorManager = sensorManager;
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mCameraAction = cameraAction;
        mCameraProgress = cameraProgress;
    }

    @Override
    public void run() {
        // Sets the progress maximum before any command reports progress.
        mCameraProgress.updateMax();
        // get date
        String currentDate;
        // Eight digits of year, month and day name a per-day folder. The PATH extra at the end
        // rebuilds the same string so that it matches path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        currentDate = dateFormat.format(date);

        // Registered before the first command so movement is caught from the first step. The done
        // branch and the cancel branch both unregister it.
        mSensorManager.registerListener(mSensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        // Gives external storage plus "/Burnin/<date>/<serial>/". The trailing slash lets file
        // names be appended directly, as the copy step does with path + fileName.first.
        path = Environment.getExternalStorageDirectory()+"/Burnin/"+currentDate+"/"+mBurninDevice.getSerialNumber()+"/";

        // One full pass: fresh context, command loop, then optional simulation upload. It is
        // called directly on this thread and never started as a thread of its own, so interrupts
        // aimed at this thread reach it.
        Runnable runSequence = () -> {
            sequenceContext = new AutoCaptureSequenceContext();
            sequenceContext.captureLineByLine = captureLineByLine;
            sequenceContext.isBurninSimulation = burninSimul;
            sequenceContext.isBurninLevelTest = testBurninLevel;
            sequenceContext.isCreateReferenceLscEnabled = isCreateReferenceLscEnabled;
            // The loop below walks captureSequence after this call; the four flags are already
            // copied when it runs.
            sequenceContext.createTotalSequence();

            // A new BurstImage per pass, writing under the same path.
            mBurstImage = new BurstImage(mCameraAction, mCameraProgress, path);
            chessboardCropAndWarp = new ChessboardCropAndWarp(path);

            if(mCameraState.getEngMode()){
                mBurstImage.setDebugMode();
            }

            // Order matters here. The stream picks the first handler whose matchCommand accepts
            // the text, so an earlier entry wins over a later one that would also match.
            List<SequenceHandler> sequenceHandlerList = Arrays.asList(
                    new Sequence_CAMERA_AF(sequenceContext),
                    new Sequence_CAMERA_MF_Default(sequenceContext),
                    new Sequence_CAMERA_AE(sequenceContext),
                    new Sequence_CAMERA_AE_Boost(sequenceContext),
                    new Sequence_CAMERA_AE_Boost_Color(sequenceContext),
                    new Sequence_CAMERA_ME_G(sequenceContext),
                    new Sequence_CAMERA_ME_W_80_255(sequenceContext),
                    new Sequence_CAMERA_ME_W_255_255(sequenceContext),
                    new Sequence_CAMERA_CALI_Color(sequenceContext),
                    new Sequence_CAMERA_BURST_Color(sequenceContext),
                    new Sequence_CAMERA_SINGLE_W(sequenceContext),
                    new Sequence_CAMERA_DOPREPROFILING_BEFORE(sequenceContext),
                    new Sequence_CAMERA_DOPROFILING(sequenceContext),
                    new Sequence_CAMERA_COMPAREMODE(sequenceContext),
                    new Sequence_CAMERA_PROFILINGMODE(sequenceContext),
                    new Sequence_CAMERA_STILL(sequenceContext),
                    new Sequence_WAITONLY(sequenceContext),
                    new Sequence_LINE_CAPTURE(sequenceContext),
                    new Sequence_AFC_OFF(sequenceContext),
                    new Sequence_AFC_ON(sequenceContext),
                    new Sequence_KEYCODE(sequenceContext),
                    new Sequence_SET_COLOR_TEMP(sequenceContext),
                    new Sequence_SET_COLOR_TEMP_FILE(sequenceContext),
                    new Sequence_DO_COMPARE(sequenceContext),
                    new Sequence_DEMURA_GLUT_REQUEST(sequenceContext),
                    new Sequence_CAMERA_PREPARE_PSEUDO_LONG_EXPOSURE(sequenceContext)

            );

            // Fallback for every command that no listed handler claims.
            SequenceHandler sendAndWaitSequence = new Sequence_SendAndWait(sequenceContext);
            for(int i=0;i<sequenceContext.captureSequence.length;i++){
                String cmd = sequenceContext.captureSequence[i];
                Log.d("acaran", "[decoding]"+cmd);

                // The index is published before dispatch so a handler knows its own position.
                // Afterwards the loop adopts whatever index the handler left, and i++ steps past
                // it: at i=3, a handler that sets 5 makes command 6 run next.
                sequenceContext.sequenceIndex = i;

                // Handlers are tried in list order on each command; when none match, orElse
                // supplies sendAndWaitSequence.
                SequenceHandler sequenceHandler = sequenceHandlerList.stream()
                        .filter(handler -> handler.matchCommand(cmd))
                        .findFirst()
                        .orElse(sendAndWaitSequence);

                sequenceHandler.handleCommand(cmd);

                // a handler may move the sequence cursor
                i = sequenceContext.sequenceIndex;
                // Every command is followed by a 500 ms pause. An InterruptedException thrown here
                // also clears the thread's interrupt status, so after the catch only
                // errorInterrupt still records the stop request.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.d("acaran", "[Progress]"+mCameraProgress.getProgress());

                // Checked only after the current command and the pause finish. The throw ends the
                // run through the cancel cleanup in run(), so no later step, pass or done result
                // follows an error.
                if(errorInterrupt)
                    throw new IllegalStateException("Sequence stopped on an error");
            }

            // Reached only when the loop ran to its end without throwing.
            if(sequenceContext.isBurninSimulation){
                Sequence_BurninSimulation burninSimulator = new Sequence_BurninSimulation(sequenceContext);

                // The original previews are sent before the simulated burn-in image.
                burninSimulator.sendOriginPreviewImages();
                burninSimulator.sendBurninSimImage();
            }
        };

        // IllegalStateException from the loop and InterruptedException from the final pause both
        // lead to the cancel branch below. Other exceptions, such as the RuntimeException that
        // wraps a copy failure, are not caught there and end the thread without that cleanup.
        try {
            if(!testBurninLevel){
                runSequence.run();
            }else {
                // Levels 50, 55 and so on up to 150, which is 21 passes. A throw in any pass ends
                // the whole sweep.
                for (int burnin_value = 50; burnin_value < 155; burnin_value+=5) {
                    // The test bitmap for this level is written before the pass runs, so the pass
                    // captures it.
                    Bitmap bitmap = new TestBitmap().createBurninTestBitmap(burnin_value);
                    TestBitmap.writeTestFile(burnin_value+"", bitmap);

                    runSequence.run();

                    // store file
                    String testComparePath = Environment.getExternalStorageDirectory()+"/Burnin/" + "test/";

                    // Result Store
                    JndCalculator.createJndSummary(path, chessboardCropAndWarp, JndCalculator.AttachImageType.CROP_AND_JND);

                    // Each pair maps a file name in path to a name in the test folder. At level
                    // 60, "Summary.png" becomes "Summary_60.png", and "Preview_W_Low_origin.png"
                    // becomes "Preview_W_Low_origin60.png", with no underscore before the number.
                    Pair<String, String> mdniePair = new Pair<>("mdnie_block", "mdnie_block"+ "_" +burnin_value);
                    Pair<String, String> burninSimPair = new Pair<>("Preview_W_burninsim.png", "Preview_W_burninsim"+"_"+ burnin_value + ".png");
                    Pair<String, String> lowBurninSimPair = new Pair<>("Preview_W_Low_burninsim.png", "Preview_W_Low_burninsim"+ burnin_value + ".png");
                    Pair<String, String> originPair = new Pair<>("Preview_W_origin.png", "Preview_W"+"_"+ burnin_value + ".png");
                    Pair<String, String> lowOriginPair = new Pair<>("Preview_W_Low_origin.png", "Preview_W_Low_origin"+ burnin_value + ".png");
                    Pair<String, String> debugPair = new Pair<>("[debug]average002_gamma_max180.png", "[debug]average002_gamma_max180_"+burnin_value + ".png");
                    Pair<String, String> summaryPair = new Pair<>("Summary.png", "Summary_"+ burnin_value+".png");

                    List<Pair<String, String>> fileLists = Arrays.asList(mdniePair, burninSimPair, lowBurninSimPair, originPair, lowOriginPair, debugPair, summaryPair);
                    // Files and Path need API 26 (O); on older devices the sweep still runs, but
                    // nothing is copied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        for(Pair<String, String> fileName : fileLists){
                            try {
                                Path sourcePath = new File(path + fileName.first).toPath();
                                // REPLACE_EXISTING overwrites a copy left by an earlier sweep
                                // instead of failing on it.
                                Files.copy(sourcePath, new File(testComparePath + fileName.second).toPath(), StandardCopyOption.REPLACE_EXISTING);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            }

            // Success path: the listener is removed before the activity finishes.
            mSensorManager.unregisterListener(mSensorEventListener);
            // Progress is forced to the maximum, whatever the handlers reported.
            mCameraProgress.setProgress(mCameraProgress.getProgressBarMax());
            mCameraProgress.updateProgress(mContext.getString(R.string.IDS_BURNIN_PROGRESS_DONE));

            // An interrupt during this one-second pause still lands in the cancel branch, even
            // though progress already reads done.
            Thread.sleep(1000);

            Intent returnIntent = new Intent();
            // Holds the same folder as path, rebuilt from the date and serial number.
            returnIntent.putExtra("PATH", Environment.getExternalStorageDirectory() + "/" + "Burnin" + "/" + currentDate + "/" + mBurninDevice.getSerialNumber() + "/");

            ((Activity) mContext).setResult(Activity.RESULT_OK, returnIntent);
            ((Activity) mContext).finish();

        }catch (IllegalStateException | InterruptedException e){

            // 현 쓰레드를 종료할 수 업게 되었을 때 전체적으로 정리 필요
            try {
                // The burst worker threads are stopped first, before the shared state and the
                // progress are reset.
                mBurstImage.stopFlagAllThread();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            mCameraState.setBurstCaptureCompleted(true);
            mSensorManager.unregisterListener(mSensorEventListener);

            // Progress drops to zero with the canceled text. The activity is not finished on this
            // path, so the user stays on the camera screen.
            mCameraProgress.setProgress(0);
            mCameraProgress.updateProgress(mContext.getString(R.string.IDS_BURNIN_PROGRESS_CANCELED));
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CameraActivity activity = (CameraActivity) mContext;
                    // Posted to the UI thread because Android views may only be changed there.
                    activity.mButton_Auto.setEnabled(true);
                }
            });
        }
    }

    /**
     * Runs on the sensor callback thread, not the capture thread, and reaches the loop only
     * through the error handler.
     */
    SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // RB mode and Eng mode raise the limit to 100, which in practice turns shake detection
            // off for those modes.
            float SHAKE_HIGH_TH = 1.2f;
            if(mCameraState.getRBMode() || mCameraState.getEngMode()){
                SHAKE_HIGH_TH = 100.f;
            }

            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
                //가속도

                float axisX = event.values[0];
                float axisY = event.values[1];

                // Only the X and Y axes count. For example, x=1.0 and y=0.8 give sqrt(1.64)=1.28,
                // which is above 1.2, so the run stops. Because the readings include gravity,
                // tilting the device also raises X and Y.
                float force = (float) Math.sqrt((axisX*axisX)+(axisY*axisY));

                if(force > SHAKE_HIGH_TH){
                    Log.d("acaran","force:"+force);
                    // Unregistered at once, so later readings from the same movement raise no
                    // further dialogs.
                    mSensorManager.unregisterListener(mSensorEventListener);
                    // The capture thread is stopped before the dialog is queued, so no further
                    // commands start while the user reads it.
                    errorHandler.thread_interrupt();
                    errorHandler.popupDialog_shakingError();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    //from here, it is error handling


    private volatile boolean errorInterrupt = false;

    // Initialize Error Handler
    SequenceErrorHandler errorHandler = new SequenceErrorHandler(){
        @Override
        public SensorEventListener getSensorListener() {
            return mSensorEventListener;
        }

        // All of the work happens on the UI thread: the burst threads and the camera are stopped,
        // a sound plays, and a dialog that only its button can close is shown.
        @Override
        public void popupDialog_shakingError() {
            ((Activity) mContext).runOnUiThread(() -> {
                Log.d("acaran", "shake detect");
                try {
                    mBurstImage.stopFlagAllThread();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                mCameraAction.stopRepeating();
                mCameraAction.stopCapture();

                AlertDialog.Builder alert;
                NotificationSound notificationSound = new NotificationSound(mContext, RingtoneManager.TYPE_NOTIFICATION);
                notificationSound.start();
                alert = new AlertDialog.Builder(mContext);
                alert.setTitle(mContext.getString(R.string.IDS_BURNIN_ERROR));
                alert.setMessage(mContext.getString(R.string.IDS_BURNIN_ERROR_MSG3));
                alert.setCancelable(false);
                alert.setPositiveButton(mContext.getString(R.string.IDS_BURNIN_CONFIRM), (dialog, which) -> {
                    notificationSound.setRunningState(false);
                    Intent returnIntent = new Intent();
                    ((Activity) mContext).setResult(2, returnIntent);
                    ((Activity) mContext).finish();
                });
                // Skipped when the activity is already finishing, since its window may be going
                // away. In that case the sound started above is not stopped by this dialog.
                if (!((Activity) mContext).isFinishing()) {
                    alert.show();
                }

            });
        }

        @Override
        public void popupDialog_connectionError() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("acaran", "connection error NotificationSound");

                    //Ringtone
                    NotificationSound notificationSound = new NotificationSound(mContext, RingtoneManager.TYPE_NOTIFICATION);
                    notificationSound.start();
                    AlertDialog.Builder alert;

                    alert = new AlertDialog.Builder(mContext);
                    alert.setTitle(mContext.getString(R.string.IDS_BURNIN_ERROR));
                    alert.setMessage(mContext.getString(R.string.IDS_BURNIN_ERROR_MSG2));
                    // Cancelable only in Eng mode. Dismissing it without the button leaves the
                    // activity open with no result set.
                    alert.setCancelable(mCameraState.getEngMode());
                    alert.setPositiveButton(mContext.getString(R.string.IDS_BURNIN_CONFIRM), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notificationSound.setRunningState(false);
                            Intent returnIntent = new Intent();
                            // The caller reads the RESULT extra to tell this failure from
                            // ERROR_OOCR and QUICKMEASURE_CANCEL.
                            returnIntent.putExtra("RESULT",  "ERROR_CONNECTION");
                            ((Activity) mContext).setResult(Activity.RESULT_CANCELED, returnIntent);
                            ((Activity) mContext).finish();
                        }
                    });
                    if (!((Activity) mContext).isFinishing()){
                        alert.show();
                    }

                }
            });
        }

        // Shows the same message and returns the same RESULT as
        // popupDialog_cameraDoProfilingBefore_resultError below.
        @Override
        public void popupDialog_cameraDoProfiling_calibrationError() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("acaran", "ERROR_OOCR");
                    //Ringtone
                    NotificationSound notificationSound = new NotificationSound(mContext, RingtoneManager.TYPE_NOTIFICATION);
                    notificationSound.start();
                    AlertDialog.Builder alert;
                    alert = new AlertDialog.Builder(mContext);

                    alert.setTitle(mContext.getString(R.string.IDS_BURNIN_ERROR));
                    alert.setMessage(mContext.getString(R.string.IDS_BURNIN_PROGRESS_ERROR1));
                    // As with the connection dialog, only Eng mode lets it be dismissed without
                    // the button.
                    alert.setCancelable(mCameraState.getEngMode());
                    alert.setPositiveButton(mContext.getString(R.string.IDS_BURNIN_CONFIRM), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notificationSound.setRunningState(false);
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("RESULT",  "ERROR_OOCR");
                            ((Activity) mContext).setResult(Activity.RESULT_CANCELED, returnIntent);
                            ((Activity) mContext).finish();
                        }
                    });
                    if (!((Activity) mContext).isFinishing()){
                        alert.show();
                    }
                }
            });
        }

        @Override
        public void popupDialog_cameraDoProfilingBefore_resultError() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Ringtone
                    NotificationSound notificationSound = new NotificationSound(mContext, RingtoneManager.TYPE_NOTIFICATION);
                    notificationSound.start();
                    AlertDialog.Builder alert;
                    alert = new AlertDialog.Builder(mContext);
                    alert.setTitle(mContext.getString(R.string.IDS_BURNIN_ERROR));
                    alert.setMessage(mContext.getString(R.string.IDS_BURNIN_PROGRESS_ERROR1));
                    alert.setCancelable(mCameraState.getEngMode());
                    alert.setPositiveButton(mContext.getString(R.string.IDS_BURNIN_CONFIRM), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notificationSound.setRunningState(false);
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("RESULT",  "ERROR_OOCR");
                            ((Activity) mContext).setResult(Activity.RESULT_CANCELED, returnIntent);
                            ((Activity) mContext).finish();
                        }
                    });
                    if (!((Activity) mContext).isFinishing()){
                        alert.show();
                    }
                }
            });

        }

        // JNDResult must have at least six entries, because indices 3 to 5 are read. In Eng mode
        // the message shows index 3 truncated, so 12.9 is shown as 12.
        @Override
        public void popupDialog_cameraDoProfilingBefore_resultOver(float[] JNDResult) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Ringtone
                    NotificationSound notificationSound = new NotificationSound(mContext, RingtoneManager.TYPE_NOTIFICATION);
                    notificationSound.start();
                    AlertDialog.Builder alert;
                    alert = new AlertDialog.Builder(mContext);
                    alert.setTitle(mContext.getString(R.string.IDS_BURNIN_WARNING));
                    if(mCameraState.getEngMode())
                        alert.setMessage(mContext.getString(R.string.IDS_BURNIN_PROGRESS_WARN2) + (int)JNDResult[3] + "\r\n" + mContext.getString(R.string.IDS_BURNIN_PROGRESS_WARN1));
                    else
                        alert.setMessage(mContext.getString(R.string.IDS_BURNIN_PROGRESS_WARN1));
                    // Not cancelable, so the user must choose to continue or to cancel.
                    alert.setCancelable(false);
                    alert.setPositiveButton(mContext.getString(R.string.IDS_BURNIN_YES), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("acaran", "Select Positive");
                            notificationSound.setRunningState(false);
                            // Both buttons clear the waited state, the positive one here and the
                            // negative one after its send.
                            mCameraState.setWaited(false);
                            // Created inside the click handler on the UI thread, so the Handler
                            // posts to the main looper. The listener is registered again 500 ms
                            // later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSensorManager.registerListener(mSensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
                                }
                            }, 500);
                        }
                    });
                    alert.setNegativeButton(mContext.getString(R.string.IDS_BURNIN_NO), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("acaran", "Select Negative");
                            notificationSound.setRunningState(false);
                            // The send runs on a new thread, so the click handler returns at once
                            // while SendAndWait blocks.
                            Thread t = new Thread(){
                                @Override
                                public void run(){
                                    // Adding 0.5 before the int cast rounds non-negative values:
                                    // 12.6 becomes 13 and 12.4 becomes 12. For level values 12.6,
                                    // 3.2 and 7.5 the message is QUICKMEASURE_CANCEL_13_3_8.
                                    mNetworkSender.SendAndWait(String.format("QUICKMEASURE_CANCEL_%d_%d_%d", (int)(JNDResult[3]+0.5f), (int)(JNDResult[4]+0.5f), (int)(JNDResult[5]+0.5f)));
                                    // Only once the send returns is the activity finished, back
                                    // on the UI thread, which the send never holds.
                                    ((Activity) mContext).runOnUiThread(() -> {
                                        // The capture loop is stopped before the activity
                                        // finishes, so no further commands start.
                                        thread_interrupt();
                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra("RESULT",  "QUICKMEASURE_CANCEL");
                                        ((Activity) mContext).setResult(Activity.RESULT_CANCELED, returnIntent);
                                        mCameraState.setWaited(false);
                                        ((Activity) mContext).finish();
                                    });
                                }
                            };
                            t.start();
                        }
                    });
                    if (!((Activity) mContext).isFinishing()){
                        alert.show();
                    }
                }
            });

        }

        // Runs on the caller's thread and blocks in SendAndWait before the UI hears about the
        // error. The flag is set first, so the loop stops after its current command even while
        // this method is still busy.
        @Override
        public void chessBoardError() {
            errorInterrupt = true;
            mNetworkSender.SendAndWait("ERROR_OOCR");
            mCameraProgress.updateProgress(mContext.getString(R.string.IDS_BURNIN_PROGRESS_ERROR1));
            // Removed here so that no shake dialog can follow the calibration dialog.
            mSensorManager.unregisterListener(mSensorEventListener);
            Log.e("AutoCaptureThread", "chessBoardError");
            thread_interrupt();
            // Queued on the UI thread, so it shows after this method returns.
            errorHandler.popupDialog_cameraDoProfiling_calibrationError();
            // When this runs on the capture thread, the interrupt from thread_interrupt is still
            // pending, so this sleep throws at once and the catch clears it. The loop then stops
            // through errorInterrupt rather than through the interrupt.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void thread_interrupt() {
            // Interrupts this capture thread, not the caller. The command loop runs on this thread
            // because runSequence.run() is called directly. The flag stops the loop even when a
            // sleep swallows the interrupt.
            errorInterrupt = true;
            AutoCaptureThread.this.interrupt();
        }


    };
}

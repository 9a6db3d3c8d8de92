/*
 * Drives the camera capture-sequence logic through a hand-built SequenceContext. Its collaborators
 * come from singletons and from fields that the tests change between calls. setUp resets the
 * shared BurninDevice and CameraState singletons, which otherwise keep values from earlier tests,
 * and rebuilds the activity, progress and action objects. Each test then sets context fields or
 * singleton flags and checks one of these: the generated command list, the chessboard retry
 * arithmetic, command matching, file naming by still and colour-temperature steps, or thread
 * shutdown. Still steps block, so they run on their own thread and are released by clearing the
 * waited flag.
 */
package com.sec.adl.secburninprofiler.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.SequenceContext;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.SequenceErrorHandler;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_AFC_ON;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_AE;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_AE_Boost;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_AE_Boost_Color;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_CAMERA_STILL;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_KEYCODE;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_SET_COLOR_TEMP;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.Sequence_SET_COLOR_TEMP_FILE;
import com.sec.adl.secburninprofiler.common.CommonFunctions;
import com.sec.adl.secburninprofiler.device.BurninDevice;
import com.sec.adl.secburninprofiler.device.CaptureDevice;
import com.sec.adl.secburninprofiler.network.NetworkSender;
import com.sec.secdemuraprofiler.camera.BurstImage;
import com.sec.secdemuraprofiler.profiling.ChessboardCropAndWarp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class SequenceRulesTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final BurninDevice device = BurninDevice.getInstance();
    private final CameraState state = CameraState.getInstance();
    private Activity activity;
    private CameraProgress progress;
    private int chessBoardErrors;
    private CameraAction cameraAction;
    private String path;

    /**
     * The getters read the test's fields when they are called, not when the context is built, so a
     * later reassignment of path or progress is seen by the steps. errors is declared after this
     * field but is only read inside getSequenceErrorHandler, after both objects exist.
     */
    private final SequenceContext context = new SequenceContext() {
        @Override public Context getContentContext() { return activity; }
        @Override public SequenceErrorHandler getSequenceErrorHandler() { return errors; }
        @Override public CameraProgress getCameraProgress() { return progress; }
        @Override public CameraAction getCameraAction() { return cameraAction; }
        @Override public CameraState getCameraState() { return state; }
        // The chessboard, sensor, network and burst collaborators are null here, so a step that
        // dereferences one fails with a NullPointerException.
        @Override public ChessboardCropAndWarp getChessboardCropAndWarp() { return null; }
        @Override public String getPath() { return path; }
        @Override public SensorManager getSensorManager() { return null; }
        @Override public NetworkSender getNetworkSender() { return null; }
        @Override public CaptureDevice getCaptureDevice() { return CaptureDevice.getInstance(); }
        @Override public BurninDevice getBurninDevice() { return device; }
        @Override public BurstImage getBurstImage() { return null; }
    };

    private final SequenceErrorHandler errors = new SequenceErrorHandler() {
        @Override public void popupDialog_shakingError() {}
        @Override public void popupDialog_cameraDoProfilingBefore_resultError() {}
        @Override public void popupDialog_cameraDoProfilingBefore_resultOver(float[] af) {}
        @Override public void popupDialog_cameraDoProfiling_calibrationError() {}
        @Override public void popupDialog_connectionError() {}
        // Counts the calls so tests can check how often a chessboard failure gave up and reported.
        @Override public void chessBoardError() { chessBoardErrors++; }
        @Override public void thread_interrupt() {}
        @Override public SensorEventListener getSensorListener() { return null; }
    };

    @Before
    public void setUp() {
        path = folder.getRoot().getPath() + "/";
        Host.setCameraPhone("SM-S906N", "taro");
        activity = Robolectric.setupActivity(Activity.class);
        progress = new CameraProgress(activity, new ProgressBar(activity), new TextView(activity));
        cameraAction = new CameraAction(activity, null, null, null, null, null, null, null, null, progress);
        // setModelName also picks the compensation algorithm, so this undoes any algorithm a
        // previous test left on the singleton.
        device.setModelName("SM-S911N");
        device.setAFCApplied("NO");
        state.setEngMode(false);
        state.setRBMode(false);
    }

    private List<String> array(int id) {
        return Arrays.asList(activity.getResources().getStringArray(id));
    }

    /**
     * createTotalSequence rebuilds captureSequence and the progress maximum from the current
     * settings, so each call reflects the flags set just before it.
     */
    private List<String> sequence() {
        context.createTotalSequence();
        return Arrays.asList(context.captureSequence);
    }

    @Test
    public void totalSequenceJoinsThePartsTheSettingsAskFor() {
        List<String> normal = sequence();
        // With AFC off, the list starts with the pre-measure steps and, for the SM-S911N target,
        // includes the algorithm5 steps; its progress maximum is 85.
        assertEquals(array(R.array.sequence_pre_measure), normal.subList(0, array(R.array.sequence_pre_measure).size()));
        assertTrue(normal.containsAll(array(R.array.sequence_algorithm5)));
        assertFalse(normal.contains("LINE_CAPTURE"));
        assertEquals(85, progress.getProgressBarMax());

        device.setAFCApplied("YES");
        assertEquals(array(R.array.sequence_afc_check), sequence().subList(0, array(R.array.sequence_afc_check).size()));

        device.setAFCApplied("NO");
        state.setRBMode(true);
        // RB mode replaces the opening with CAPTURE_START_FOR_RB followed by WAITONLY.
        assertEquals(Arrays.asList("CAPTURE_START_FOR_RB", "WAITONLY"), sequence().subList(0, 2));
        state.setRBMode(false);

        // LINE_CAPTURE is added only when line-by-line capture and engineering mode are both on,
        // and both flags stay set for the algorithm checks below.
        context.captureLineByLine = true;
        assertFalse(sequence().contains("LINE_CAPTURE"));
        state.setEngMode(true);
        assertTrue(sequence().contains("LINE_CAPTURE"));

        device.setCompensationAlgorithm(BurninDevice.COMP_ALGORITHM_test_process);
        assertTrue(sequence().containsAll(array(R.array.sequence_test)));
        // The white-only algorithm adds CAMERA_BURST_W and lowers the maximum from 85 to 45.
        device.setCompensationAlgorithm(BurninDevice.COMP_ALGORITHM5_white);
        assertTrue(sequence().contains("CAMERA_BURST_W"));
        assertEquals(45, progress.getProgressBarMax());
    }

    @Test
    public void chessboardFailuresRollBackToTheLastAeThenStop() {
        // Indexes 0 and 2 hold CAMERA_AE, and the failure below is reported at index 4.
        context.captureSequence = new String[]{"CAMERA_AE", "CAMERA_CALI_R", "CAMERA_AE", "CAMERA_CALI_G", "CAMERA_AE_BOOST_G"};
        progress.setProgress(10);
        context.chessBoardFailCount = 1;
        // A first argument of 1 is a failed check and 0 a pass, as the resets below show. With one
        // earlier failure, the result -3 takes index 4 back to 1, just before the CAMERA_AE at 2.
        // Progress falls by the same 3, from 10 to 7, and the exposure offset becomes -20.
        assertEquals(-3, context.checkChessBoardResult(1, 4));
        assertEquals(-20, context.chessBoardExposureAdd);
        assertEquals(7, progress.getProgress());
        // A failure at index 0 has no step before it, so it yields no move.
        assertEquals(0, context.checkChessBoardResult(1, 0));

        context.chessBoardFailCount = 3;
        // At a fail count of 3, no rollback is returned and chessBoardError is called once.
        assertEquals(0, context.checkChessBoardResult(1, 4));
        assertEquals(1, chessBoardErrors);

        // A pass clears both the fail count and the exposure offset.
        assertEquals(0, context.checkChessBoardResult(0, 4));
        assertEquals(0, context.chessBoardFailCount);
        assertEquals(0, context.chessBoardExposureAdd);
    }

    @Test
    public void handlersTellPrefixFromExactCommands() {
        // CAMERA_AE and CAMERA_AE_BOOST match only exactly, and coloured boosts go to the Color
        // handler. CAMERA_STILL needs a suffix, while AFC_ON and KEYCODE match as prefixes.
        assertTrue(new Sequence_CAMERA_AE(context).matchCommand("CAMERA_AE"));
        assertFalse(new Sequence_CAMERA_AE(context).matchCommand("CAMERA_AE_BOOST_R"));
        assertTrue(new Sequence_CAMERA_AE_Boost(context).matchCommand("CAMERA_AE_BOOST"));
        assertFalse(new Sequence_CAMERA_AE_Boost(context).matchCommand("CAMERA_AE_BOOST_R"));
        assertTrue(new Sequence_CAMERA_AE_Boost_Color(context).matchCommand("CAMERA_AE_BOOST_R"));
        assertTrue(new Sequence_CAMERA_STILL(context).matchCommand("CAMERA_STILL_AFTER_80"));
        assertFalse(new Sequence_CAMERA_STILL(context).matchCommand("CAMERA_STILL"));
        assertTrue(new Sequence_AFC_ON(context).matchCommand("AFC_ON_3"));
        assertTrue(new Sequence_KEYCODE(context).matchCommand("KEYCODE_DPAD_RIGHT"));
    }

    @Test
    public void stillCommandsNameTheirFiles() throws InterruptedException {
        Sequence_CAMERA_STILL still = new Sequence_CAMERA_STILL(context);
        // Each pair holds a command and its expected file stem; the number moves into brackets
        // before the word, so CAMERA_STILL_after_80 writes [80]After.jpg and [80]After.dng.
        for (String[] command : new String[][]{{"CAMERA_STILL_after_80", "[80]After"}, {"CAMERA_STILL_AFC_255", "[255]AFC"},
                {"CAMERA_STILL_Dark_12", "[12]Dark"}}) {
            // handleCommand is expected to block on the waited flag, so it runs on its own thread.
            // The test clears the flag only after both files exist, then joins.
            Thread shot = new Thread(() -> still.handleCommand(command[0]));
            shot.start();
            File jpg = new File(folder.getRoot(), command[1] + ".jpg");
            assertTrue(Host.runUntil(() -> jpg.exists() && new File(folder.getRoot(), command[1] + ".dng").exists(), 5000));
            state.setWaited(false);
            shot.join();
        }
    }

    @Test
    public void stillThatCannotWriteItsFilesStopsTheRun() throws InterruptedException {
        // This folder is never created, so writing the still fails, and the handler is expected to
        // throw IllegalStateException out of handleCommand.
        path = folder.getRoot().getPath() + "/missing/";
        AtomicReference<RuntimeException> thrown = new AtomicReference<>();
        Thread shot = new Thread(() -> {
            try {
                new Sequence_CAMERA_STILL(context).handleCommand("CAMERA_STILL_BEFORE_255");
            } catch (RuntimeException e) {
                thrown.set(e);
            }
        });
        shot.start();
        // The wait is bounded at 5 s, and the flag is then cleared so that a handler still blocked
        // gets released.
        shot.join(5000);
        state.setWaited(false);
        assertTrue(thrown.get() instanceof IllegalStateException);
    }

    @Test
    public void colorTemperatureStepsSetTheGainsAndNameTheFile() throws Exception {
        context.colorTemp = 6500;
        // Sets the capture device's colour gains to colorTemperature(colorTemp).
        new Sequence_SET_COLOR_TEMP(context).handleCommand("SET_COLOR_TEMP");
        assertEquals(new CommonFunctions().colorTemperature(6500), CaptureDevice.getInstance().getColorCorrectionGains());
        assertTrue(new File(folder.getRoot(), "Comp_W.png").createNewFile());
        // Needs Comp_W.png to exist. It yields Comp_W[6500].png and lowers colorTemp by 100, from
        // 6500 to 6400, ready for the next pass.
        new Sequence_SET_COLOR_TEMP_FILE(context).handleCommand("SET_COLOR_TEMP_FILE");
        assertTrue(new File(folder.getRoot(), "Comp_W[6500].png").exists());
        assertEquals(6400, context.colorTemp);
    }

    @Test
    public void burstThreadsEndWhenToldToStopWhileWaitingForFrames() throws InterruptedException {
        BurstImage burst = new BurstImage(cameraAction, progress, path);
        // Starts burst threads that wait for frames, then raises their stop flag before any frame
        // arrives.
        burst.startBurstImageThread(0, path, null);
        burst.stopFlagAllThread();
        // joinAllThread runs on another thread so that a hang shows up as a thread still alive
        // after the 5 s join, rather than blocking the test.
        Thread join = new Thread(() -> {
            try {
                burst.joinAllThread();
            } catch (InterruptedException ignored) {
            }
        });
        join.start();
        join.join(5000);
        assertFalse(join.isAlive());
    }

    @Test
    public void longExposureStartsAtOneSecondAndProgressMaximaFollowTheBursts() {
        // The long-exposure threshold is inclusive at exactly 1,000,000,000, and 999,999,999 falls
        // short of it.
        state.setExposure(999_999_999L);
        assertFalse(state.isLongExposure());
        state.setExposure(1_000_000_000L);
        assertTrue(state.isLongExposure());

        Host.setCameraPhone("SM-G960F", "universal9810");
        CameraProgress s9 = new CameraProgress(activity, new ProgressBar(activity), new TextView(activity));
        // On the S9 camera phone the maximum is 12 per burst times 6 bursts plus 25, which is 97;
        // white-only keeps 2 bursts, giving 49.
        assertEquals(12 * 6 + 25, s9.getProgressBarMax());
        s9.updateMaxForWhiteOnly();
        assertEquals(12 * 2 + 25, s9.getProgressBarMax());
        // device still holds the SM-S911N target from setUp, so the resolution follows the target,
        // not the camera phone just switched to.
        assertArrayEquals(new int[]{1080, 2340}, device.getScreenResolution());
    }
}

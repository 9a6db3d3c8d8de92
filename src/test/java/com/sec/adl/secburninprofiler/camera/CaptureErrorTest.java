/*
 * Starts a measurement and then breaks it in one way per test: the phone shakes, the target stops
 * answering, the screen is off, the files cannot be written, or the burn-in is strong. Each test
 * waits for the error dialog, taps a button, and then checks the camera screen's result and the
 * main screen's follow-up dialog through assertTold. assertRunCanceled, inherited from
 * CaptureTestBase, then confirms that no further commands reach the target. startRun waits until
 * the target has logged KEY_51, so a shake arrives while the run is in progress.
 */
package com.sec.adl.secburninprofiler.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.SensorManager;
import android.os.Looper;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.network.NetworkNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import standin.Host;

/** What a run does when the phone shakes, the target is lost, the screen is not found or burns in too much. */
@RunWith(RobolectricTestRunner.class)
public class CaptureErrorTest extends CaptureTestBase {
    /**
     * Waits up to 90 s for a dialog with this message and then clicks the given button; if the
     * dialog never appears, the assertion fails before any click is attempted.
     */
    private void answer(Context context, int message, int button) {
        assertTrue(Host.runUntil(() -> dialogSays(context, message), 90000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /** The run ends with the result; the main screen tells the user. */
    private void assertTold(CameraActivity camera, int resultCode, String result, int message) {
        assertTrue(Host.runUntil(camera::isFinishing, 10000));
        assertEquals(resultCode, shadowOf(camera).getResultCode());
        assertEquals(result, shadowOf(camera).getResultIntent().getStringExtra("RESULT"));
        Host.returnResult(main, camera);
        // Checked once, without waiting, so the main screen must already show the dialog when
        // Host.returnResult returns.
        assertTrue(dialogSays(main, message));
    }

    private CameraActivity startRun() {
        CameraActivity camera = openCamera();
        camera.mButton_Auto.performClick();
        // Waits until the target has received KEY_51, so the run is already talking to the target
        // before a test breaks it.
        assertTrue(Host.runUntil(() -> target.commands.contains("KEY_51"), 30000));
        return camera;
    }

    @Test
    public void shakingStopsTheRun() {
        CameraActivity camera = startRun();
        shake(camera, 3f);
        answer(camera, R.string.IDS_BURNIN_ERROR_MSG3, DialogInterface.BUTTON_POSITIVE);
        // Result code 2 with no RESULT extra; the other errors use RESULT_CANCELED together with a
        // RESULT string.
        assertTold(camera, 2, null, R.string.IDS_BURNIN_ERROR_MSG3);
        assertRunCanceled(camera);
    }

    @Test
    public void runThatCannotWriteItsFilesIsCanceled() throws IOException {
        CameraActivity camera = openCamera();
        // Deletes the target folder before Auto is clicked; reverse order visits the deepest paths
        // first, so files are removed before their directories, which File.delete cannot remove
        // while they still hold files.
        try (Stream<Path> files = Files.walk(new File(NetworkNode.getInstance().targetFolder).toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        camera.mButton_Auto.performClick();
        assertRunCanceled(camera);
        SensorManager sensors = (SensorManager) camera.getSystemService(Context.SENSOR_SERVICE);
        // No sensor listener is left after the cancel, so later accelerometer events no longer
        // reach the camera screen.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void lostTargetStopsTheRun() {
        CameraActivity camera = openCamera();
        // Made before the click, so the run fails on its first exchange with the target.
        target.setAnswering(false);
        camera.mButton_Auto.performClick();
        answer(camera, R.string.IDS_BURNIN_ERROR_MSG2, DialogInterface.BUTTON_POSITIVE);
        assertTold(camera, Activity.RESULT_CANCELED, "ERROR_CONNECTION", R.string.IDS_BURNIN_ERROR_MSG2);
    }

    @Test
    public void screenNotFoundStopsTheRun() {
        CameraActivity camera = openCamera();
        target.setScreenOn(false);
        camera.mButton_Auto.performClick();
        answer(camera, R.string.IDS_BURNIN_PROGRESS_ERROR1, DialogInterface.BUTTON_POSITIVE);
        assertTold(camera, Activity.RESULT_CANCELED, "ERROR_OOCR", R.string.IDS_BURNIN_PROGRESS_ERROR1);
        // The error is also reported to the target as a command, not only shown on the camera
        // phone.
        assertTrue(target.commands.contains("ERROR_OOCR"));
        assertRunCanceled(camera);
    }

    @Test
    public void strongBurnInAsksTheUserNoCancels() {
        // A band at 100 is much darker than the default of 215, and it brings up the warning
        // dialog once the run has started.
        settings.setProperty("burnin", burnIn(100));
        CameraActivity camera = startRun();
        assertTrue(Host.runUntil(() -> dialogSays(camera, R.string.IDS_BURNIN_PROGRESS_WARN1), 90000));
        // The screen answers the tap at once, even while the target is slow to confirm.
        target.setAnswering(false);
        long tapped = System.nanoTime();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.nanoTime() - tapped < 2_000_000_000L);
        // Answering is turned back on, so the cancel command can reach the target and be checked
        // below.
        target.setAnswering(true);
        assertTold(camera, Activity.RESULT_CANCELED, "QUICKMEASURE_CANCEL", R.string.IDS_BURNIN_PROGRESS_WARN1);
        assertTrue(target.commands.contains("QUICKMEASURE_CANCEL_587_587_0"));
        assertRunCanceled(camera);
    }

    @Test
    public void strongBurnInAsksTheUserYesGoesOn() {
        settings.setProperty("burnin", burnIn(100));
        CameraActivity camera = startRun();
        answer(camera, R.string.IDS_BURNIN_PROGRESS_WARN1, DialogInterface.BUTTON_POSITIVE);
        // KEY_46 arriving shows that the run went on after Yes; the shake that follows proves the
        // run is still live and still watching the sensor.
        assertTrue(Host.runUntil(() -> target.commands.contains("KEY_46"), 30000));
        shake(camera, 3f);
        answer(camera, R.string.IDS_BURNIN_ERROR_MSG3, DialogInterface.BUTTON_POSITIVE);
    }
}

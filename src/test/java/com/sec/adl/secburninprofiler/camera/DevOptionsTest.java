/*
 * Drives the developer options on the main screen and checks their effect on the static flags and
 * singletons that the capture code reads. runWithOptions repeats openCamera's steps but opens the
 * options menu and taps the requested controls before the camera screen opens, so the run starts
 * with those options already set. One test checks the flags directly, one checks that a
 * line-by-line run stops when the target is lost, and one checks the extra files written by the
 * simulation and level options.
 */
package com.sec.adl.secburninprofiler.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.device.BurninDevice;
import com.sec.adl.secburninprofiler.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import standin.Host;
import standin.target.TargetPhone;

@RunWith(RobolectricTestRunner.class)
public class DevOptionsTest extends CaptureTestBase {
    /** Taps the given developer options, then starts a run on the camera screen. */
    private CameraActivity runWithOptions(int... options) {
        // The options have to be tapped on the main screen before Host.openCamera, which is why
        // openCamera from the base class cannot be used here.
        target = new TargetPhone(settings);
        main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.devOptions);
        for (int option : options) {
            main.findViewById(option).performClick();
        }
        CameraActivity camera = Host.openCamera(main);
        camera.mButton_Auto.performClick();
        return camera;
    }

    @Test
    public void optionsSetTheFlagsTheRunReads() {
        target = new TargetPhone(settings);
        main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.devOptions);
        assertEquals(View.VISIBLE, main.findViewById(R.id.dev_layout).getVisibility());
        // Opening the menu shows the developer layout and also turns engineering mode on in
        // CameraState.
        assertTrue(CameraState.getInstance().getEngMode());

        // Each click toggles a checkbox; line by line is clicked a second time, which turns it off
        // again.
        main.findViewById(R.id.lineBylineCheckBox).performClick();
        main.findViewById(R.id.createRefLsc).performClick();
        assertTrue(AutoCaptureThread.captureLineByLine && AutoCaptureThread.isCreateReferenceLscEnabled);
        main.findViewById(R.id.lineBylineCheckBox).performClick();

        main.findViewById(R.id.test_process).performClick();
        assertEquals(BurninDevice.COMP_ALGORITHM_test_process, BurninDevice.getInstance().getCompensationAlgorithm());
        main.findViewById(R.id.test_process).performClick();

        // The Hanji choice is refused: a dialog explains this, the burn-in radio button stays
        // checked and the Hanji mode flag stays false.
        main.findViewById(R.id.hanji_mode_button).performClick();
        assertEquals(main.getString(R.string.IDS_HANJI_NOT_SUPPORTED),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(((RadioButton) main.findViewById(R.id.burnin_mode_button)).isChecked());
        assertFalse(BurninDevice.getInstance().getHanjiMode());
    }

    @Test
    public void lineByLineStopsWhenTheTargetIsLost() {
        CameraActivity camera = runWithOptions(R.id.lineBylineCheckBox);
        // Waits up to 120 s for KEY_22, so the target is lost while the line-by-line run is in
        // progress.
        assertTrue(Host.runUntil(() -> target.commands.contains("KEY_22"), 120000));
        target.setAnswering(false);
        assertTrue(Host.runUntil(() -> dialogSays(camera, R.string.IDS_BURNIN_ERROR_MSG2), 60000));
        assertRunCanceled(camera);
    }

    @Test
    public void engModeSimulationAndLevelTestShapeTheNextRun() {
        CameraActivity camera = runWithOptions(R.id.burnin_simul, R.id.burnin_level);

        // Simulation and level outputs go under Burnin/test in external storage, each with the _50
        // suffix.
        File tests = new File(Environment.getExternalStorageDirectory(), "Burnin/test");
        assertTrue(Host.runUntil(() -> new File(tests, "Summary_50.png").exists(), 300000));
        for (String name : new String[]{"burnin_sim_50.png", "mdnie_block_50", "Preview_W_50.png", "Preview_W_burninsim_50.png"}) {
            assertTrue(name, new File(tests, name).exists());
        }
        // The run's own working folder, where the debug and capture files are checked.
        String path = ((com.sec.adl.secburninprofiler.network.NetworkNode) com.sec.adl.secburninprofiler.network.NetworkNode.getInstance()).targetFolder;
        for (String name : new String[]{"burninDeviceInfo.dat", "R0.dng", "R0.dng_captureInfo.txt", "[debug]average002_gamma_max180.png"}) {
            assertTrue(name, new File(path, name).exists());
        }
        assertTrue(new File(target.getStorage(), "sim_burnin_255.png").exists());
        assertTrue(new File(target.getStorage(), "Preview_W_burninsim.png").exists());

        // A much harder shake than the errors test uses; it still stops the run with the same
        // movement message.
        shake(camera, 90f);
        assertTrue(Host.runUntil(() -> dialogSays(camera, R.string.IDS_BURNIN_ERROR_MSG3), 30000));
    }
}

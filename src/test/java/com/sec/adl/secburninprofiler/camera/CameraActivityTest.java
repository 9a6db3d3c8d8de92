/*
 * Runs whole measurements on the camera screen under Robolectric with native graphics, building on
 * the phones and settings prepared in CaptureTestBase. The first test changes settings, then opens
 * the camera, runs an automatic measurement and checks the result intent and the files on both
 * phones. It then hands that result back to the main screen, whose next intent starts
 * CompareActivity, and reads the compare screen's numbers and layout. The second test presses the
 * focus and exposure buttons and reads what they leave in the CameraState singleton. Settings must
 * change before openCamera, because the target phone is built from them there.
 */
package com.sec.adl.secburninprofiler.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.databinding.ActivityCompareBinding;
import com.sec.adl.secburninprofiler.main.CompareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.Host;
import standin.camera.StandInCamera;

// native graphics measure the compare screen's text; one sandbox for both tests, as OpenCV loads once
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest extends CaptureTestBase {
    /**
     * Keeps only digits and dots from the label and parses the rest, so "JND 1.25" gives "1.25"
     * and then 1.25f; a label with no digits leaves an empty string, and Float.parseFloat then
     * throws NumberFormatException.
     */
    private static float jnd(TextView view) {
        return Float.parseFloat(view.getText().toString().replaceAll("[^0-9.]", ""));
    }

    /**
     * The screen qualifiers give a fixed 411 by 891 dp window, so the scroll and visible-area
     * checks at the end measure a known layout.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void measureCompensateAndCompare() {
        // Set before openCamera, because the TargetPhone copies the settings when it is
        // constructed.
        settings.setProperty("afc.applied", "YES");
        CameraActivity camera = openCamera();
        camera.mButton_Auto.performClick();
        ProgressBar progress = camera.findViewById(R.id.progressBar);
        // The first wait is short, so a run that never starts fails within 30 s rather than after
        // the 300 s wait for the activity to finish.
        assertTrue(Host.runUntil(() -> progress.getProgress() > 0, 30000));
        assertTrue(Host.runUntil(camera::isFinishing, 300000));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("PATH");
        // The folder name ends in today's date as yyyyMMdd and then the serial that
        // CaptureTestBase puts in the settings.
        assertTrue(path.endsWith("/Burnin/" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + "/R5CW10ABC/"));
        for (String name : new String[]{"cali_R.jpg", "cali_B.jpg", "[255]Before.dng", "[80]After.dng", "Preview_W.png", "mdnie_block"}) {
            assertTrue(name, new File(path, name).exists());
        }
        // These files are in the target phone's own storage, so the run must have sent them to the
        // target as well as saving them locally.
        assertTrue(new File(target.getStorage(), "mdnie_block").exists());
        assertTrue(new File(target.getStorage(), "Preview_W_Low.png").exists());
        assertEquals(progress.getMax(), progress.getProgress());

        // Delivers the camera's result to the main screen, which must then start the compare
        // screen with the same PATH extra.
        Host.returnResult(main, camera);
        Intent compareIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(path, compareIntent.getStringExtra("PATH"));
        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class, compareIntent).setup().get();
        // Summary.png appearing on the target marks the end of the comparison, so the labels read
        // below are final.
        assertTrue(Host.runUntil(() -> new File(target.getStorage(), "Summary.png").exists(), 60000));
        // The binding field is private, so it is read by reflection.
        ActivityCompareBinding binding = ReflectionHelpers.getField(compare, "binding");
        float before = jnd(binding.textViewBefore255JNDMax);
        float after = jnd(binding.textViewAfter255JNDMax);
        // The message shows both numbers, so a failure reports how far apart they were.
        assertTrue(before + " > " + after, before > after);
        assertTrue(jnd(binding.textViewBefore80JNDH) > jnd(binding.textViewAfter80JNDH));
        assertTrue(new File(target.getStorage(), "Compare.log").exists());
        // the last row scrolls into view whole, and Summary.png holds every row
        ((ScrollView) binding.layoutSummary.getParent()).scrollTo(0, binding.layoutSummary.getHeight());
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when no part of the view shows, so the && chain stops
        // there before the sizes are compared.
        assertTrue(binding.textViewAFC80JNDV.getGlobalVisibleRect(shown) && shown.width() == binding.textViewAFC80JNDV.getWidth()
                && shown.height() == binding.textViewAFC80JNDV.getHeight()
                && BitmapFactory.decodeFile(path + "Summary.png").getHeight() == binding.layoutSummary.getHeight());
    }

    @Test
    public void focusAndExposureButtonsFollowTheCamera() {
        // Set before openCamera, so the camera reports this focus value; the exact float
        // comparison below holds because both sides come from the same literal.
        StandInCamera.targetFocus = 3.25f;
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.af).performClick();
        assertTrue(Host.runUntil(() -> CameraState.getInstance().getLastAFResult() == 3.25f, 5000));

        camera.findViewById(R.id.ae).performClick();
        // AE mode turning on and then off again shows that the exposure search both started and
        // finished before the exposure is read.
        assertTrue(Host.runUntil(() -> CameraState.getInstance().getAEMode(), 5000));
        assertTrue(Host.runUntil(() -> !CameraState.getInstance().getAEMode(), 20000));
        // 150 of 255 on a full white screen: the stand-in gives 600 of 1023 counts at 1/20 s
        assertEquals(50_000_000L, CameraState.getInstance().getExposure(), 3_000_000L);
    }
}

/*
 * Runs one full measurement with a different camera phone model and a different target model, to
 * check which capture device is chosen and which file is sent to the target. The overridden
 * cameraModel is used by setUpPhones before the test body changes the target model.
 */
package com.sec.adl.secburninprofiler.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sec.adl.secburninprofiler.device.CaptureDevice;
import com.sec.adl.secburninprofiler.device.CaptureDeviceS9;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.Host;

/** An S9 camera phone measuring an S10, whose algorithm is the legacy one that writes poc.vec. */
@RunWith(RobolectricTestRunner.class)
public class SecondCameraModelTest extends CaptureTestBase {
    /**
     * Read by setUpPhones in the base class, so it takes effect before the test body runs.
     */
    @Override
    protected String cameraModel() {
        return "SM-G960U";
    }

    @Test
    public void s9MeasuresAndSendsPocVector() {
        settings.setProperty("model", "SM-G973N");
        CameraActivity camera = openCamera();
        // The capture device singleton is chosen from the camera model and is already a
        // CaptureDeviceS9 once the camera screen is open.
        assertTrue(CaptureDevice.getInstance() instanceof CaptureDeviceS9);
        camera.mButton_Auto.performClick();
        assertTrue(Host.runUntil(camera::isFinishing, 300000));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // poc.vec must reach the target's storage after a successful run.
        assertTrue(new File(target.getStorage(), "poc.vec").exists());
        assertTrue(new File(target.getStorage(), "Preview_W.png").exists());
    }
}

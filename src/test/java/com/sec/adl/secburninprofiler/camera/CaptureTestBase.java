/*
 * Gives every capture test a camera phone, a target phone and a settings table describing that
 * target. setUpPhones fills the settings and resets the static capture flags before each test; a
 * test may change the settings and must then call openCamera, which builds the TargetPhone from
 * them, starts the main screen and opens the camera screen. The helpers draw burn-in images, send
 * accelerometer events, read the latest dialog, and confirm that a run has stopped. tearDownPhones
 * closes the link and stops the target after each test.
 */
package com.sec.adl.secburninprofiler.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import standin.Host;
import standin.camera.StandInCamera;
import standin.nativeimage.Images;
import standin.target.TargetPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A camera phone with its camera, and a target phone whose screen has a burn-in band. */
public abstract class CaptureTestBase {
    /**
     * A fresh folder for each test holds the target storage, the burn-in images and the glut file,
     * so no test sees another test's files.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null until openCamera or a subclass creates it, which is why tearDownPhones checks for
     * null.
     */
    protected TargetPhone target;
    protected Properties settings = new Properties();
    protected MainActivity main;

    /**
     * Subclasses override this to run on a different camera phone model.
     */
    protected String cameraModel() {
        return "SM-S906N";
    }

    @Before
    public void setUpPhones() throws IOException {
        Host.setCameraPhone(cameraModel(), "taro");
        Host.grantPermissions();
        StandInCamera.install(RuntimeEnvironment.getApplication());
        // These are process-wide values, and DevOptionsTest turns them on, so they are reset here
        // to keep one test's options out of the next test.
        CameraState.getInstance().setEngMode(false);
        AutoCaptureThread.captureLineByLine = false;
        settings.setProperty("model", "SM-S911N");
        settings.setProperty("imei", "350011223344556");
        settings.setProperty("serial", "R5CW10ABC");
        settings.setProperty("app.port", String.valueOf(MainActivity.UDP_PORT));
        settings.setProperty("storage", new File(folder.getRoot(), "target").getPath());
        // The default band at 215 is light; CaptureErrorTest replaces it with 100 to bring up the
        // strong burn-in warning.
        settings.setProperty("burnin", burnIn(215));
        File glut = folder.newFile("SMDSP.bin");
        // Writes a few bytes, so the glut setting points to a real, non-empty file.
        Files.write(glut.toPath(), new byte[]{5, 4, 3, 2, 1});
        settings.setProperty("glut", glut.getPath());
    }

    @After
    public void tearDownPhones() {
        // The link is closed before the target is stopped.
        Host.closeLink();
        if (target != null) target.stop();
    }

    /** A burn-in image: full level but for a horizontal band at the given gray. */
    protected String burnIn(int bandLevel) {
        Images.empty();
        // An image 2340 rows by 1080 columns, 8-bit with three channels, filled with 255 in every
        // channel.
        Mat image = new Mat(2340, 1080, CvType.CV_8UC3, Scalar.all(255));
        // A thickness of -1 fills the rectangle, giving a solid full-width band from row 900 to
        // row 1100, 200 rows high.
        Imgproc.rectangle(image, new Point(0, 900), new Point(1080, 1100), Scalar.all(bandLevel), -1);
        // The file name includes the level, so burnIn(100) does not overwrite the default image
        // written by burnIn(215).
        String path = new File(folder.getRoot(), "burnin" + bandLevel + ".png").getPath();
        Imgcodecs.imwrite(path, image);
        return path;
    }

    /** The phone moved: x and y of the accelerometer at the given force each, gravity on z. */
    protected static void shake(CameraActivity camera, float force) {
        SensorManager sensors = (SensorManager) camera.getSystemService(Context.SENSOR_SERVICE);
        // The event goes to every listener registered on the accelerometer, so each part of the
        // camera screen that watches for movement sees it.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{force, force, 9.8f}).build());
    }

    protected static boolean dialogSays(Context context, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getMessage returns a CharSequence, which String.valueOf turns into text for equals; a
        // missing or hidden dialog gives false.
        return dialog != null && dialog.isShowing()
                && context.getString(message).equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    /** The run itself has ended: the camera screen says so and no step follows. */
    protected void assertRunCanceled(CameraActivity camera) {
        String canceled = camera.getString(R.string.IDS_BURNIN_PROGRESS_CANCELED);
        // Waits up to 20 s for the canceled text to appear anywhere in the camera window's view
        // tree.
        assertTrue(Host.runUntil(() -> Host.screenText(camera.getWindow().getDecorView()).contains(canceled), 20000));
        int sent = target.commands.size();
        // The condition is never true, so this call only lets the app run for 3 s; a command sent
        // in that time would change the count checked next.
        Host.runUntil(() -> false, 3000);
        assertEquals(sent, target.commands.size());
    }

    protected CameraActivity openCamera() {
        // The TargetPhone reads the settings at this moment, so any change made afterwards does
        // not reach it.
        target = new TargetPhone(settings);
        main = Robolectric.setupActivity(MainActivity.class);
        return Host.openCamera(main);
    }
}

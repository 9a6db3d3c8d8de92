package com.sec.adl.secburninprofiler.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Properties;

import standin.Host;
import standin.camera.StandInCamera;
import standin.nativeimage.Images;
import standin.target.TargetPhone;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private TargetPhone target;

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Host.setCameraPhone("SM-S906N", "taro");
        Host.grantPermissions();
        StandInCamera.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Host.closeLink();
        if (target != null) target.stop();
    }

    private String burnIn(int bandLevel) {
        Images.empty();
        Mat image = new Mat(2340, 1080, CvType.CV_8UC3, Scalar.all(255));
        Imgproc.rectangle(image, new Point(0, 900), new Point(1080, 1100), Scalar.all(bandLevel), -1);
        String path = new File(folder.getRoot(), "burnin.png").getPath();
        Imgcodecs.imwrite(path, image);
        return path;
    }

    @Test
    public void measureAndCompensate() {
        Properties settings = new Properties();
        settings.setProperty("model", "SM-S911N");
        settings.setProperty("imei", "350011223344556");
        settings.setProperty("serial", "R5CW10ABC");
        settings.setProperty("app.port", String.valueOf(MainActivity.UDP_PORT));
        settings.setProperty("storage", new File(folder.getRoot(), "target").getPath());
        settings.setProperty("burnin", burnIn(215));
        File glut = new File(folder.getRoot(), "SMDSP.bin");
        try { java.nio.file.Files.write(glut.toPath(), new byte[]{1, 2, 3, 4, 5}); } catch (Exception e) { throw new RuntimeException(e); }
        settings.setProperty("glut", glut.getPath());
        target = new TargetPhone(settings);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.wifi);
        main.findViewById(R.id.button_Discover).performClick();
        assertTrue(Host.runUntil(() -> main.findViewById(R.id.button_CaptureStart).isEnabled(), 10000));
        main.findViewById(R.id.button_CaptureStart).performClick();
        Intent cameraIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        StandInCamera.showPreview(camera.findViewById(R.id.texture));
        assertTrue(Host.runUntil(() -> camera.mButton_Auto.isEnabled(), 5000));
        camera.mButton_Auto.performClick();
        boolean finished = Host.runUntil(camera::isFinishing, 400000);
        System.out.println("PROGRESS " + ((TextView) camera.findViewById(R.id.textViewProgress)).getText());
        assertTrue(finished);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        System.out.println("PATH " + shadowOf(camera).getResultIntent().getStringExtra("PATH"));
        System.out.println(java.util.Arrays.toString(new File(shadowOf(camera).getResultIntent().getStringExtra("PATH")).list()));
        System.out.println(java.util.Arrays.toString(target.getStorage().list()));
        shadowOf(main).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        Intent compareIntent = shadowOf(main).getNextStartedActivity();
        com.sec.adl.secburninprofiler.main.CompareActivity compare = Robolectric.buildActivity(com.sec.adl.secburninprofiler.main.CompareActivity.class, compareIntent).setup().get();
        assertTrue(Host.runUntil(() -> new File(target.getStorage(), "Summary.png").exists(), 60000));
        System.out.println("SCREEN " + Host.screenText(compare.getWindow().getDecorView()));
        System.out.println(java.util.Arrays.toString(target.getStorage().list()));
    }
}

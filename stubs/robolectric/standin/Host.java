package standin;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.camera.CameraActivity;
import com.sec.adl.secburninprofiler.device.CaptureDevice;
import com.sec.adl.secburninprofiler.main.MainActivity;
import com.sec.adl.secburninprofiler.network.NetworkNode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.camera.StandInCamera;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: what the phone's owner and its system do
 * around the app (set the phone model, grant permissions, let the main thread run).
 */
public final class Host {
    private Host() {}

    public static void setCameraPhone(String model, String board) {
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        ReflectionHelpers.setStaticField(Build.class, "BOARD", board);
        ReflectionHelpers.setStaticField(CaptureDevice.class, "captureDeviceInstance", null);
    }

    public static void grantPermissions() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Runs the main thread, its clock following the real one, until the condition holds; false when
     * the time runs out.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * What the user does to start a measurement: connect to the target over Wi-Fi, tap capture
     * start, and wait on the camera screen until its preview runs.
     */
    public static CameraActivity openCamera(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.wifi);
        main.findViewById(R.id.button_Discover).performClick();
        runUntil(() -> main.findViewById(R.id.button_CaptureStart).isEnabled(), 10000);
        main.findViewById(R.id.button_CaptureStart).performClick();
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        StandInCamera.showPreview(camera.findViewById(R.id.texture));
        runUntil(() -> camera.mButton_Auto.isEnabled(), 5000);
        return camera;
    }

    /** The system handing the finished camera screen's result to the main screen. */
    public static void returnResult(MainActivity main, CameraActivity camera) {
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** Closes the link a run left open, so the next one starts afresh. */
    public static void closeLink() {
        if (NetworkNode.getInstance() != null) {
            NetworkNode.getInstance().stop();
        }
    }

    /** Every text the screen shows, one per line, in layout order. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}

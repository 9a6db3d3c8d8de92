package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import standin.target.TargetPhone;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric. It sets the camera phone's model, starts the
 * stand-in target phone from stubs/target.properties, launches MainActivity, connects over Wi-Fi as
 * a user would, then prints what the screen shows and saves a screenshot to target/start/.
 * Run it with: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dtest.output.to.file=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws IOException {
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/target.properties")) {
            settings.load(in);
        }
        settings.setProperty("app.port", String.valueOf(MainActivity.UDP_PORT));
        Host.setCameraPhone(settings.getProperty("camera.model"), settings.getProperty("camera.board"));
        Host.grantPermissions();
        TargetPhone target = new TargetPhone(settings);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.wifi);
        activity.findViewById(R.id.button_Discover).performClick();
        Host.runUntil(() -> activity.findViewById(R.id.button_CaptureStart).isEnabled(), 10000);

        View screen = activity.getWindow().getDecorView();
        System.out.println("---- screen ----\n" + Host.screenText(screen) + "----------------");
        new File("target/start").mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start/main_screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start/main_screen.png");
        Host.closeLink();
        target.stop();
    }
}

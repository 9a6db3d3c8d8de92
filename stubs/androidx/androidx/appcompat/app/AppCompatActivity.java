package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx.appcompat's AppCompatActivity, which no registry serves here as a jar. The
 * app's activities only use what the platform Activity already has.
 */
public class AppCompatActivity extends Activity {
}

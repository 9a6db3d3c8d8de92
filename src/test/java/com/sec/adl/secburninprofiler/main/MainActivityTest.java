/*
 * Runs MainActivity under Robolectric against a TargetPhone built from settings. The tests check
 * the start screen, the support messages, connecting over Wi-Fi or Bluetooth, channel choice, APK
 * update, file receive and the licence dialog. setUp fixes a supported camera phone and the
 * target's properties, which a test may change before connecting. connect builds the target before
 * the activity and then presses Discover. tearDown closes the link and stops the target so that no
 * link or target carries into the next test.
 */
package com.sec.adl.secburninprofiler.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.network.NetworkNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Random;

import standin.Host;
import standin.target.TargetPhone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private TargetPhone target;
    private Properties settings;

    @Before
    public void setUp() {
        Host.setCameraPhone("SM-S906N", "taro");
        Host.grantPermissions();
        // The model, imei and serial set here are the values the activity is expected to show once
        // connected.
        settings = new Properties();
        settings.setProperty("model", "SM-S911N");
        settings.setProperty("imei", "350011223344556");
        settings.setProperty("serial", "R5CW10ABC");
        settings.setProperty("app.port", String.valueOf(MainActivity.UDP_PORT));
        settings.setProperty("storage", folder.getRoot().getPath());
    }

    @After
    public void tearDown() {
        Host.closeLink();
        if (target != null) target.stop();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The network argument is a menu item id, R.id.wifi or R.id.bluetooth, which is clicked before
     * Discover.
     */
    private MainActivity connect(int network) {
        target = new TargetPhone(settings);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(network);
        activity.findViewById(R.id.button_Discover).performClick();
        return activity;
    }

    private MainActivity connectOverWifi() {
        MainActivity activity = connect(R.id.wifi);
        // The connection counts as done once the serial number is shown, with a wait of up to 10
        // s.
        assertTrue(Host.runUntil(() -> text(activity, R.id.textView_SerialNumber).equals(settings.getProperty("serial")), 10000));
        return activity;
    }

    @Test
    public void startShowsDisconnectedStatus() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.IDS_BURNIN_STATUS_DISCONNECT), text(activity, R.id.textView));
        assertEquals(View.GONE, activity.findViewById(R.id.supportmsgview).getVisibility());
    }

    @Test
    public void unsupportedCameraPhoneOrOsIsTold() {
        // An unknown camera phone gets the unsupported message and a disabled Discover button.
        Host.setCameraPhone("Pixel 7", "husky");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.IDS_BURNIN_MSG_UNSUPPORT), text(activity, R.id.supportmsgview));
        assertFalse(activity.findViewById(R.id.button_Discover).isEnabled());

        Host.setCameraPhone("SM-S906N", "taro");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field seen by every later test in the run, so it is restored in
        // finally even when the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            MainActivity old = Robolectric.setupActivity(MainActivity.class);
            assertEquals(old.getString(R.string.IDS_LOW_OS_VERSION), text(old, R.id.supportmsgview));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void wifiConnectShowsTheTargetsClientInfo() {
        MainActivity activity = connectOverWifi();
        // S23 is the short name of SM-S911N.
        assertEquals("S23", text(activity, R.id.textView_DeviceName));
        assertEquals("SM-S911N", text(activity, R.id.textView_ModelName));
        assertEquals("350011223344556", text(activity, R.id.textView_IMEI));
        assertEquals(activity.getString(R.string.IDS_BURNIN_STATUS_CONNECT), text(activity, R.id.textView));
        assertTrue(activity.findViewById(R.id.button_CaptureStart).isEnabled());
    }

    @Test
    public void unsupportedTargetIsRefused() {
        // The S22 QC camera phone set in setUp does not support SM-G960N targets, so the serial
        // still arrives but capture stays disabled.
        settings.setProperty("model", "SM-G960N");
        MainActivity activity = connectOverWifi();
        assertEquals(activity.getString(R.string.IDS_BURNIN_MSG_UNSUPPORT), text(activity, R.id.supportmsgview));
        assertFalse(activity.findViewById(R.id.button_CaptureStart).isEnabled());
    }

    @Test
    public void bluetoothConnectsToThePickedDeviceAndDisconnects() {
        settings.setProperty("model", "SM-S928N");
        settings.setProperty("serial", "R3CX55XYZ");
        MainActivity activity = connect(R.id.bluetooth);
        // Bluetooth first shows a device picker, and item 0 is chosen from it.
        assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(Host.runUntil(() -> text(activity, R.id.textView_SerialNumber).equals("R3CX55XYZ"), 10000));
        assertEquals("S24U", text(activity, R.id.textView_DeviceName));

        activity.findViewById(R.id.button_Disconnect).performClick();
        assertTrue(Host.runUntil(() -> text(activity, R.id.textView)
                .equals(activity.getString(R.string.IDS_BURNIN_STATUS_DISCONNECT)), 5000));
        // Disconnecting clears the shown serial.
        assertEquals("", text(activity, R.id.textView_SerialNumber));
    }

    @Test
    public void chosenWifiChannelReachesTheLinkAndIsChecked() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The options menu is built on a PopupMenu's Menu so that its items can be selected and
        // re-prepared directly.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.textView)).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.channel36)));
        WifiP2pManager manager = (WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE);
        // The chosen channel reaches the Wi-Fi P2P manager, and the item is checked on the next
        // prepare.
        assertEquals(36, shadowOf(manager).getOperatingChannel());
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.channel36).isChecked());
    }

    @Test
    public void newerTargetVersionDownloadsAndInstallsTheApk() throws Exception {
        byte[] apk = new byte[20000];
        // A fixed seed keeps the bytes repeatable between runs.
        new Random(7).nextBytes(apk);
        File apkFile = folder.newFile("SecBurninProfiler.apk");
        Files.write(apkFile.toPath(), apk);
        settings.setProperty("apk", apkFile.getPath());
        // Version code 2 is expected to count as newer, so after connecting the activity downloads
        // the APK and starts an ACTION_VIEW intent for it, with a wait of up to 15 s.
        settings.setProperty("version.code", "2");
        MainActivity activity = connectOverWifi();

        assertTrue(Host.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().getPath().endsWith("SecBurninProfiler.apk"));
        // The download must match the source byte for byte.
        File written = new File(NetworkNode.getInstance().targetFolder + "SecBurninProfiler.apk");
        assertArrayEquals(apk, Files.readAllBytes(written.toPath()));
    }

    @Test
    public void fileFromTheTargetLandsInTheRunFolderAndEscapesAreRefused() throws Exception {
        connectOverWifi();
        byte[] content = new byte[50000];
        new Random(3).nextBytes(content);
        File sent = folder.newFile("SMDSP.bin");
        Files.write(sent.toPath(), content);
        target.sendFile(sent, "SMDSP.bin");
        File landed = new File(NetworkNode.getInstance().targetFolder, "SMDSP.bin");
        assertArrayEquals(content, Files.readAllBytes(landed.toPath()));

        // A name containing .. must not write outside the target folder.
        target.sendFile(sent, "../x");
        assertFalse(new File(new File(NetworkNode.getInstance().targetFolder).getParentFile(), "x").exists());
    }

    @Test
    public void licenceDialogShowsTheLibraryAndCloses() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.about_oss);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("OpenCV", ((TextView) dialog.findViewById(R.id.oss_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.oss_license)).getText().toString().contains("Apache License"));
        // The positive button closes the dialog, which is given up to 2 s to go.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> !dialog.isShowing(), 2000);
        assertFalse(dialog.isShowing());
    }
}

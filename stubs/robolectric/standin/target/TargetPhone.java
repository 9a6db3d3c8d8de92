package standin.target;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.view.KeyEvent;

import com.sec.adl.secburninprofiler.network.bluetooth.BluetoothNode;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.nativeimage.Images;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the target phone and its companion app (a device that cannot be had here). It speaks
 * the app's protocol over UDP on loopback (Wi-Fi) or through Robolectric's Bluetooth socket streams
 * with BluetoothPacket framing, answers each command with "Done", keeps what its screen shows,
 * stores files sent to it and serves its APK and SMDSP.bin. What it reports and serves comes from
 * its settings:
 * model, imei, serial, afc.applied, afc.jnd, afc.count, version.code, version.name (ClientInfo);
 * app.port (the app's UDP port); storage (folder for received files); apk, glut (files it serves);
 * burnin (a gray image of the screen's burn-in, 255 = none); screen.level (the gray it shows at
 * first, 255 unless given); bt.address, bt.name.
 */
public class TargetPhone {
    public static final UUID SERVICE_UUID = UUID.fromString("1532523e-4a5f-497e-ba27-6e6257631b2e");
    private static volatile TargetPhone current;

    private final Properties settings;
    private final File storage;
    private final AtomicBoolean waitingForDone = new AtomicBoolean(false);
    private volatile boolean answering = true;
    private volatile boolean screenOn = true;
    /** Every command the app sent, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    private DatagramSocket udpSocket;
    private BluetoothDevice bluetoothDevice;
    private OutputStream bluetoothOut;
    private int chunkSize;
    private int apkChunkSize;

    private RandomAccessFile receivingFile;
    private String receivingName;
    private long receivingSize;
    private long received;

    // what the screen shows
    private volatile char color = 'W';
    private volatile int level;
    private volatile Mat shownImage;
    private volatile Mat gains;
    private final Mat burnIn;

    public TargetPhone(Properties settings) {
        this.settings = settings;
        this.storage = new File(settings.getProperty("storage"));
        this.level = Integer.parseInt(settings.getProperty("screen.level", "255"));
        storage.mkdirs();
        String burnInPath = settings.getProperty("burnin");
        Images.Img burnInImage = burnInPath == null ? Images.empty() : Images.read(burnInPath);
        burnIn = burnInImage.isEmpty() ? null : Images.luminance(burnInImage.mat);
        if (burnIn != null) {
            Core.multiply(burnIn, Scalar.all(1.0 / burnInImage.colorMax), burnIn);
        }
        current = this;
    }

    public static TargetPhone current() {
        return current;
    }

    public File getStorage() {
        return storage;
    }

    /** A target that stops answering, as one that is switched off or out of range. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** A screen that is off shows nothing the camera can find. */
    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public String clientInfo() {
        return "[ClientInfo]Model:" + settings.getProperty("model")
                + "/IMEI:" + settings.getProperty("imei")
                + "/Serial:" + settings.getProperty("serial")
                + "/AFCApplied:" + settings.getProperty("afc.applied", "NO")
                + "/AFCJND:" + settings.getProperty("afc.jnd", "0")
                + "/AFCCount:" + settings.getProperty("afc.count", "0")
                + "/VersionCode:" + settings.getProperty("version.code", "1")
                + "/VersionName:" + settings.getProperty("version.name", "1.0");
    }

    // ---- Wi-Fi ----

    public String wifiAddress() {
        return settings.getProperty("wifi.address", "02:00:00:00:00:02");
    }

    public String deviceName() {
        return settings.getProperty("bt.name", settings.getProperty("model"));
    }

    /** Called by the Wi-Fi Direct stand-in once the app has joined the target's group. */
    public void onWifiConnected() {
        chunkSize = 32768;
        apkChunkSize = 8188;
        new Thread(() -> {
            try {
                udpSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
                // the app opened its port when it started discovery; give its server a moment
                Thread.sleep(300);
                new Thread(this::udpLoop, "target-udp").start();
                send(clientInfo().getBytes(StandardCharsets.US_ASCII));
            } catch (IOException | InterruptedException e) {
                throw new RuntimeException(e);
            }
        }, "target-wifi").start();
    }

    private void udpLoop() {
        byte[] buffer = new byte[65536];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udpSocket.receive(packet);
                handle(Arrays.copyOf(packet.getData(), packet.getLength()));
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- Bluetooth ----

    /** The target as a discoverable device offering the app's service. */
    public BluetoothDevice bluetoothDevice() {
        if (bluetoothDevice == null) {
            bluetoothDevice = ShadowBluetoothDevice.newInstance(settings.getProperty("bt.address", "00:11:22:33:44:55"));
            ShadowBluetoothDevice shadow = shadowOf(bluetoothDevice);
            shadow.setName(deviceName());
            shadow.setUuids(new ParcelUuid[]{new ParcelUuid(SERVICE_UUID)});
        }
        return bluetoothDevice;
    }

    /** Serves the app's RFCOMM socket once the app has connected it. */
    public void startBluetooth() {
        chunkSize = 32764;
        apkChunkSize = 32764;
        new Thread(() -> {
            try {
                android.bluetooth.BluetoothSocket socket = bluetoothDevice().createRfcommSocketToServiceRecord(SERVICE_UUID);
                while (running && !socket.isConnected()) {
                    Thread.sleep(20);
                }
                ShadowBluetoothSocket shadow = shadowOf(socket);
                bluetoothOut = shadow.getInputStreamFeeder();
                InputStream in = shadow.getOutputStreamSink();
                send(clientInfo().getBytes(StandardCharsets.US_ASCII));
                bluetoothLoop(new DataInputStream(in));
            } catch (IOException | InterruptedException e) {
                throw new RuntimeException(e);
            }
        }, "target-bluetooth").start();
    }

    private void bluetoothLoop(DataInputStream in) throws InterruptedException {
        byte[] packet = new byte[32768 + 4];
        int filled = 0;
        while (running) {
            try {
                int read = in.read(packet, filled, packet.length - filled);
                if (read < 0) {
                    return;
                }
                filled += read;
            } catch (IOException e) {
                // the pipe reports a writer thread that has ended; the app writes again later
                Thread.sleep(20);
                continue;
            }
            if (filled == packet.length) {
                int size = BluetoothNode.BluetoothPacket.getSizeFromReceivedBuffer(packet);
                handle(Arrays.copyOfRange(packet, 4, 4 + size));
                filled = 0;
            }
        }
    }

    // ---- protocol ----

    private synchronized void send(byte[] data) throws IOException {
        if (bluetoothOut != null) {
            byte[] payload = Arrays.copyOf(data, 32768);
            bluetoothOut.write(new BluetoothNode.BluetoothPacket(payload, data.length).createToSendBuffer());
            bluetoothOut.flush();
        } else {
            int appPort = Integer.parseInt(settings.getProperty("app.port"));
            udpSocket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), appPort));
        }
    }

    private void sendText(String text) throws IOException {
        send(text.getBytes(StandardCharsets.US_ASCII));
    }

    private boolean sendAndWait(byte[] data) throws IOException, InterruptedException {
        waitingForDone.set(true);
        send(data);
        for (int i = 0; i < 300 && waitingForDone.get(); i++) {
            Thread.sleep(10);
        }
        return !waitingForDone.get();
    }

    /** Sends a file as the app does: FILESEND_<size>_<name>, then offset-prefixed chunks. */
    public void sendFile(File file, String name) throws IOException, InterruptedException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        sendAndWait(("FILESEND_" + bytes.length + "_" + name).getBytes(StandardCharsets.US_ASCII));
        for (int offset = 0; offset < bytes.length; offset += chunkSize) {
            int length = Math.min(chunkSize, bytes.length - offset);
            ByteBuffer chunk = ByteBuffer.allocate(4 + length).putInt(offset).put(bytes, offset, length);
            if (!sendAndWait(chunk.array())) {
                return;
            }
        }
    }

    private void handle(byte[] payload) {
        try {
            if (receivingFile != null) {
                receiveChunk(payload);
                return;
            }
            String text = new String(payload, StandardCharsets.US_ASCII).trim();
            if (text.startsWith("Done")) {
                waitingForDone.set(false);
                return;
            }
            commands.add(text);
            if (!answering) {
                return;
            }
            if (text.startsWith("FILESEND_")) {
                String[] sizeAndName = text.split("_", 3);
                receivingName = sizeAndName[2];
                receivingSize = Long.parseLong(sizeAndName[1]);
                received = 0;
                File file = new File(storage, receivingName);
                file.delete();
                receivingFile = new RandomAccessFile(file, "rw");
                if (receivingSize == 0) {
                    finishFile();
                }
            } else if (text.equals("APK_INFO")) {
                File apk = new File(settings.getProperty("apk"));
                sendText("APK_INFO_" + apk.length() + "_" + apk.getName());
            } else if (text.startsWith("APK_READ_")) {
                int offset = Integer.parseInt(text.substring("APK_READ_".length()));
                byte[] apk = Files.readAllBytes(new File(settings.getProperty("apk")).toPath());
                int length = Math.max(0, Math.min(apkChunkSize, apk.length - offset));
                send(ByteBuffer.allocate(4 + length).putInt(offset).put(apk, offset, length).array());
            } else if (text.equals("DEMURA_GLUT_REQUEST")) {
                new Thread(() -> {
                    try {
                        Thread.sleep(100);
                        File glut = new File(settings.getProperty("glut"));
                        sendFile(glut, glut.getName());
                    } catch (IOException | InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }, "target-glut").start();
            } else {
                show(text);
            }
            sendText("Done");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void receiveChunk(byte[] chunk) throws IOException {
        int offset = ByteBuffer.wrap(chunk, 0, 4).getInt();
        receivingFile.seek(offset);
        receivingFile.write(chunk, 4, chunk.length - 4);
        received += chunk.length - 4;
        if (received >= receivingSize) {
            finishFile();
        }
        sendText("Done");
    }

    private void finishFile() throws IOException {
        receivingFile.close();
        receivingFile = null;
        if (receivingName.equals("mdnie_block") || receivingName.equals("poc.vec")) {
            gains = Images.readGains(Files.readAllBytes(new File(storage, receivingName).toPath()));
        }
    }

    /** Keeps what a display command asks the screen to show. */
    private void show(String command) {
        if (command.startsWith("GRAY_")) {
            color = 'W';
            level = Integer.parseInt(command.substring(5));
            shownImage = null;
        } else if (command.startsWith("KEY_")) {
            int keyCode = Integer.parseInt(command.substring(4));
            for (char c : new char[]{'R', 'G', 'B', 'W'}) {
                if (KeyEvent.keyCodeFromString("KEYCODE_" + c) == keyCode) {
                    color = c;
                    level = 255;
                    shownImage = null;
                }
            }
        } else if (command.startsWith("PREVIEW_FILE_")) {
            Images.Img image = Images.read(new File(storage, command.substring("PREVIEW_FILE_".length())).getPath());
            shownImage = image.isEmpty() ? null : image.mat;
        } else if (command.startsWith("PREVIEW_ON_")) {
            color = 'W';
            level = Integer.parseInt(command.substring("PREVIEW_ON_".length()));
        }
    }

    /**
     * The light the screen gives at each pixel, 0 to 1 per BGR channel, at the given size: what it
     * shows, dimmed by its burn-in, with the compensation it was sent.
     */
    public Mat render(int width, int height) {
        Mat screen;
        if (!screenOn) {
            return new Mat(height, width, CvType.CV_32FC3, Scalar.all(0));
        } else if (shownImage != null) {
            screen = new Mat();
            Imgproc.resize(shownImage, screen, new Size(width, height), 0, 0, Imgproc.INTER_AREA);
            Core.multiply(screen, Scalar.all(1.0 / 255), screen);
        } else {
            double value = level / 255.0;
            Scalar scalar = new Scalar(color == 'W' || color == 'B' ? value : 0,
                    color == 'W' || color == 'G' ? value : 0, color == 'W' || color == 'R' ? value : 0);
            screen = new Mat(height, width, CvType.CV_32FC3, scalar);
        }
        if (burnIn != null) {
            multiplyEach(screen, burnIn);
        }
        Mat compensation = gains;
        if (compensation != null) {
            Mat full = new Mat();
            Imgproc.resize(compensation, full, new Size(width, height), 0, 0, Imgproc.INTER_LINEAR);
            Core.multiply(screen, full, screen);
        }
        return screen;
    }

    private static void multiplyEach(Mat screen, Mat gray) {
        Mat resized = new Mat();
        Imgproc.resize(gray, resized, screen.size(), 0, 0, Imgproc.INTER_AREA);
        Mat three = new Mat();
        Core.merge(Arrays.asList(resized, resized, resized), three);
        Core.multiply(screen, three, screen);
    }

    public void stop() {
        running = false;
        if (udpSocket != null) {
            udpSocket.close();
        }
    }
}

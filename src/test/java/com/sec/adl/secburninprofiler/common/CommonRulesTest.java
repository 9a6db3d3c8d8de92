/*
 * Checks rules of shared helpers one at a time: colour-temperature gains, Wi-Fi channel tables,
 * colour indexes, integer and Bluetooth packet encoding, UDP server restart, file receive on an
 * ended link, half-float conversion, ThreadTask callback threads and the burn-in test bitmap. Each
 * test builds its own objects. The UDP test binds real loopback sockets, and the ThreadTask test
 * runs the Robolectric main looper by hand.
 */
package com.sec.adl.secburninprofiler.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.camera2.params.RggbChannelVector;
import android.os.Looper;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.network.NetworkNode;
import com.sec.adl.secburninprofiler.network.NetworkReceiver;
import com.sec.adl.secburninprofiler.network.NetworkSender;
import com.sec.adl.secburninprofiler.network.bluetooth.BluetoothNode;
import com.sec.adl.secburninprofiler.network.wifi.UDPServer;
import com.sec.adl.secburninprofiler.util.ThreadTask;
import com.sec.secdemuraprofiler.profiling.ImageData;
import com.sec.secdemuraprofiler.profiling.TestBitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final CommonFunctions functions = new CommonFunctions();

    @Test
    public void colorTemperatureTakesEachBranch() {
        // At 6500, red is clamped to a gain of 2, green is 254.1/255 (about 0.996) and blue is
        // 2*250/255 (about 1.96), so red and blue are doubled against green.
        RggbChannelVector daylight = functions.colorTemperature(6500);
        assertEquals(2f, daylight.getRed(), 1e-4f);
        assertEquals(254.1f / 255, daylight.getGreenEven(), 1e-3f);
        assertEquals(2 * 250.0f / 255, daylight.getBlue(), 1e-2f);
        // At 10000 the roles swap: red is 2*201.7/255 (about 1.58) and blue is 2.
        RggbChannelVector cold = functions.colorTemperature(10000);
        assertEquals(2 * 201.7f / 255, cold.getRed(), 1e-2f);
        assertEquals(2f, cold.getBlue(), 1e-4f);
        // At 1900 the blue gain drops to exactly 0, and at 50 the green gain does too.
        assertEquals(0f, functions.colorTemperature(1900).getBlue(), 0f);
        assertEquals(0f, functions.colorTemperature(50).getGreenOdd(), 0f);
    }

    @Test
    public void channelMapsAgreeAndFallBackTo149() {
        assertEquals(36, functions.idToChannelNumber(R.id.channel36));
        assertEquals(2, functions.idToChannelNumber(R.id.channel2));
        // An id that is not a channel falls back to 149.
        assertEquals(149, functions.idToChannelNumber(R.id.wifi));
        // channelNumberToIndex uses its own table; these checks pin three entries: 36 to 13, 165
        // to 25 and 14 to 21.
        assertEquals(13, functions.channelNumberToIndex(36));
        assertEquals(25, functions.channelNumberToIndex(165));
        assertEquals(21, functions.channelNumberToIndex(14));
    }

    @Test
    public void colorIndexReadsUpperCaseAndWrapsBackwards() {
        assertEquals(ColorIndex.R, ColorIndex.fromChar('R'));
        // Lower-case input is not matched and gives W.
        assertEquals(ColorIndex.W, ColorIndex.fromChar('r'));
        // getPrev wraps around: R goes back to W, and W goes back to B.
        assertEquals(ColorIndex.W, ColorIndex.R.getPrev());
        assertEquals(ColorIndex.B, ColorIndex.W.getPrev());
    }

    @Test
    public void offsetsAndPacketsSurviveTheirEncoding() {
        NetworkSender sender = new NetworkSender();
        // encode writes four bytes, most significant first, so 258 (0x00000102) becomes 0, 0, 1,
        // 2.
        assertArrayEquals(new byte[]{0, 0, 1, 2}, sender.encode(258));
        // The round trip holds across sign and range, including -1 and Integer.MAX_VALUE.
        for (int value : new int[]{0, 32768, 0x7fffffff, -1, -123456}) {
            assertEquals(value, functions.decode(sender.encode(value)));
        }
        // The Bluetooth frame puts the size first, little-endian, so 300 is written as 0x2C 0x01 0
        // 0, followed by the payload, in a 32772-byte buffer. The size comes from the argument,
        // not from the 5-byte payload.
        byte[] framed = new BluetoothNode.BluetoothPacket(new byte[]{'D', 'o', 'n', 'e', 0}, 300).createToSendBuffer();
        assertEquals(32768 + 4, framed.length);
        assertArrayEquals(new byte[]{0x2C, 0x01, 0, 0, 'D'}, java.util.Arrays.copyOf(framed, 5));
        assertEquals(300, BluetoothNode.BluetoothPacket.getSizeFromReceivedBuffer(framed));
    }

    @Test
    public void udpServerStartsAgainAfterItsPortWasTaken() throws Exception {
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        UDPServer server = UDPServer.newInstance();
        // The first start runs while port 47123 is held; closing the socket at the end of this
        // block frees the port before the second start, which must bind and receive.
        try (DatagramSocket taken = new DatagramSocket(new InetSocketAddress(47123))) {
            server.init(47123, received::add);
            server.start();
            Thread.sleep(300);
        }
        server.start();
        Thread.sleep(300);
        try (DatagramSocket peer = new DatagramSocket()) {
            byte[] hello = "hello".getBytes();
            peer.send(new DatagramPacket(hello, hello.length, InetAddress.getLoopbackAddress(), 47123));
            // Polls up to 100 times at 20 ms for the datagram.
            for (int i = 0; i < 100 && received.isEmpty(); i++) Thread.sleep(20);
        } finally {
            server.stop();
        }
        assertEquals(List.of("hello"), received);
    }

    @Test
    public void fileFromALinkThatEndsIsCutShortWithoutACrash() throws Exception {
        NetworkNode endedLink = new NetworkNode() {
            { mInstance = this; }
            @Override public void start() {}
            @Override public void stop() {}
            // receive returns 0, so the link delivers none of the 10 announced bytes.
            @Override public int receive(byte[] data) { return 0; }
            @Override public void send(byte[] data) {}
        };
        endedLink.targetFolder = folder.getRoot().getPath() + "/";
        new NetworkReceiver().receiveFile(10, "SMDSP.bin");
        // The file is still created, empty, and no exception escapes receiveFile.
        assertEquals(0, new File(folder.getRoot(), "SMDSP.bin").length());
    }

    @Test
    public void halfFloatsKeepBlackBlack() {
        ImageData black = new ImageData(2, 2);
        short[] values = black.getColorHalfFloatArray();
        // The first short for a black 2x2 image is -1, with all bits set, and the next three are
        // 0.
        assertEquals(-1, values[0]);
        assertArrayEquals(new short[]{0, 0, 0}, java.util.Arrays.copyOfRange(values, 1, 4));
    }

    @Test
    public void threadTaskRunsItsStepsInOrderOnTheRightThreads() throws InterruptedException {
        List<String> steps = Collections.synchronizedList(new ArrayList<>());
        Thread main = Thread.currentThread();
        ThreadTask<String, Integer, String> task = new ThreadTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
                steps.add("pre " + (Thread.currentThread() == main));
            }

            @Override
            protected String doInBackground(String... args) {
                steps.add("background " + (Thread.currentThread() == main));
                publishProgress(1, 2);
                return args[0];
            }

            @Override
            protected void onProgressUpdate(Integer... progresses) {
                steps.add("progress " + progresses.length + " " + (Thread.currentThread() == main));
            }

            @Override
            protected void onPostExecute(String result) {
                steps.add("post " + result + " " + (Thread.currentThread() == main));
            }
        };
        task.execute("done");
        // Robolectric's main looper is paused, so it is idled by hand every 10 ms, for up to 2 s,
        // to run the callbacks posted to it.
        for (int i = 0; i < 200 && steps.size() < 4; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pre, progress and post run on the calling thread and background on another; progress
        // receives both values in one call.
        assertEquals(List.of("pre true", "background false", "progress 2 true", "post done true"), steps);
    }

    @Test
    public void testBitmapDimsOneChannelPerBlock() {
        // The sampled pixels fit 3x3 blocks of 3 pixels, each with some channels set to the
        // argument, 50 (0x32), and the rest at 0xb4. Block (1,1) dims red, (7,1) dims blue and
        // (1,4) dims red and green, while (4,4) and (8,8) are undimmed.
        Bitmap bitmap = new TestBitmap(9, 9).createBurninTestBitmap(50);
        assertEquals(0xff32b4b4, bitmap.getPixel(1, 1));
        assertEquals(0xffb4b432, bitmap.getPixel(7, 1));
        assertEquals(0xffb4b4b4, bitmap.getPixel(4, 4));
        assertEquals(0xff3232b4, bitmap.getPixel(1, 4));
        assertEquals(0xffb4b4b4, bitmap.getPixel(8, 8));
        // Pixel (4,7) must differ from the undimmed corner.
        assertNotEquals(bitmap.getPixel(4, 7), bitmap.getPixel(8, 8));
    }
}

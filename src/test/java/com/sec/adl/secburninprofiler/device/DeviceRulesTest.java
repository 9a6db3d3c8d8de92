/*
 * Checks how model strings map to device traits: the ClientInfo parser, BurninDevice's model table
 * with its screen size and compensation algorithm, and which CaptureDevice is chosen for a camera
 * phone's model and board. BurninDevice and CaptureDevice are singletons, so values set here carry
 * into later calls.
 */
package com.sec.adl.secburninprofiler.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sec.adl.secburninprofiler.main.DeviceInfoParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {
    @Test
    public void clientInfoParsesEveryPairIncludingTheTrailingOne() {
        // Pairs are split on / and :, and values are trimmed at the ends only, so the trailing
        // space of the last pair goes but the one inside R5CW 10 stays.
        Map<?, ?> info = DeviceInfoParser.parseDeviceInfo("[ClientInfo]Model:SM-S911N/IMEI:35001/Serial:R5CW 10 ");
        assertEquals("SM-S911N", info.get("Model"));
        assertEquals("35001", info.get("IMEI"));
        assertEquals("R5CW 10", info.get("Serial"));
        assertTrue(DeviceInfoParser.parseDeviceInfo("[ClientInfo]").isEmpty());
        assertTrue(DeviceInfoParser.parseDeviceInfo("[ClientInfo]no pairs here").isEmpty());
    }

    @Test
    public void modelNameSetsTheTargetsScreenAndAlgorithm() {
        BurninDevice device = BurninDevice.getInstance();
        // isModel compares the whole short name: SM-G970N is S10e, so S10 does not match.
        assertTrue(BurninDevice.isModel("S10e", "SM-G970N"));
        assertFalse(BurninDevice.isModel("S10", "SM-G970N"));
        assertFalse(BurninDevice.isModel("Unknown", "SM-G970N"));

        device.setModelName("SM-G991N");
        assertEquals("S21", device.getShortName());
        assertEquals(65.0f, device.getScreenWidthInMM(), 0.1f);
        assertEquals(144.4f, device.getScreenHeightInMM(), 0.1f);

        device.setModelName("SM-G960N");
        assertEquals("S9", device.getShortName());
        assertEquals(133.6f, device.getScreenHeightInMM(), 0.1f);
        // S9 uses algorithm 4. Hanji mode overrides it with the hanji white algorithm until the
        // next setModelName, which clears the mode.
        assertEquals(BurninDevice.COMP_ALGORITHM4, device.getCompensationAlgorithm());

        device.setHanjiMode(true);
        assertEquals(BurninDevice.COMP_ALGORITHM_hanji_white, device.getCompensationAlgorithm());
        device.setModelName("SM-S911N");
        assertFalse(device.getHanjiMode());
        assertEquals("S23", device.getShortName());
    }

    @Test
    public void cameraPhoneIsChosenFromItsModelAndBoard() {
        Host.setCameraPhone("SM-S906N", "taro");
        // getInstance follows the latest camera phone; the QC S22 supports S911N targets but not
        // G960N.
        CaptureDevice qc = CaptureDevice.getInstance();
        assertEquals("S22QC", qc.getDebugDeviceName());
        assertFalse(qc.isSupportedBurninDevice("SM-G960N"));
        assertTrue(qc.isSupportedBurninDevice("SM-S911N"));

        Host.setCameraPhone("SM-S906B", "s5e9925");
        assertEquals("S22LSI", CaptureDevice.getInstance().getDebugDeviceName());
        // The LSI S22 variant takes its exposure from a list.
        assertTrue(CaptureDevice.getInstance().shouldSetExposureFromList());

        Host.setCameraPhone("SM-G965F", "universal9810");
        assertTrue(CaptureDevice.getInstance() instanceof CaptureDeviceS9);
        assertTrue(CaptureDevice.getInstance().isSupportedBurninDevice("SM-G960N"));

        Host.setCameraPhone("SM-S901N", "taro");
        // The same board with an unlisted model gives null.
        assertNull(CaptureDevice.getInstance());
    }
}

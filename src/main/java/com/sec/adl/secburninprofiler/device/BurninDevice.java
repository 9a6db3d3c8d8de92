/*
 * Holds, as one shared object, the description of the phone under test. It keeps identity strings
 * set by callers and display attributes (resolution, checker size, physical size, compensation
 * algorithm and several flags). setModelName or setAttributeFromShortModelName load those
 * attributes by matching the model string against the prefix lists in deviceNameMap, then
 * calculateScreenSizeInMM derives millimetre dimensions from either a diagonal or a fixed width.
 * The loaded attributes can be written to a small text file, and a preview image or a brightness
 * command can be sent through a NetworkSender. setHanjiMode and setPremeasureMode must be called
 * after the model is loaded, because loading resets or overwrites those values.
 */
package com.sec.adl.secburninprofiler.device;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.sec.adl.secburninprofiler.network.NetworkSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

//Class for device that is under test
public class BurninDevice {

    /**
     * Log tag used by the error messages in showImage.
     */
    public static final String TAG = "acaran";
    /**
     * The single shared instance, created lazily by getInstance; all per-device state lives in
     * this one object.
     */
    private static BurninDevice mBurninDevice = null;

    // short name -> model number prefixes matched against the full model name
    public static final LinkedHashMap<String, String[]> deviceNameMap = new LinkedHashMap<String, String[]>() {{
        put("S8", new String[]{"SM-G950", "SC-02J", "SCV36"});
        put("S8+", new String[]{"SM-G955", "SC-03J", "SCV35"});
        put("Note8", new String[]{"SM-N950", "SC-01K", "SCV37"});
        put("S9", new String[]{"SM-G960", "SC-02K", "SCV38"});
        put("S9+", new String[]{"SM-G965", "SC-03K", "SCV39"});
        put("Note9", new String[]{"SM-N960", "SC-01L", "SCV40"});
        put("A6+", new String[]{"SM-A605"});
        put("A7", new String[]{"SM-A750"});
        put("A8_Star", new String[]{"SM-G885"});
        put("S10e", new String[]{"SM-G970"});
        put("S10", new String[]{"SM-G973", "SC-03L", "SCV41"});
        put("S10+", new String[]{"SM-G975", "SC-04L", "SC-05L", "SCV42"});
        put("S10_5G", new String[]{"SM-G977"});
        put("Note10", new String[]{"SM-N970", "SM-N971"});
        put("Note10+", new String[]{"SM-N975", "SM-N976", "SC-01M", "SCV45"});
        put("A30", new String[]{"SM-A305"});
        put("A50", new String[]{"SM-A505"});
        put("A51", new String[]{"SM-A515"});
        put("A70", new String[]{"SM-A705"});
        put("S20", new String[]{"SM-G980", "SM-G981", "SC-51A", "SCG01"});
        put("S20+", new String[]{"SM-G986", "SM-G985", "SC-52A", "SCG02"});
        put("S20U", new String[]{"SM-G988", "SCG03"});
        put("Note20", new String[]{"SM-N981", "SM-N980"});
        put("Note20U", new String[]{"SM-N986", "SM-N985", "SC-53A", "SCG04"});
        put("S21", new String[]{"SM-G991", "SC-51B", "SCG09"});
        put("S21+", new String[]{"SM-G996", "SCG10"});
        put("S21U", new String[]{"SM-G998", "SC-52B"});
        put("S22", new String[]{"SM-S901"});
        put("S22+", new String[]{"SM-S906"});
        put("S22U", new String[]{"SM-S908"});
        put("S23", new String[]{"SM-S911"});
        put("S23+", new String[]{"SM-S916"});
        put("S23U", new String[]{"SM-S918"});
        put("S24", new String[]{"SM-S921"});
        put("S24+", new String[]{"SM-S926"});
        put("S24U", new String[]{"SM-S928"});
        put("S25", new String[]{"SM-S931"});
        put("S25+", new String[]{"SM-S936"});
        put("S25U", new String[]{"SM-S938"});
    }};

    /**
     * Full model string as given to setModelName, or the first prefix of a list when set from a
     * short name; the S23 and later branches of setBurninDeviceAttributes read this field rather
     * than their parameter.
     */
    private String mModelName = "";
    private String mIMEI = "";
    private String mSerialNumber = "";
    private String mAFCApplied = "";
    private String mAFCJND = "";
    private String mAFCCount = "";
    private String mVersionCode = "";
    private String mVersionName = "";
    private String mShortName = "";
    /**
     * Written as the last line of the info file by createBurninDeviceInfoFile; it stays "0" until
     * setCaliAngle is called.
     */
    private String mCaliAngle = "0";
    /**
     * Only stored and returned by the shown code; starts as the string "1".
     */
    private String mSpotMura = "1";

    /**
     * Initial value equals the default that setBurninDeviceAttributes restores before trying any
     * branch.
     */
    private float mDefocusDist = 0.05f;
    private boolean mOrgVecNeeded = false;

    /**
     * Index 0 is the width and index 1 the height in pixels, as getScreenWidth and getScreenHeight
     * read them; both stay 0 until a model branch matches.
     */
    private int[] mScreenResolution = new int[2];
    /**
     * Checker width and height in the same index order as mScreenResolution; written as the third
     * line of the info file.
     */
    private int[] mCheckerSize = new int[2];
    private float mScreenWidthInMM = 0f;    // Width of screen in millimeters
    private float mScreenHeightInMM = 0f;    // Height of screen in millimeters
    /**
     * Raw per-model algorithm; getCompensationAlgorithm returns it only while hanji mode is off.
     */
    private int mCompensationAlgorithm = 0;
    /**
     * Starts at PREMEASURE_MODE_BEFORE, and every model branch sets it back to that value.
     */
    private int mPreMeasureMode = 1;
    /**
     * Together with mEdgeDisplay, written into the info file as an inverted digit: 0 when the flag
     * is true, 1 when false.
     */
    private boolean mHasCameraHole = false;
    private boolean mEdgeDisplay = false;
    public boolean mNoLegacy = false;
    private float mScreenSizeInMM = 0f;    // Screen diagonal in millimeters

    /**
     * Algorithm codes. The model branches only choose COMP_ALGORITHM3, COMP_ALGORITHM4 or
     * COMP_ALGORITHM5, and hanji mode makes the getter report COMP_ALGORITHM_hanji_white.
     */
    public static final int COMP_ALGORITHM_test_process = -1;
    public static final int COMP_ALGORITHM3 = 0;
    public static final int COMP_ALGORITHM4 = 1;
    public static final int COMP_ALGORITHM5 = 2;
    public static final int COMP_ALGORITHM5_white = 3;
    public static final int COMP_ALGORITHM_hanji = 4;
    public static final int COMP_ALGORITHM_hanji_white = 5;

    /**
     * Values for mPreMeasureMode; setPremeasureMode accepts any int, but a later model load resets
     * the mode to PREMEASURE_MODE_BEFORE.
     */
    public static final int PREMEASURE_MODE_NONE = 0;
    public static final int PREMEASURE_MODE_BEFORE = 1;

    /**
     * Both hanji flags are cleared on every model load, so a setHanjiMode(true) made before
     * setModelName is lost.
     */
    private boolean mHanjiMode = false;
    private boolean mHanjiAvailable = false;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private BurninDevice() {

    }

    public boolean hasCameraHole() {
        return mHasCameraHole;
    }

    public boolean hasEdgeDisplay() {
        return mEdgeDisplay;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BurninDevice getInstance() {
        if (mBurninDevice == null) {
            mBurninDevice = new BurninDevice();
        }
        return mBurninDevice;
    }

    /**
     * Looks up the prefix list for a short name and tests whether any prefix occurs anywhere in
     * modelName. For example, isModel("S10+", "SM-G975F") is true because "SM-G975F" contains
     * "SM-G975". An unknown short name gives a null list, and a null modelName fails in contains;
     * both throw NullPointerException, which is caught and turned into false.
     */
    public static boolean isModel(String name, String modelName) {
        try {
            String[] modelAndMnc = deviceNameMap.get(name);

            for (String s : modelAndMnc) {
                if (modelName.contains(s))
                    return true;
            }
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }

    /**
     * Same test as the two-argument form, but against the model name stored in the shared
     * instance. Before any model is set that name is "", which contains no prefix, so the result
     * is false.
     */
    public static boolean isModel(String name) {
        String modelName = getInstance().getModelName();
        try {
            String[] modelAndMnc = deviceNameMap.get(name);

            for (String s : modelAndMnc) {
                if (modelName.contains(s))
                    return true;
            }
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }

    /**
     * Copies the map keys into a new list on each call and returns the insertion position. For
     * example, "S8" gives 0, "S8+" gives 1, "Note8" gives 2, and a name that is not a key gives
     * -1.
     */
    public static int getIndexOf(String name) {
        ArrayList<String> arr = new ArrayList<>(deviceNameMap.keySet());
        return arr.indexOf(name);
    }


    /**
     * Restores the defaults for the flags, defocus distance and diagonal, picks the first matching
     * model branch, and finishes with the millimetre calculation. mShortName, resolution, checker
     * size, mScreenWidthInMM, algorithm and premeasure mode are not reset. When no branch matches
     * they keep the values from the previous load, or their initial values on the first load.
     */
    private void setBurninDeviceAttributes(String modelName) {
        //Default value
        mDefocusDist = 0.05f;
        // Resetting the hanji flags here is why hanji mode must be set after each model load.
        mOrgVecNeeded = false;
        mHasCameraHole = false;
        mEdgeDisplay = false;
        mHanjiAvailable = false;
        mHanjiMode = false;
        // Clearing the diagonal matters for calculateScreenSizeInMM: older models set only
        // mScreenWidthInMM, and a diagonal left over from an S21-or-later load would otherwise
        // take precedence.
        mScreenSizeInMM = 0f;

        // Branches are tried top to bottom and the first match wins. Because each test is a
        // substring check, a full model string carrying a suffix after the prefix still matches
        // its branch.
        if (isModel("S8", modelName)) {
            mShortName = "S8";
            mDefocusDist = 0.05f;
            mOrgVecNeeded = false;
            // Resolution and checker size set here are the values createBurninDeviceInfoFile
            // writes on its second and third lines.
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 2960;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 148;
            mScreenWidthInMM = 65f;
            // COMP_ALGORITHM3 is chosen for S8, S8+, Note20 and the A-series. COMP_ALGORITHM4 is
            // chosen for S9 through S20U and the other Note models. COMP_ALGORITHM5 is chosen from
            // S21 on.
            mCompensationAlgorithm = COMP_ALGORITHM3;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
            mEdgeDisplay = true;
        } else if (isModel("S8+", modelName)) {
            mShortName = "S8+";
            mDefocusDist = 0.05f;
            mOrgVecNeeded = false;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 2960;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 148;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM3;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
            mEdgeDisplay = true;
        } else if (isModel("S9", modelName)) {
            mShortName = "S9";
            mDefocusDist = 0.05f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 2960;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 148;
            mScreenWidthInMM = 65f;
            mCompensationAlgorithm = COMP_ALGORITHM4;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
            mEdgeDisplay = true;
        } else if (isModel("S9+", modelName)) {
            mShortName = "S9+";
            mDefocusDist = 0.05f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 2960;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 148;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM4;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
            mEdgeDisplay = true;
        } else if (isModel("S10e", modelName)) {
            // Branches without an mEdgeDisplay line, such as this one and the A-series, keep the
            // false set at the top of the method.
            mShortName = "S10e";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2280;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 120;
            // For pre-S21 models only the width in millimetres is given; calculateScreenSizeInMM
            // derives the height from it and the pixel aspect ratio.
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM4;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
        } else if (isModel("S10", modelName)) {
            mShortName = "S10";
            mDefocusDist = 0.05f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3040;
            mCheckerSize[0] = 160;
            mCheckerSize[1] = 160;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM4;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
            mEdgeDisplay = true;
        } else if (isModel("S10+", modelName)) {
            mShortName = "S10+";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3040;
            mCheckerSize[0] = 160;
            mCheckerSize[1] = 160;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM4;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
            mEdgeDisplay = true;
        } else if (isModel("S10_5G", modelName)) {
            mShortName = "S10_5G";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3040;
            mCheckerSize[0] = 160;
            mCheckerSize[1] = 160;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM4;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
            mEdgeDisplay = true;
        } else if (isModel("Note8", modelName)) {
            mShortName = "Note8";
            mDefocusDist = 0.05f;
            mOrgVecNeeded = false;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 2960;
            mCheckerSize[0] = 80;
            mCheckerSize[1] = 80;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM4;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
            mEdgeDisplay = true;
        } else if (isModel("Note9", modelName)) {
            mShortName = "Note9";
            mDefocusDist = 0.05f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 2960;
            mCheckerSize[0] = 80;
            mCheckerSize[1] = 80;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM4;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
            mEdgeDisplay = true;
        } else if (isModel("Note10", modelName)) {
            mShortName = "Note10";
            mDefocusDist = 0.08f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2280;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 120;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM4;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
            mEdgeDisplay = true;
        } else if (isModel("Note10+", modelName)) {
            mShortName = "Note10+";
            mDefocusDist = 0.05f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3040;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 152;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM4;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
            mEdgeDisplay = true;
        } else if (isModel("Note20", modelName)) {
            mShortName = "Note20";
            mDefocusDist = 0.08f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2400;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 120;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM3;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
            mEdgeDisplay = true;
        } else if (isModel("Note20U", modelName)) {
            mShortName = "Note20U";
            mDefocusDist = 0.05f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3088;
            mCheckerSize[0] = 180;
            mCheckerSize[1] = 193;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM4;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
            mEdgeDisplay = true;
        } else if (isModel("A6+", modelName)) {
            mShortName = "A6+";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2220;
            mCheckerSize[0] = 60;
            mCheckerSize[1] = 60;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM3;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
        } else if (isModel("A7", modelName)) {
            mShortName = "A7";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2220;
            mCheckerSize[0] = 60;
            mCheckerSize[1] = 60;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM3;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
        } else if (isModel("A8_Star", modelName)) {
            mShortName = "A8_Star";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2220;
            mCheckerSize[0] = 60;
            mCheckerSize[1] = 60;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM3;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
        } else if (isModel("S20", modelName)) {
            mShortName = "S20";
            mDefocusDist = 0.08f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3200;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 160;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM4;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
            mEdgeDisplay = true;
        } else if (isModel("S20+", modelName)) {
            mShortName = "S20+";
            mDefocusDist = 0.08f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3200;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 160;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM4;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
            mEdgeDisplay = true;
        } else if (isModel("S20U", modelName)) {
            mShortName = "S20U";
            mDefocusDist = 0.08f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3200;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 160;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM4;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
            mEdgeDisplay = true;
        } else if (isModel("A51", modelName)) {
            mShortName = "A51";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2400;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 120;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM3;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
        } else if (isModel("A30", modelName)) {
            mShortName = "A30";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2340;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 180;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM3;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
        } else if (isModel("A50", modelName)) {
            mShortName = "A50";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2340;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 180;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM3;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
        } else if (isModel("A70", modelName)) {
            mShortName = "A70";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2340;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 120;
            mScreenWidthInMM = 70f;
            mCompensationAlgorithm = COMP_ALGORITHM3;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = true;
        } else if (isModel("S21", modelName)) {
            mShortName = "S21";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2400;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 120;
            // From S21 on, branches give the diagonal instead of a width, and
            // calculateScreenSizeInMM derives both sides from it. For 1080 by 2400 pixels and
            // 158.4 mm, the pixel diagonal is about 2631.8, the width about 65.0 mm and the height
            // about 144.5 mm.
            mScreenSizeInMM = 158.4f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
        } else if (isModel("S21+", modelName)) {
            mShortName = "S21+";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2400;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 120;
            mScreenSizeInMM = 169.5f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
        } else if (isModel("S21U", modelName)) {
            mShortName = "S21U";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3200;
            mCheckerSize[0] = 160;
            mCheckerSize[1] = 160;
            mScreenSizeInMM = 173.0f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
            mEdgeDisplay = true;
        } else if (isModel("S22", modelName)) {
            mShortName = "S22";
            mDefocusDist = 0.1f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2340;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 117;
            mScreenSizeInMM = 153.9f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
        } else if (isModel("S22+", modelName)) {
            mShortName = "S22+";
            mDefocusDist = 0.1f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2340;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 117;
            mScreenSizeInMM = 166.5f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
        } else if (isModel("S22U", modelName)) {
            mShortName = "S22U";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3088;
            mCheckerSize[0] = 160;
            mCheckerSize[1] = 193;
            mScreenSizeInMM = 173.1f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
            mEdgeDisplay = true;
        } else if (isModel("S23")) {
            mShortName = "S23";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2340;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 117;
            mScreenSizeInMM = 153.9f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
        } else if (isModel("S23+")) {
            mShortName = "S23+";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2340;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 117;
            mScreenSizeInMM = 166.5f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
        } else if (isModel("S23U")) {
            mShortName = "S23U";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3088;
            mCheckerSize[0] = 160;
            mCheckerSize[1] = 193;
            mScreenSizeInMM = 173.1f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
            mEdgeDisplay = true;
        } else if (isModel("S24")) {
            mShortName = "S24";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2340;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 195;
            mScreenSizeInMM = 156.4f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
        } else if (isModel("S24+")) {
            mShortName = "S24+";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3120;
            mCheckerSize[0] = 160;
            mCheckerSize[1] = 195;
            mScreenSizeInMM = 169.1f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
            mHanjiAvailable = false;
        } else if (isModel("S24U")) {
            mShortName = "S24U";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3120;
            mCheckerSize[0] = 160;
            mCheckerSize[1] = 195;
            mScreenSizeInMM = 172.5f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
            mHanjiAvailable = false;
        } else if (isModel("S25")) {
            mShortName = "S25";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1080;
            mScreenResolution[1] = 2340;
            mCheckerSize[0] = 120;
            mCheckerSize[1] = 195;
            mScreenSizeInMM = 156.4f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
        } else if (isModel("S25+")) {
            mShortName = "S25+";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3120;
            mCheckerSize[0] = 160;
            mCheckerSize[1] = 195;
            mScreenSizeInMM = 169.1f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
            mHanjiAvailable = false;
        } else if (isModel("S25U")) {
            mShortName = "S25U";
            mDefocusDist = 0.07f;
            mOrgVecNeeded = true;
            mScreenResolution[0] = 1440;
            mScreenResolution[1] = 3120;
            mCheckerSize[0] = 160;
            mCheckerSize[1] = 195;
            mScreenSizeInMM = 172.5f;
            mCompensationAlgorithm = COMP_ALGORITHM5;
            mPreMeasureMode = PREMEASURE_MODE_BEFORE;
            mHasCameraHole = false;
            mHanjiAvailable = false;
        }

        // Runs after the branch so that it sees the resolution and the width or diagonal just
        // chosen.
        calculateScreenSizeInMM();
    }

    /**
     * Stores the name before loading attributes; the S23 and later branches depend on this order.
     */
    public void setModelName(String modelName) {
        mModelName = modelName;
        setBurninDeviceAttributes(modelName);
    }

    /**
     * Uses the first prefix of the short name's list as the model name. For example, "S10+"
     * becomes "SM-G975", which then matches the S10+ branch. A short name missing from the map
     * makes get return null, and the indexing throws NullPointerException.
     */
    public void setAttributeFromShortModelName(String shortModelName) {
        mModelName = deviceNameMap.get(shortModelName)[0];
        setBurninDeviceAttributes(mModelName);
    }

    public void setIMEI(String IMEI) {
        mIMEI = IMEI;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public void setAFCApplied(String AFCApplied) {
        mAFCApplied = AFCApplied;
    }

    public void setAFCJND(String AFCJND) {
        mAFCJND = AFCJND;
    }

    public void setAFCCount(String AFCCount) {
        mAFCCount = AFCCount;
    }

    public void setCaliAngle(String caliAngle) {
        mCaliAngle = caliAngle;
    }

    public void setSpotMura(String spotMura) {
        mSpotMura = spotMura;
    }

    public String getSpotMura() {
        return mSpotMura;
    }

    /**
     * Takes effect only until the next model load that matches a branch, which sets the mode back
     * to PREMEASURE_MODE_BEFORE.
     */
    public void setPremeasureMode(int modeName) {
        mPreMeasureMode = modeName;
    }

    /**
     * Clears only the identity strings. Display attributes, version fields, calibration angle,
     * spot value and hanji mode stay as they are.
     */
    public void resetInformation() {
        mModelName = "";
        mIMEI = "";
        mSerialNumber = "";
        mAFCApplied = "";
        mAFCJND = "";
        mAFCCount = "";
    }

    public void setVersionCode(String versionCode) {
        mVersionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    /**
     * Overwritten by the next matching model load, and hidden by getCompensationAlgorithm while
     * hanji mode is on.
     */
    public void setCompensationAlgorithm(int staticAlgorithmName) {
        mCompensationAlgorithm = staticAlgorithmName;
    }

    public void setHanjiMode(boolean hanjiMode) {
        mHanjiMode = hanjiMode;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getIMEI() {
        return mIMEI;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public String getAFCApplied() {
        return mAFCApplied;
    }

    public String getAFCJND() {
        return mAFCJND;
    }

    public String getAFCCount() {
        return mAFCCount;
    }

    public float getDefocusDist() {
        return mDefocusDist;
    }

    public boolean getOrgVecNeeded() {
        return mOrgVecNeeded;
    }

    /**
     * Hanji mode overrides the stored algorithm. With mHanjiMode true this returns 5
     * (COMP_ALGORITHM_hanji_white) whatever setCompensationAlgorithm or the model branch stored.
     */
    public int getCompensationAlgorithm() {
        if (mHanjiMode) {
            return COMP_ALGORITHM_hanji_white;
        } else {
            return mCompensationAlgorithm;
        }
    }

    /**
     * Returns the internal array itself, so a caller writing into it changes this device's
     * resolution.
     */
    public int[] getScreenResolution() {
        return mScreenResolution;
    }

    public boolean getHanjiMode() {
        return mHanjiMode;
    }

    public int getScreenWidth() {
        return mScreenResolution[0];
    }

    public int getScreenHeight() {
        return mScreenResolution[1];
    }

    /**
     * Returns the internal array, so writes by the caller change the stored checker size.
     */
    public int[] getCheckerSize() {
        return mCheckerSize;
    }

    public int getCheckerWidth() {
        return mCheckerSize[0];
    }

    public int getCheckerHeight() {
        return mCheckerSize[1];
    }

    /**
     * For S21 and later models this value is computed by calculateScreenSizeInMM; for older ones
     * it is the fixed value from the branch.
     */
    public float getScreenWidthInMM() {
        return mScreenWidthInMM;
    }

    /**
     * Always derived by calculateScreenSizeInMM; it stays 0 until a branch has given a width or a
     * diagonal.
     */
    public float getScreenHeightInMM() {
        return mScreenHeightInMM;
    }

    public int getPremeasureMode() {
        return mPreMeasureMode;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getShortName() {
        return mShortName;
    }

    /**
     * Writes five lines: short name, resolution, checker size, the two inverted flags and the
     * calibration angle. For an S10 with the default angle the content is "S10", "1440 3040", "160
     * 160", "0 0", "0".
     */
    public void createBurninDeviceInfoFile(String path) throws IOException {
        if (path.length() == 0) {

            // The default path groups files by an eight-digit year-month-day folder and then by
            // serial number.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            Date currentTime = new Date();
            String dateString = formatter.format(currentTime);
            path = Environment.getExternalStorageDirectory() + "/Burnin/" + dateString + "/" + BurninDevice.getInstance().getSerialNumber() + "/burninDeviceInfo.dat";
        }

        // createNewFile does not create missing parent folders; if the dated or serial folder is
        // absent it throws IOException, and nothing here creates them.
        File f = new File(path);
        if(!f.exists()){
            f.createNewFile();
        }

        // FileWriter without the append flag truncates the file, so each call replaces the
        // previous contents.
        FileWriter fw = new FileWriter(f);
        fw.write(mShortName + "\n");
        fw.write(mScreenResolution[0] + " " + mScreenResolution[1] + "\n");
        fw.write(mCheckerSize[0] + " " + mCheckerSize[1] + "\n");
        // The flags are inverted: a camera hole or an edge display is written as 0, and its
        // absence as 1.
        fw.write((mHasCameraHole ? 0 : 1) + " " + (mEdgeDisplay ? 0 : 1) + "\n");
        fw.write(mCaliAngle + "\n");
        fw.flush();
        fw.close();
    }

    /**
     * Returns false when the source file is missing, when the API level is below 26, or when
     * either network step fails. It returns true only after both the file transfer and the command
     * succeed. Copy errors are rethrown as RuntimeException instead of returning false.
     */
    public boolean showImage(String path) {
        NetworkSender networkSender = new NetworkSender();
        File f = new File(path);
        if (!f.exists()) {
            Log.e(TAG, "No file " + path);
            return false;
        }

        // The temporary copy is placed next to the source image; the parent is taken from the
        // given path.
        String purePath = f.getParent() + "/";

        // A fixed name, so every preview overwrites the same temporary file.
        String targetFileName = "Preview_temp_Image.png";

        // Copy temp preview image
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                File source = new File(purePath + targetFileName);
                // REPLACE_EXISTING lets repeated previews overwrite the earlier temporary copy
                // instead of failing.
                Files.copy(
                        f.toPath(),
                        source.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                // Wrapping in an unchecked exception means a failed copy propagates to the caller
                // rather than producing false.
                throw new RuntimeException(e);
            }
        } else {
            // Manual stream copy for API levels below 26, where java.nio.file.Files is
            // unavailable; try-with-resources closes both streams.
            try (InputStream inputStream = new FileInputStream(f);
                 FileOutputStream outputStream = new FileOutputStream(purePath + targetFileName)) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of file, which ends the loop; each pass writes only the
                // bytes actually read.
                while ((length = inputStream.read(buffer)) > 0){
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // The copy is made, but the preview is only sent on API 26 and above
            return false;
        }

        // Send temp preview image
        if (!networkSender.fileSend(purePath + targetFileName)) {
            Log.e(TAG, "showImage fileSend error");
            return false;
        }

        // The command names the uploaded file, for example "PREVIEW_FILE_Preview_temp_Image.png",
        // and is sent only after fileSend reports success.
        if (!networkSender.SendAndWait("PREVIEW_FILE_" + targetFileName)) {
            Log.e(TAG, "showImage send command error");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends a command such as "BRIGHTNESS_128" for a brightness of 128, using a new NetworkSender
     * for each call; the boolean result is ignored.
     */
    public void setBrightness(int brightness) {
        NetworkSender networkSender = new NetworkSender();
        networkSender.SendAndWait("BRIGHTNESS_" + brightness);
    }

    /**
     * A nonzero diagonal takes precedence: width and height are the pixel sides scaled by diagonal
     * over pixel diagonal. Otherwise a nonzero width gives the height by the pixel aspect ratio.
     * When both are zero nothing changes.
     */
    private void calculateScreenSizeInMM() {
        int pxWidth = mScreenResolution[0];
        int pxHeight = mScreenResolution[1];
        if (mScreenSizeInMM != 0f) {
            // The largest squares come from 3200-pixel heights, about 10.2 million, well inside
            // int range before the square root.
            double diagonalPxLength = Math.sqrt((pxWidth * pxWidth) + (pxHeight * pxHeight));
            mScreenWidthInMM = (float) (pxWidth * mScreenSizeInMM / diagonalPxLength);
            mScreenHeightInMM = (float) (pxHeight * mScreenSizeInMM / diagonalPxLength);
        } else if (mScreenWidthInMM != 0f) {
            // Float arithmetic. For an S8 with a 65 mm width and 1440 by 2960 pixels, the height
            // is 65 × 2960 / 1440, about 133.6 mm.
            mScreenHeightInMM = mScreenWidthInMM * pxHeight / pxWidth;
        }
    }

    /**
     * Every model load sets this flag to false.
     */
    public boolean isHanjiAvailable() {
        return mHanjiAvailable;
    }
}

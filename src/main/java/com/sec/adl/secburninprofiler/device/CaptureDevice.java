/*
 * Holds the camera capture settings for the profiler and picks, at runtime, which subclass to
 * create for the running phone. getInstance builds the object once by walking supportModels in
 * order and matching Build.MODEL against the name prefixes that BurninDevice.deviceNameMap lists
 * for each key. The protected fields are defaults that a subclass can overwrite, and the getters
 * expose them. The mutable state is AETargetGray, which the setters switch per color, and
 * colorTemp, which setColorGainTemperature sets together with colorCorrectionGains and
 * renameCompWfile later puts into a file name.
 */
package com.sec.adl.secburninprofiler.device;

import android.hardware.camera2.params.RggbChannelVector;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.sec.adl.secburninprofiler.common.ColorIndex;
import com.sec.adl.secburninprofiler.common.CommonFunctions;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

//declare list of supported models and its corresponding class
public class CaptureDevice {
    public static final String TAG = "CaptureDevice";

    protected static CaptureDevice captureDeviceInstance = null;
    /**
     * Order matters, because selection stops at the first key whose name list matches. Several
     * keys may map to the same class, as both S9 entries do.
     */
    protected static ArrayList<Pair<String, Class<?>>> supportModels =
            new ArrayList<Pair<String, Class<?>>>()
    {
        {
            add(new Pair<>("S9", CaptureDeviceS9.class));
            add(new Pair<>("S9+", CaptureDeviceS9.class));
            add(new Pair<>("S22+", CaptureDeviceS22.class));
        }
    };

    protected final String name;
    protected String[] notSupportBurninModels = {};

    protected long[] exposureForStandardAPI = new long[]{16666667L, 33333333L, 66666667L, 100000000L, 125000000L, 166666667L,
            250000000L, 300000000L, 500000000L};
    protected long defaultExposure = 66666668L;
    protected long searchingStartExposure = 16666667L;
    protected int defaultMinISO = 50;
    protected float defaultAF = (float) 7.6;
    protected float lensAperture = (float) 2.4;

    protected int AETargetGrayR = 150;
    protected int AETargetGrayG = 150;
    protected int AETargetGrayB = 150;
    /**
     * This is copied from AETargetGrayG when the field is initialised, so a subclass that changes
     * AETargetGrayG in its constructor leaves this default, and the starting AETargetGray, at 150.
     */
    protected int AETargetGrayDefault = AETargetGrayG;
    protected int AETargetGray = AETargetGrayDefault;
    protected int AETargetGrayMargin = 30;
    protected boolean useExposureFromList = false;
    protected int burstSize = 12;
    protected int[] burstSizeColor = {0, 0, 0};
    protected long w80Exposure = 125000000L;
    protected long w255Exposure = 16666667L;
    protected int AEBoostDivisor = 6;
    protected boolean colorCorrection = false;
    protected boolean tonemapCurve = true;
    /**
     * RggbChannelVector takes its values in the order red, green-even, green-odd, blue. These are
     * replaced whenever setColorGainTemperature is called.
     */
    protected RggbChannelVector colorCorrectionGains = new RggbChannelVector((float) 0.65, 0, (float) 0.7, (float) 0.65);
    protected boolean burstShotfixedExposure = false;
    protected long fixedExposureR = 0L;
    protected long fixedExposureG = 0L;
    protected long fixedExposureB = 0L;
    protected int compareModeFrameRate = 0;
    protected int profilingModeFrameRate = 0;
    protected int preMeasureThreshold = 800;
    protected int preMeasureHorizontalThreshold = 350;
    /**
     * Stays 0 until setColorGainTemperature runs.
     */
    int colorTemp=0;

    protected float defocusGain = 1.0f;
    protected boolean isHanjiModePhotoPossible = false;
    protected boolean availableLongExposure = false;

    protected CaptureDevice(String name) {
        this.name = name;
    }

    public long[] getExposureForStandardAPI() {
        return this.exposureForStandardAPI;
    }

    public RggbChannelVector getColorCorrectionGains() {
        return this.colorCorrectionGains;
    }

    public boolean shouldSetColorCorrection() {
        return this.colorCorrection;
    }

    public boolean shouldSetTonemapCurve() {
        return this.tonemapCurve;
    }

    public long getDefaultExposure() {
        return this.defaultExposure;
    }

    public long getSearchingStartExposure() {
        return this.searchingStartExposure;
    }

    public int getDefaultMinISO() { return this.defaultMinISO; }

    public float getDefaultAF() { return this.defaultAF; }

    public float getLensAperture() { return  this.lensAperture; }

    public int getAETargetGray() { return AETargetGray; }

    public int getAETargetGrayMargin() { return AETargetGrayMargin; }

    public int getAEBoostDivisor() { return AEBoostDivisor; }

    public void setAETargetGrayR() {
        AETargetGray = AETargetGrayR;
    }

    public void setAETargetGrayG() {
        AETargetGray = AETargetGrayG;
    }

    public void setAETargetGrayB() {
        AETargetGray = AETargetGrayB;
    }

    public void setAETargetGray(ColorIndex color) {
        switch (color) {
            case R:
                setAETargetGrayR();
                break;
            case G:
                setAETargetGrayG();
                break;
            case B:
                setAETargetGrayB();
                break;
            // Any other color leaves the current target unchanged.
            default:
        }
    }

    public void setAETargetDefault() {
        AETargetGray = AETargetGrayDefault;
    }

    /**
     * The offset is added to the default, not to the current target, so two calls with 20 both
     * give 170 rather than 190.
     */
    public void setAETargetAdd(int add) {
        AETargetGray = AETargetGrayDefault+add;
    }

    public boolean shouldSetExposureFromList()
    {
        return useExposureFromList;
    }

    public int getBurstSize(int c) {
        // A zero entry means the color has no size of its own and falls back to burstSize; with
        // the defaults, c=1 gives 12. c must be 0 to 2 or the array access throws.
        return burstSizeColor[c] == 0 ? burstSize : burstSizeColor[c];
    }

    public boolean shouldFixExposure() {
        return burstShotfixedExposure;
    }

    public long getFixedExposureR() { return fixedExposureR; }
    public long getFixedExposureG() { return fixedExposureG; }
    public long getFixedExposureB() { return fixedExposureB; }

    public long getFixedExposure(ColorIndex color) {
        switch (color) {
            case R:
                return getFixedExposureR();
            case G:
                return getFixedExposureG();
            case B:
                return getFixedExposureB();
            // Any color other than R, G or B uses the green exposure.
            default:
                return getFixedExposureG();
        }
    }

    public long getW80Exposure() {
        return w80Exposure;
    }

    public long getW255Exposure() {
        return w255Exposure;
    }

    public int getCompareModeFrameRate() { return compareModeFrameRate; }

    public int getProfilingModeFrameRate() { return profilingModeFrameRate; }

    public int getPreMeasureThreshold() { return preMeasureThreshold; }

    public int getPreMeasureHorizontalThreshold() { return preMeasureHorizontalThreshold; }

    public String getName() {
        return name;
    }

    private static CaptureDevice selectAndCreateCaptureDevice() {
        CaptureDevice captureDevice = null;

        String currentDeviceModel = Build.MODEL;
        for (Pair<String, Class<?>> model : supportModels) {
            Class<?> deviceType = model.second;
            try {
                //Get List of models from BurninDevice class
                String[] deviceNameList = BurninDevice.deviceNameMap.get(model.first);

                for (String deviceName : deviceNameList) {
                    if (currentDeviceModel.startsWith(deviceName)) {
                        Log.d(TAG, "Current Device " + currentDeviceModel + "(" + model.first + ")"
                                + " BOARD : " + Build.BOARD);

                        // getConstructor finds only a public no-argument constructor, so every
                        // class in supportModels needs one.
                        captureDevice = (CaptureDevice) (deviceType.getConstructor().newInstance());

                        return captureDevice;
                    }
                }
            } catch (IllegalAccessException e) {
                // A reflection failure is logged and the loop goes on to the next model entry
                // instead of stopping.
                e.printStackTrace();
                Log.d(TAG, "models field illegal in " + model.first + ".models");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Log.d(TAG, "newInstance Invocation error " + model.first);
            } catch (InstantiationException e) {
                e.printStackTrace();
                Log.d(TAG, "newInstance Instantiation error " + model.first);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Log.d(TAG, "getConstructor NoSuchMethodException error " + model.first);
            }
        }
        // No prefix matched.
        return null;
    }

    public static CaptureDevice getInstance() {
        // Only a non-null result is cached, so when no model matches, every call runs the
        // selection again and returns null.
        if (captureDeviceInstance == null) {
            captureDeviceInstance = selectAndCreateCaptureDevice();
        }
        return captureDeviceInstance;
    }

    public boolean isSupportedBurninDevice(String burninDeviceModelName) {
        boolean ret = true;
        // With the default empty array the loop never runs and every model is supported.
        for (String notSupportModelName : notSupportBurninModels) {
            if (BurninDevice.isModel(notSupportModelName, burninDeviceModelName)) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Does nothing here; a subclass can override it.
     */
    public void setCameraParametersForBurninDevice() {
    }

    protected ArrayList<float[][]> getLscMatrix( ) {
        ArrayList<float[][]> LscList = new ArrayList<float[][]>();

        // The base grid is 7 rows by 13 columns, all set to 1.0.
        int LscHeight = 7;
        int LscWidth = 13;
        float[][] LscMatrixBase = new float[LscHeight][LscWidth];

        for ( int y = 0; y < LscHeight; y++ )
            Arrays.fill(LscMatrixBase[y], 1.0f);

        // The same array object is added three times, so here the R, G and B entries share one
        // grid. List positions 0, 1 and 2 are read as R, G and B by the methods below.
        LscList.add(LscMatrixBase);
        LscList.add(LscMatrixBase);
        LscList.add(LscMatrixBase);

        return LscList;
    }

    /**
     * Flattens each channel row by row into caller-supplied arrays, which must hold at least
     * width×height values (91 for the base grid). For example, y=2 and x=5 go to index 2×13+5=31.
     */
    public void getReferenceLscMatrix( float[] matrixR, float[] matrixG, float[] matrixB )
    {
        ArrayList<float[][]> LscList = getLscMatrix();

        int LscHeight = LscList.get(0).length;
        int LscWidth = LscList.get(0)[0].length;

        for( int y = 0 ; y < LscHeight; y++)
            for( int x = 0 ; x < LscWidth; x++) {
                matrixR[y * LscWidth + x] = LscList.get(0)[y][x];
                matrixG[y * LscWidth + x] = LscList.get(1)[y][x];
                matrixB[y * LscWidth + x] = LscList.get(2)[y][x];
            }
    }

    /**
     * c selects the channel by list position (0 R, 1 G, 2 B) and is returned flattened into a new
     * array, using the same indexing as getReferenceLscMatrix.
     */
    public float[] getReferenceLscMatrixColor( int c )
    {
        ArrayList<float[][]> LscList = getLscMatrix();

        int LscHeight = LscList.get(0).length;
        int LscWidth = LscList.get(0)[0].length;
        float[] ret   = new float[LscWidth*LscHeight];

        for( int y = 0 ; y < LscHeight; y++)
            for( int x = 0 ; x < LscWidth; x++) {
                ret[y * LscWidth + x] = LscList.get(c)[y][x];
            }
        return ret;
    }

    public Pair<Integer, Integer> getLscSize()
    {
        ArrayList<float[][]> LscList = getLscMatrix();
        // The pair is (width, height), so the base grid gives (13, 7).
        return new Pair<Integer, Integer>(LscList.get(0)[0].length, LscList.get(0).length);
    }

    public static String getMaskPath()
    {
        // Uses the selected device's name as a folder, so it depends on getInstance having matched
        // a model.
        return getInstance().name + "/" + BurninDevice.getInstance().getShortName() + "_mask.png";
    }

    public double[] getEdgeProfiling()
    {
        double[] coeff =
        {
                -0.000000123310,
                0.00001758640,
                -0.000966721000,
                0.02566077200,
                -0.336917668000,
                2.95041269000,
                2.5070297020000
        };

        // The array initializer creates a new array on each call, so a caller can change the
        // result without affecting later calls.
        return coeff;
    }

    public float[] getAfterCaptureColorScale()
    {
        // Returns the scale 1.0 for all three channels; a subclass can override it.
        return new float[]{1.0f, 1.0f, 1.0f};
    }

    public void setColorGainTemperature(int k ) {
        colorTemp = k;
        // Recomputes the gains from the temperature every time, and keeps the temperature for
        // renameCompWfile.
        colorCorrectionGains = new CommonFunctions().colorTemperature(colorTemp);
    }

    /**
     * The path is joined without a separator, so intermediatePath must end with one. After
     * setColorGainTemperature(7200) the new name is "Comp_W[7200].png".
     */
    public void renameCompWfile(String intermediatePath){

        //rename Comp_W.png
        File rawfile = new File(intermediatePath + "Comp_W.png");

        // If setColorGainTemperature has never been called, colorTemp is 0 and the name becomes
        // Comp_W[0].png.
        File renameFile = new File(intermediatePath + "Comp_W[" + colorTemp + "]" + ".png");

        rawfile.renameTo(renameFile);

    }

    public float getDefocusGain() {
        return defocusGain;
    }

    public boolean isHanjiModePhotoPossible() {
        return this.isHanjiModePhotoPossible;
    }

    public boolean isAvailableLongExposure() {
        return this.availableLongExposure;
    }
    public String getDebugDeviceName() {
        // Gives the same value as getName.
        return getName();
    }
}

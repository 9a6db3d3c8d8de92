/*
 * Sets up capture settings for one device profile, picking between two hardware variants by board
 * name and using that choice for exposure behaviour, lens shading tables, edge profiling arrays
 * and colour scales. The constructor fills the inherited fields and caches the variant in lsi.
 * setCameraParametersForBurninDevice can later overwrite many of those fields when Hanji mode is
 * on. getLscMatrix, getEdgeProfiling and getAfterCaptureColorScale each match the current model
 * name, choose the LSI or QC data by lsi, and defer to the superclass for any model they don't
 * match.
 */
package com.sec.adl.secburninprofiler.device;

import android.hardware.camera2.params.RggbChannelVector;
import android.os.Build;
import android.util.Log;

import com.sec.adl.secburninprofiler.device.LSC.S22_LSI.LSC_S22_LSI_S21;
import com.sec.adl.secburninprofiler.device.LSC.S22_LSI.LSC_S22_LSI_S21U;
import com.sec.adl.secburninprofiler.device.LSC.S22_LSI.LSC_S22_LSI_S21p;
import com.sec.adl.secburninprofiler.device.LSC.S22_LSI.LSC_S22_LSI_S22;
import com.sec.adl.secburninprofiler.device.LSC.S22_LSI.LSC_S22_LSI_S22U;
import com.sec.adl.secburninprofiler.device.LSC.S22_LSI.LSC_S22_LSI_S22p;
import com.sec.adl.secburninprofiler.device.LSC.S22_LSI.LSC_S22_LSI_S23;
import com.sec.adl.secburninprofiler.device.LSC.S22_LSI.LSC_S22_LSI_S23U;
import com.sec.adl.secburninprofiler.device.LSC.S22_LSI.LSC_S22_LSI_S23p;
import com.sec.adl.secburninprofiler.device.LSC.S22_LSI.LSC_S22_LSI_S24;
import com.sec.adl.secburninprofiler.device.LSC.S22_LSI.LSC_S22_LSI_S24U;
import com.sec.adl.secburninprofiler.device.LSC.S22_LSI.LSC_S22_LSI_S24p;
import com.sec.adl.secburninprofiler.device.LSC.S22_QC.LSC_S22_QC_S21;
import com.sec.adl.secburninprofiler.device.LSC.S22_QC.LSC_S22_QC_S21U;
import com.sec.adl.secburninprofiler.device.LSC.S22_QC.LSC_S22_QC_S21p;
import com.sec.adl.secburninprofiler.device.LSC.S22_QC.LSC_S22_QC_S22;
import com.sec.adl.secburninprofiler.device.LSC.S22_QC.LSC_S22_QC_S22U;
import com.sec.adl.secburninprofiler.device.LSC.S22_QC.LSC_S22_QC_S22p;
import com.sec.adl.secburninprofiler.device.LSC.S22_QC.LSC_S22_QC_S23;
import com.sec.adl.secburninprofiler.device.LSC.S22_QC.LSC_S22_QC_S23U;
import com.sec.adl.secburninprofiler.device.LSC.S22_QC.LSC_S22_QC_S23p;
import com.sec.adl.secburninprofiler.device.LSC.S22_QC.LSC_S22_QC_S24;
import com.sec.adl.secburninprofiler.device.LSC.S22_QC.LSC_S22_QC_S24U;
import com.sec.adl.secburninprofiler.device.LSC.S22_QC.LSC_S22_QC_S24p;

import java.util.ArrayList;

public class CaptureDeviceS22 extends CaptureDevice {
    /**
     * Cached once in the constructor; every per-model lookup below reads it rather than checking
     * the board again.
     */
    private boolean lsi;

    public CaptureDeviceS22() {
        super("S22");


        // Must run before the branch at the end of the constructor, which reads lsi to set
        // exposure and defocus fields.
        lsi = isLSI();
        Log.e("CaptureDevice", lsi ? "Capture devices is LSI" : "Capture devices is QC");

        // Models that shouldn't perform burn-in profiling
        notSupportBurninModels = new String[]{"S8", "S8+", "S9", "S9+", "S10e", "S10", "S10+", "S10_5G", "Note8", "Note9", "Note10", "Note10+", "Note20", "Note20U", "A6+", "A7", "A8_Star", "S20", "S20+", "S20U", "A51", "A30", "A50", "A70"};

        // Ascending list from 16666000 to 500000000; searchingStartExposure below takes its first,
        // smallest entry.
        exposureForStandardAPI = new long[] {
                16666000L, 16949000L, 17241000L, 17543000L, 17857000L,
                18181000L, 18518000L, 18867000L, 19230000L, 19607000L,
                20000000L, 20408000L, 20833000L, 21276000L, 21739000L,
                22222000L, 22727000L, 23255000L, 23809000L, 24390000L,
                25000000L, 25641000L, 26315000L, 27027000L, 27777000L,
                28571000L, 29411000L, 30303030L, 31250000L, 32258000L,
                33333000L, 34482000L, 35714000L, 37037000L, 38461000L,
                40000000L, 41666000L, 43478000L, 45454000L, 47619000L,
                50000000L, 52631000L, 55555000L, 58823000L, 62500000L,
                66666000L, 71428000L, 76923000L, 83333000L, 90909000L,
                100000000L, 111111000L, 125000000L, 142857000L, 166666000L,
                200000000L, 250000000L, 333333000L, 500000000L
        };
        // Only a default: the LSI branch at the end of the constructor sets this back to true.
        useExposureFromList = false;

        // Integer division gives 100000000, which is also an entry in the list above.
        defaultExposure = 1000000000L/10;
        searchingStartExposure = exposureForStandardAPI[0];
        defaultMinISO = 50;
        defaultAF = 5.4f;
        lensAperture = 1.8f;
        colorCorrection = true;
        tonemapCurve = true;
        burstSize = 10;
        compareModeFrameRate = 120;
        profilingModeFrameRate = 120;

        colorCorrectionGains = new RggbChannelVector(1.0f, 1.0f, 1.0f, 1.0f);


        // Chained assignment: both AETargetGrayR and AETargetGrayDefault get 150, and the next
        // three lines copy that default.
        AETargetGrayR = AETargetGrayDefault = 150;
        AETargetGrayG = AETargetGrayDefault;
        AETargetGrayB = AETargetGrayDefault;
        AETargetGray = AETargetGrayDefault;
        AETargetGrayMargin = 3;
        burstShotfixedExposure = true;
        // Integer division truncates: R and B get 83333333 and G gets 50000000.
        fixedExposureR = 1000000000L/12;
        fixedExposureG = 1000000000L/20;
        fixedExposureB = 1000000000L/12;
        w80Exposure = 199218750L;
        w255Exposure = 33159721L;



        preMeasureThreshold = 600;
        preMeasureHorizontalThreshold = 350;

        isHanjiModePhotoPossible = true;

        // Variant-specific overrides, applied last so they replace the values set above.
        // availableLongExposure chosen here later decides the Hanji burst size.
        if(lsi) {
            useExposureFromList = true;
            availableLongExposure = false;
            defocusGain = 0.25f;
        } else {
            availableLongExposure = true;
            defocusGain = 0.5f;
        }
    }

    /**
     * True on any board whose name doesn't contain "taro"; such boards are logged as LSI and all
     * others as QC.
     */
    protected boolean isLSI() {
        return !Build.BOARD.contains("taro");
    }

    @Override
    public void setCameraParametersForBurninDevice() {
        // Without Hanji mode nothing changes and the constructor values stay in effect.
        if(BurninDevice.getInstance().getHanjiMode()) {
            AETargetGrayR = AETargetGrayDefault = 150;
            AETargetGrayG = AETargetGrayDefault;
            AETargetGrayB = AETargetGrayDefault;
            AETargetGray = AETargetGrayDefault;
            // Margin widens from the constructor's 3 to 5.
            AETargetGrayMargin = 5;
            burstShotfixedExposure = true;
            preMeasureThreshold = 9999999;
            preMeasureHorizontalThreshold = 9999999;
            // All three channels get the same fixed exposure here, unlike the constructor, where G
            // differs from R and B.
            fixedExposureR = 30000000000L;
            fixedExposureG = 30000000000L;
            fixedExposureB = 30000000000L;
            defaultMinISO = 50;

            w80Exposure = 2000000000L;
            w255Exposure = 1000000000;

            // Ties burst size to the variant: an LSI board has availableLongExposure false and
            // gets 6, a QC board gets 10.
            if (availableLongExposure) {
                burstSize = 10;
            } else {
                burstSize = 6;
            }
        }
    }

    @Override
    protected ArrayList<float[][]> getLscMatrix() {
        float[][] matrixR;
        float[][] matrixG;
        float[][] matrixB;

        // Each branch takes all three channels from the same model's table class, using the LSI or
        // QC package by lsi.
        if(BurninDevice.isModel("S21")) {
            matrixR = lsi ? LSC_S22_LSI_S21.LSC_S21_R : LSC_S22_QC_S21.LSC_S21_R;
            matrixG = lsi ? LSC_S22_LSI_S21.LSC_S21_G : LSC_S22_QC_S21.LSC_S21_G;
            matrixB = lsi ? LSC_S22_LSI_S21.LSC_S21_B : LSC_S22_QC_S21.LSC_S21_B;
        } else if(BurninDevice.isModel("S21+")) {
            matrixR = lsi ? LSC_S22_LSI_S21p.LSC_S21p_R : LSC_S22_QC_S21p.LSC_S21p_R;
            matrixG = lsi ? LSC_S22_LSI_S21p.LSC_S21p_G : LSC_S22_QC_S21p.LSC_S21p_G;
            matrixB = lsi ? LSC_S22_LSI_S21p.LSC_S21p_B : LSC_S22_QC_S21p.LSC_S21p_B;
        } else if(BurninDevice.isModel("S21U")) {
            matrixR = lsi ? LSC_S22_LSI_S21U.LSC_S21U_R : LSC_S22_QC_S21U.LSC_S21U_R;
            matrixG = lsi ? LSC_S22_LSI_S21U.LSC_S21U_G : LSC_S22_QC_S21U.LSC_S21U_G;
            matrixB = lsi ? LSC_S22_LSI_S21U.LSC_S21U_B : LSC_S22_QC_S21U.LSC_S21U_B;
        } else if (BurninDevice.isModel("S22")) {
            matrixR = lsi ? LSC_S22_LSI_S22.LSC_S22_R : LSC_S22_QC_S22.LSC_S22_R;
            matrixG = lsi ? LSC_S22_LSI_S22.LSC_S22_G : LSC_S22_QC_S22.LSC_S22_G;
            matrixB = lsi ? LSC_S22_LSI_S22.LSC_S22_B : LSC_S22_QC_S22.LSC_S22_B;
        } else if (BurninDevice.isModel("S22+")) {
            matrixR = lsi ? LSC_S22_LSI_S22p.LSC_S22p_R : LSC_S22_QC_S22p.LSC_S22p_R;
            matrixG = lsi ? LSC_S22_LSI_S22p.LSC_S22p_G : LSC_S22_QC_S22p.LSC_S22p_G;
            matrixB = lsi ? LSC_S22_LSI_S22p.LSC_S22p_B : LSC_S22_QC_S22p.LSC_S22p_B;
        } else if (BurninDevice.isModel("S22U")) {
            matrixR = lsi ? LSC_S22_LSI_S22U.LSC_S22U_R : LSC_S22_QC_S22U.LSC_S22U_R;
            matrixG = lsi ? LSC_S22_LSI_S22U.LSC_S22U_G : LSC_S22_QC_S22U.LSC_S22U_G;
            matrixB = lsi ? LSC_S22_LSI_S22U.LSC_S22U_B : LSC_S22_QC_S22U.LSC_S22U_B;
        } else if (BurninDevice.isModel("S23")) {
            matrixR = lsi ? LSC_S22_LSI_S23.LSC_S23_R : LSC_S22_QC_S23.LSC_S23_R;
            matrixG = lsi ? LSC_S22_LSI_S23.LSC_S23_G : LSC_S22_QC_S23.LSC_S23_G;
            matrixB = lsi ? LSC_S22_LSI_S23.LSC_S23_B : LSC_S22_QC_S23.LSC_S23_B;
        } else if (BurninDevice.isModel("S23+")) {
            matrixR = lsi ? LSC_S22_LSI_S23p.LSC_S23p_R : LSC_S22_QC_S23p.LSC_S23p_R;
            matrixG = lsi ? LSC_S22_LSI_S23p.LSC_S23p_G : LSC_S22_QC_S23p.LSC_S23p_G;
            matrixB = lsi ? LSC_S22_LSI_S23p.LSC_S23p_B : LSC_S22_QC_S23p.LSC_S23p_B;
        } else if (BurninDevice.isModel("S23U")) {
            matrixR = lsi ? LSC_S22_LSI_S23U.LSC_S23U_R : LSC_S22_QC_S23U.LSC_S23U_R;
            matrixG = lsi ? LSC_S22_LSI_S23U.LSC_S23U_G : LSC_S22_QC_S23U.LSC_S23U_G;
            matrixB = lsi ? LSC_S22_LSI_S23U.LSC_S23U_B : LSC_S22_QC_S23U.LSC_S23U_B;
        } else if (BurninDevice.isModel("S24") || BurninDevice.isModel("S25")) {
            matrixR = lsi ? LSC_S22_LSI_S24.LSC_S24_R : LSC_S22_QC_S24.LSC_S24_R;
            matrixG = lsi ? LSC_S22_LSI_S24.LSC_S24_G : LSC_S22_QC_S24.LSC_S24_G;
            matrixB = lsi ? LSC_S22_LSI_S24.LSC_S24_B : LSC_S22_QC_S24.LSC_S24_B;
        } else if (BurninDevice.isModel("S24+") || BurninDevice.isModel("S25+")) {
            matrixR = lsi ? LSC_S22_LSI_S24p.LSC_S24p_R : LSC_S22_QC_S24p.LSC_S24p_R;
            matrixG = lsi ? LSC_S22_LSI_S24p.LSC_S24p_G : LSC_S22_QC_S24p.LSC_S24p_G;
            matrixB = lsi ? LSC_S22_LSI_S24p.LSC_S24p_B : LSC_S22_QC_S24p.LSC_S24p_B;
        } else if (BurninDevice.isModel("S24U") || BurninDevice.isModel("S25U")) {
            matrixR = lsi ? LSC_S22_LSI_S24U.LSC_S24U_R : LSC_S22_QC_S24U.LSC_S24U_R;
            matrixG = lsi ? LSC_S22_LSI_S24U.LSC_S24U_G : LSC_S22_QC_S24U.LSC_S24U_G;
            matrixB = lsi ? LSC_S22_LSI_S24U.LSC_S24U_B : LSC_S22_QC_S24U.LSC_S24U_B;
        } else {
            // An unmatched model returns the superclass list, skipping the R, G, B list built
            // below.
            return super.getLscMatrix();
        }

        ArrayList<float[][]> lscList = new ArrayList<>();
        lscList.add(matrixR);
        lscList.add(matrixG);
        lscList.add(matrixB);

        return lscList;
    }

    @Override
    public double[] getEdgeProfiling() {
        if(BurninDevice.isModel("S21U")) {
            return lsi ? new double[]{-0.0000000198068, 0.00000314041, -0.000191567, 0.005677528, -0.086118594, 1.639454642, 0.123484695, 50.0} :
                    new double[]{-0.0000000168824, 0.00000264569, -0.000160999, 0.00478987, -0.071938623, 1.504642847, -0.224278831, 50.0};

        }
        if(BurninDevice.isModel("S22U")) {
            return lsi ? new double[]{-0.0000000223342, 0.00000353975, -0.000213502, 0.006138665, -0.088791235, 1.680331067, -1.112465679, 50.0} :
                    new double[]{-8.8982E-9, 1.29367E-6, -7.09851E-5, 0.001871483, -0.027605869, 1.313103659, -1.557465002, 50.0};
        }
        if(BurninDevice.isModel("S23U")) {
            return lsi ? new double[]{-8.77324E-9, 1.40016E-6, -8.70789E-5, 0.002663844, -0.041579954, 1.312552972, -0.710095891, 50.0} :
                    new double[]{-7.02271E-9, 1.17431E-6, -7.66751E-5, 0.002464234, -0.040304713, 1.314719095, -1.854250051, 50.0};
        }

        return super.getEdgeProfiling();
    }

    @Override
    public float[] getAfterCaptureColorScale() {
        if(BurninDevice.isModel("S23")) {
            return lsi ? LSC_S22_LSI_S23.scale : LSC_S22_QC_S23.scale;
        }

        if(BurninDevice.isModel("S23+")) {
            return new float[]{1f, 1f, 1f};
        }

        if(BurninDevice.isModel("S23U")) {
            return new float[]{1f, 1f, 1f};
        }

        return super.getAfterCaptureColorScale();
    }

    @Override
    public boolean shouldSetTonemapCurve() {
        return tonemapCurve;
    }

    @Override
    public long[] getExposureForStandardAPI() {
        return exposureForStandardAPI;
    }

    @Override
    public String getDebugDeviceName() {
        return getName() + (isLSI() ? "LSI" : "QC");
    }
}

package com.sec.adl.secburninprofiler.device.LSC.S22_LSI;

import com.sec.adl.secburninprofiler.device.LSC.NeutralLsc;

/**
 * Lens shading grids for the S22U target on the LSI camera board; neutral, as its calibration
 * data is not in the project.
 */
public abstract class LSC_S22_LSI_S22U {
    public static float[][] LSC_S22U_R = NeutralLsc.grid();
    public static float[][] LSC_S22U_G = NeutralLsc.grid();
    public static float[][] LSC_S22U_B = NeutralLsc.grid();
}

package com.sec.adl.secburninprofiler.device.LSC.S22_QC;

import com.sec.adl.secburninprofiler.device.LSC.NeutralLsc;

/**
 * Lens shading grids for the S23U target on the QC camera board; neutral, as its calibration
 * data is not in the project.
 */
public abstract class LSC_S22_QC_S23U {
    public static float[][] LSC_S23U_R = NeutralLsc.grid();
    public static float[][] LSC_S23U_G = NeutralLsc.grid();
    public static float[][] LSC_S23U_B = NeutralLsc.grid();
}

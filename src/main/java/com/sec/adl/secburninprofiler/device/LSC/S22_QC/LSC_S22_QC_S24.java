package com.sec.adl.secburninprofiler.device.LSC.S22_QC;

import com.sec.adl.secburninprofiler.device.LSC.NeutralLsc;

/**
 * Lens shading grids for the S24 target on the QC camera board; neutral, as its calibration
 * data is not in the project.
 */
public abstract class LSC_S22_QC_S24 {
    public static float[][] LSC_S24_R = NeutralLsc.grid();
    public static float[][] LSC_S24_G = NeutralLsc.grid();
    public static float[][] LSC_S24_B = NeutralLsc.grid();
}

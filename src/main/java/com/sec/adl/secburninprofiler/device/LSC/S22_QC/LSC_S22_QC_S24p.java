package com.sec.adl.secburninprofiler.device.LSC.S22_QC;

import com.sec.adl.secburninprofiler.device.LSC.NeutralLsc;

/**
 * Lens shading grids for the S24p target on the QC camera board; neutral, as its calibration
 * data is not in the project.
 */
public abstract class LSC_S22_QC_S24p {
    public static float[][] LSC_S24p_R = NeutralLsc.grid();
    public static float[][] LSC_S24p_G = NeutralLsc.grid();
    public static float[][] LSC_S24p_B = NeutralLsc.grid();
}

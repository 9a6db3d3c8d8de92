package com.sec.adl.secburninprofiler.device.LSC.S22_LSI;

import com.sec.adl.secburninprofiler.device.LSC.NeutralLsc;

/**
 * Lens shading grids for the S21p target on the LSI camera board; neutral, as its calibration
 * data is not in the project.
 */
public abstract class LSC_S22_LSI_S21p {
    public static float[][] LSC_S21p_R = NeutralLsc.grid();
    public static float[][] LSC_S21p_G = NeutralLsc.grid();
    public static float[][] LSC_S21p_B = NeutralLsc.grid();
}

package com.sec.adl.secburninprofiler.device.LSC;

import java.util.Arrays;

/**
 * Lens shading grid for a target whose calibration data the project does not hold: 31 by 19
 * entries of 1f, which leave the capture as it is.
 */
public final class NeutralLsc {
    private NeutralLsc() {}

    public static float[][] grid() {
        float[][] grid = new float[31][19];
        for (float[] row : grid) {
            Arrays.fill(row, 1f);
        }
        return grid;
    }
}

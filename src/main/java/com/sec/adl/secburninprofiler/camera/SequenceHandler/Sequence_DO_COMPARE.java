/*
 * On the exact command DO_COMPARE, gathers the screen resolution, checker counts, physical width
 * and model from the burn-in device. It passes these with the capture path to
 * MainActivity.doCompare, which fills a 15-slot float array. Twelve of those slots, plus both
 * capture exposures, are then logged as one space-separated line under the CAL_JND tag.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.main.MainActivity;

import java.util.Arrays;

public class Sequence_DO_COMPARE extends SequenceHandler {
    public final String sequenceName = "DO_COMPARE";

    public Sequence_DO_COMPARE(SequenceContext context) {
        super(context);
    }

    @Override
    public boolean matchCommand(String command){
        return command.compareTo(sequenceName) == 0;
    }

    @Override
    public void handleCommand(String command){
        Log.i("acaran", "[Sequence]"+sequenceName);
        int[] resolution = burninDevice.getScreenResolution();
        int[] checkerCount = burninDevice.getCheckerSize();
        float screenSize_mm = burninDevice.getScreenWidthInMM();
        float msg[] = new float[15];
        // Every slot starts at -1, so any slot doCompare leaves untouched is logged as -1.0.
        Arrays.fill(msg, -1);
        MainActivity.doCompare(context.getResources().getAssets(), burninDevice.getModelName(), resolution[0], resolution[1], checkerCount[0], checkerCount[1], path, screenSize_mm, msg, burninDevice.getAFCApplied(), chessboardCropAndWarp);
        String jndLine = "";

        // The order is slots 0–2, 9–11, the W255 and W80 exposures, then 3–5 and 12–14. Slots 6–8
        // are never logged. "%.1f" uses the default locale, so 2.35 prints as 2.4 or, in some
        // locales, 2,4.
        jndLine += String.format("%.1f",msg[0]) + " ";
        jndLine += String.format("%.1f",msg[1]) + " ";
        jndLine += String.format("%.1f",msg[2]) + " ";

        jndLine += String.format("%.1f",msg[9]) + " ";
        jndLine += String.format("%.1f",msg[10]) + " ";
        jndLine += String.format("%.1f",msg[11]) + " ";

        // The exposures are appended unformatted with an L suffix, e.g. "20000000L ".
        jndLine +=captureDevice.getW255Exposure()+"L ";
        jndLine +=captureDevice.getW80Exposure()+"L ";

        jndLine += String.format("%.1f",msg[3]) + " ";
        jndLine += String.format("%.1f",msg[4]) + " ";
        jndLine += String.format("%.1f",msg[5]) + " ";

        jndLine += String.format("%.1f",msg[12]) + " ";
        jndLine += String.format("%.1f",msg[13]) + " ";
        jndLine += String.format("%.1f",msg[14]);
        Log.d("CAL_JND",jndLine);
    }
}

package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.graphics.BitmapFactory;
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
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;

        int[] resolution = burninDevice.getScreenResolution();
        int[] checkerCount = burninDevice.getCheckerSize();
        float screenSize_mm = burninDevice.getScreenWidthInMM();
        Object talk0[] = new Object[1];
        Object talk1[] = new Object[1];
        Object talk2[] = new Object[1];
        Object talk3[] = new Object[1];
        Object talk4[] = new Object[1];
        Object talk5[] = new Object[1];
        Object talk9[] = new Object[1];
        Object talk10[] = new Object[1];
        Object talk11[] = new Object[1];
        Object talk12[] = new Object[1];
        Object talk13[] = new Object[1];
        Object talk14[] = new Object[1];

        // doCompare fills msg. The -1 prefill marks slots it leaves unset. Only indices 0-5 and
        // 9-14 are read below.
        float msg[] = new float[15];
        Arrays.fill(msg, -1);
        // Resolution and checker count are unpacked as [0] and [1], so each array needs at least
        // two elements.
        MainActivity.doCompare(context.getResources().getAssets(), burninDevice.getModelName(), resolution[0], resolution[1], checkerCount[0], checkerCount[1], path, screenSize_mm, msg, burninDevice.getAFCApplied(), chessboardCropAndWarp);
        // The log line order is msg 0, 1, 2, 9, 10, 11, then the W255 and W80 exposures with an
        // "L" suffix, then msg 3, 4, 5, 12, 13, 14.
        String color = "";

        color += String.format("%.1f",talk0[0] = msg[0]) + " ";
        color += String.format("%.1f",talk1[0] = msg[1]) + " ";
        color += String.format("%.1f",talk2[0] = msg[2]) + " ";

        color += String.format("%.1f",talk9[0] = msg[9]) + " ";
        color += String.format("%.1f",talk10[0] = msg[10]) + " ";
        color += String.format("%.1f",talk11[0] = msg[11]) + " ";

        color +=captureDevice.getW255Exposure()+"L ";
        color +=captureDevice.getW80Exposure()+"L ";

        color += String.format("%.1f",talk3[0] = msg[3]) + " ";
        color += String.format("%.1f",talk4[0] = msg[4]) + " ";
        color += String.format("%.1f",talk5[0] = msg[5]) + " ";

        color += String.format("%.1f",talk12[0] = msg[12]) + " ";
        color += String.format("%.1f",talk13[0] = msg[13]) + " ";
        color += String.format("%.1f",talk14[0] = msg[14]);
        Log.d("CAL_JND",color);
    }
}

/*
 * Handles commands of the form CAMERA_STILL_<name>_<colour> by capturing the display into files
 * named path + "[colour]" + name. Two paths are chosen by the same long-exposure rule as the
 * exposure handlers. Without long exposure support, it takes a pseudo long exposure and writes
 * .dat and .jpg files. Otherwise, it opens .jpg and .dng streams on the shared camera action,
 * triggers a compare capture and waits for it.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.R;
import com.sec.secdemuraprofiler.profiling.ImageData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Sequence_CAMERA_STILL extends SequenceHandler {
    public final String sequenceName = "CAMERA_STILL";

    public Sequence_CAMERA_STILL(SequenceContext context) {
        super(context);
    }

    @Override
    public boolean matchCommand(String command){
        // This is a prefix match, so only commands with the trailing underscore reach this
        // handler.
        return command.startsWith(sequenceName + "_");
    }

    @Override
    public void handleCommand(String command){
        Log.i("acaran", "[Sequence]"+sequenceName);
        // The name runs from after the second underscore to the last one. For
        // CAMERA_STILL_before_R, the underscores sit at 6 and 12 and the last at 19, so
        // substring(13, 19) gives "before". CAMERA_STILL_a_b_R gives "a_b". CAMERA_STILL_X makes
        // the start exceed the end and throws.
        String fileName = command.substring(command.indexOf("_", command.indexOf("_")+1)+1, command.lastIndexOf("_"));
        // Known names get a fixed capitalisation whatever case was sent; any other name is kept as
        // sent.
        switch(fileName.toLowerCase()) {
            case "before":
                fileName = "Before";
                break;
            case "after":
                fileName = "After";
                break;
            case "afc":
                fileName = "AFC";
                break;
            default:
        }
        // The colour tag is the text after the last underscore, e.g. "R" for
        // CAMERA_STILL_before_R.
        String rgb = command.substring(command.lastIndexOf("_") + 1);
        cameraProgress.increaseProgress();
        cameraProgress.updateProgress(context.getString(R.string.IDS_BURNIN_PROGRESS_CAPTURINGORIGINALDISPLAY));
        if(cameraState.isLongExposure() && !captureDevice.isAvailableLongExposure()){
            // Deleting these first means no .dng or .jpg from an earlier real capture remains
            // beside the new pseudo-exposure output.
            for(String extension : new String[] { "dng", "jpg" }) {
                File f = new File(path + "[" + rgb + "]" + fileName + "." + extension);
                if (f.exists())
                    f.delete();
            }
            ImageData imageData = cameraAction.pseudoLongExposureCapture();
            imageData.saveFile(path + "[" + rgb + "]" + fileName + ".dat");
            imageData.imWrite(path + "[" + rgb + "]" + fileName + ".jpg",true);
        }else{
            try {
                // A path that cannot be opened turns into an IllegalStateException, which ends the
                // handler before any capture.
                cameraAction.imageOutputStream = new FileOutputStream(path + "[" + rgb + "]" + fileName + ".jpg");
                cameraAction.rawImageOutputStream = new FileOutputStream(path+ "[" + rgb + "]" + fileName + ".dng");
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
            cameraAction.takePictureForCompare();
            cameraState.waitForCapture();
        }

    }
}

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
        // Needs a trailing underscore, so a bare "CAMERA_STILL" is not matched.
        return command.startsWith(sequenceName + "_");
    }

    @Override
    public void handleCommand(String command){
        Log.i("acaran", "[Sequence]"+sequenceName);
        // The name lies between the second and the last underscore. For example,
        // "CAMERA_STILL_before_R" gives "before" and RGB "R". Inner underscores stay in the name.
        String FileName = command.substring(command.indexOf("_", command.indexOf("_")+1)+1, command.lastIndexOf("_"));
        // Known names are normalised case-insensitively. Any other name is kept as written.
        switch(FileName.toLowerCase()) {
            case "before":
                FileName = "Before";
                break;
            case "after":
                FileName = "After";
                break;
            case "afc":
                FileName = "AFC";
                break;
            default:
        }
        String RGB = command.substring(command.lastIndexOf("_") + 1);
        cameraProgress.increaseProgress();
        cameraProgress.updateProgress(context.getString(R.string.IDS_BURNIN_PROGRESS_CAPTURINGORIGINALDISPLAY));
        // This path writes .dat and .jpg but never .dng. Old files for this name are deleted first
        // so no stale .dng remains beside the new capture.
        if(cameraState.isLongExposure() && !captureDevice.isAvailableLongExposure()){
            for(String extension : new String[] { "dng", "jpg" }) {
                File f = new File(path + "[" + RGB + "]" + FileName + "." + extension);
                if (f.exists())
                    f.delete();
            }
            ImageData imageData = cameraAction.pseudoLongExposureCapture();
            imageData.saveFile(path + "[" + RGB + "]" + FileName + ".dat");
            imageData.imWrite(path + "[" + RGB + "]" + FileName + ".jpg",true);
        }else{
            try {
                // Streams are assigned before the capture so its output goes to the [RGB]Name
                // files.
                cameraAction.imageOutputStream = new FileOutputStream(path + "[" + RGB + "]" + FileName + ".jpg");
                cameraAction.rawImageOutputStream = new FileOutputStream(path+ "[" + RGB + "]" + FileName + ".dng");
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
            cameraAction.takePictureForCompare();
            cameraState.waitForCapture();
        }

    }
}

/*
 * On the exact command DEMURA_GLUT_REQUEST, removes any old SMDSP.bin under path, sends the
 * request, and then polls until the file exists with the length the NetworkNode singleton reports
 * in fileSizeToWrite.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.util.Log;

import com.sec.adl.secburninprofiler.network.NetworkNode;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Sequence_DEMURA_GLUT_REQUEST extends SequenceHandler {
    public final String sequenceName = "DEMURA_GLUT_REQUEST";

    public Sequence_DEMURA_GLUT_REQUEST(SequenceContext context) {
        super(context);
    }

    @Override
    public boolean matchCommand(String command){
        return command.compareTo(sequenceName) == 0;
    }

    @Override
    public void handleCommand(String command){
        Log.i("acaran", "[Sequence]"+sequenceName);

        String glut_file_path = path+"SMDSP.bin";
        // The old file is removed before the request, so a leftover copy of the right size cannot
        // end the wait early.
        File glut_file = new File(glut_file_path);
        if(glut_file.exists())
            glut_file.delete();

        networkSender.SendAndWait("DEMURA_GLUT_REQUEST");

        try {
            Thread.sleep(1000);
            Log.d("acaran","wait SMDSP.bin");
            // poll until the received file exists and has the expected size
            while (true) {
                try {
                    Thread.sleep(100);
                    // Opening a reader throws FileNotFoundException while the file is absent,
                    // which sends the loop round again every 100 ms. The loop has no time limit.
                    new FileReader(glut_file_path).close();
                    if (glut_file.length() == NetworkNode.getInstance().fileSizeToWrite)
                        break;
                } catch (IOException e) {
                    continue;
                }
            }
            Thread.sleep(10);
            Log.d("acaran","file is on SMDSP.bin");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

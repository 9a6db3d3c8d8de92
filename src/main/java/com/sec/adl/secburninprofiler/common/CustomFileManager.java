/*
 * File helpers: deleting a burst's DNG files by name, creating a folder under external storage,
 * and removing a tree depth-first while sparing any path that contains a given substring.
 */
package com.sec.adl.secburninprofiler.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class CustomFileManager
{
    /**
     * path is joined to file names with no separator, so it must end in one; frame i removes
     * R<i>.dng, G<i>.dng and B<i>.dng. The three cali_ files are deleted on every pass, later
     * attempts doing nothing, and a burstSize of 0 deletes nothing.
     */
    public void deleteDNG(String path, int burstSize)
    {
        for (int i = 0; i < burstSize; i++)
        {
            File fR = new File(path + "R" + String.valueOf(i) + ".dng");
            File fG = new File(path + "G" + String.valueOf(i) + ".dng");
            File fB = new File(path + "B" + String.valueOf(i) + ".dng");
            File fcaliR = new File(path + "cali_R.dng");
            File fcaliG = new File(path + "cali_G.dng");
            File fcaliB = new File(path + "cali_B.dng");
            fR.delete();
            fG.delete();
            fB.delete();
            fcaliR.delete();
            fcaliG.delete();
            fcaliB.delete();
        }
    }

    public boolean createDirIfNotExists(String path)
    {
        boolean ret = true;
        // path is resolved under the external storage root; the result is true when the folder
        // already exists or mkdirs creates it.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.exists())
        {
            if (!file.mkdirs())
            {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
                ret = false;
            }
        }
        return ret;
    }

    public void deleteRecursive(File fileOrDirectory, String path_to_exclude)
    {
        // Children go first because a directory cannot be deleted while it holds files; an
        // excluded descendant therefore also keeps each ancestor directory, whose delete fails and
        // is logged.
        if (fileOrDirectory.isDirectory())
        {
            for (File child : fileOrDirectory.listFiles())
            {
                deleteRecursive(child, path_to_exclude);
            }
        }
        // The exclusion is a substring match on the absolute path, so any file whose path contains
        // path_to_exclude anywhere is kept.
        if (!fileOrDirectory.getAbsolutePath().contains(path_to_exclude))
        {
            if (!fileOrDirectory.delete()) {
                Log.e("JaneDoe", "failed to delete file : " + fileOrDirectory.getPath() );
            }else{
                Log.e("JaneDoe", "deleteRecursive(), deleting : " + fileOrDirectory.getName());
            }
        }
    }
}

/*
 * Checks Build.MODEL against a fixed set of model prefixes, through one shared instance that is
 * created on first use.
 */
package com.sec.adl.secburninprofiler.device;

import android.os.Build;

public class CameraSupport {
    private CameraSupport() {}
    static private CameraSupport mCameraSupport = null;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    static public CameraSupport getInstance()
    {
        if(mCameraSupport == null)
        {
            mCameraSupport = new CameraSupport();
        }
        return mCameraSupport;
    }

    public boolean isQualcommCameraDevice()
    {
        String modelName = Build.MODEL;

        // A match is by prefix, so any model string that begins with one of these ten values
        // returns true.
        if(modelName.startsWith("SM-G960U")
                || modelName.startsWith("SC-02K") || modelName.startsWith("SCV38")
                || modelName.startsWith("SM-G9600") || modelName.startsWith("SM-G960W")
                || modelName.startsWith("SM-G965U")
                || modelName.startsWith("SC-03K") || modelName.startsWith("SCV39")
                || modelName.startsWith("SM-G9650") || modelName.startsWith("SM-G965W"))
        {
            return true;
        }
        return false;
     }
}

/*
 * Wraps a native builder created from a Hanji-mode flag, keeps three input images and a directory
 * alongside it, and runs the native build step with a sequence context.
 */
package com.sec.adl.secburninprofiler.device;

import com.sec.adl.secburninprofiler.camera.SequenceHandler.SequenceContext;
import com.sec.secdemuraprofiler.profiling.ImageData;

public class MdnieBuilder {
    private ImageData zeroImage;
    private ImageData averageImage;
    private ImageData whiteImage;

    private String dir;

    /**
     * Zero means no native instance; finalize checks this before destroying it.
     */
    protected long nativeObject;

    public long getNativeObject() { return nativeObject; }

    @Override
    protected void finalize() {
        if (nativeObject != 0)
            destroyNativeInstance();
    }

    private native long newNativeObject(boolean hanjiMode);
    public native void build(SequenceContext context);
    public native void destroyNativeInstance();
    public native void setDebugMode(boolean onOff);

    public MdnieBuilder(ImageData zero, ImageData average, ImageData white, String dir, boolean hanjiMode) {
        this.zeroImage = zero;
        this.averageImage = average;
        this.whiteImage = white;
        this.dir = dir;
        // Creates the native instance last, after the Java fields are set.
        this.nativeObject = this.newNativeObject(hanjiMode);
    }
}

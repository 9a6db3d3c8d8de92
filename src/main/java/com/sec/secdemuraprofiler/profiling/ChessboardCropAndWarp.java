/*
 * Wraps a native object created from a folder path. The instance is passed to BurstImage's native
 * calls, and its handle is exposed through getNativeObject. finalize destroys the native object
 * only when the handle is nonzero.
 */
package com.sec.secdemuraprofiler.profiling;

public class ChessboardCropAndWarp {
    private long nativeObject;

    public long getNativeObject() {
        return nativeObject;
    }

    @Override
    protected void finalize() {
        if (this.nativeObject != 0)
            destroyNativeInstance();
    }

    public ChessboardCropAndWarp(String folder) {
        // The handle comes only from native code; a value of 0 makes finalize skip destruction.
        this.nativeObject = newNativeObject(folder);
    }

    private native long newNativeObject(String folder);

    public native void destroyNativeInstance();

    public native int loadCaliFile(int fileType);

    public native int saveCaliFile(int fileType);

    public native void copyWaripingInfo(int type, int refValue);

    public native int getWarpingPoints(int type);

}

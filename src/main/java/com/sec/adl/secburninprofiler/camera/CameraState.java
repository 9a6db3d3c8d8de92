/*
 * Process-wide holder of capture settings and flags, created lazily by getInstance and shared by
 * the camera classes. Defaults come from CaptureDevice, with fixed fallbacks when it has no
 * instance. The static block fixes MinISO and DEFAULT_AF once, at class load, while initState
 * reloads exposure and the pre-measure thresholds. Two atomic flags coordinate threads: a caller
 * sets waited to true before a capture, and waitForCapture spins until a saver clears it.
 */
package com.sec.adl.secburninprofiler.camera;

import com.sec.adl.secburninprofiler.device.CaptureDevice;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class CameraState {
    protected static CameraState mCameraState = null;

    public final static int MinISO;
    public final static float DEFAULT_AF;

    private AtomicBoolean mWaited = new AtomicBoolean(false);
    private AtomicBoolean mBurstCaptureCompleted = new AtomicBoolean(true);

    public AtomicLong currentCaptureExposure = new AtomicLong(0);
    private boolean mFirstCapturedAfterAE = false;

    private boolean mCompareMode = false;
    private boolean mAEMode = false;

    private long mExposure;
    private boolean mEngMode = false;
    private boolean mRBMode = false;

    private float mLastAFResult = DEFAULT_AF;

    private int afFailCount = 0;

    private int mState = 0;

    public HashMap mLongExposureChecked = new HashMap();
    public boolean mIsFinalAEShot = false;

    static {
        CaptureDevice cd = CaptureDevice.getInstance();
        // These are final, so they keep the values seen at class load even if a CaptureDevice
        // instance appears later.
        MinISO = (cd == null) ? 50 : cd.getDefaultMinISO();
        DEFAULT_AF = (cd == null) ? 7.6f : cd.getDefaultAF();
    }

    public int preMeasureThreshold;
    public int preMeasureHorizontalThreshold;

    protected CameraState() {
        CaptureDevice cd = CaptureDevice.getInstance();
        mExposure = (cd == null) ? 66666667L : cd.getDefaultExposure();
        preMeasureThreshold = (cd == null) ? 800 : cd.getPreMeasureThreshold();
        preMeasureHorizontalThreshold = (cd == null) ? 350 : cd.getPreMeasureHorizontalThreshold();
    }

    public static CameraState getInstance() {
        if (mCameraState == null) mCameraState = new CameraState();
        return mCameraState;
    }

    /**
     * Resets per-run values; mEngMode, mRBMode, both atomic flags and mLongExposureChecked keep
     * their values across calls.
     */
    public void initState() {
        // A new AtomicLong replaces the old one, so any holder of the previous reference no longer
        // sees later updates.
        currentCaptureExposure = new AtomicLong(0);
        mFirstCapturedAfterAE = false;
        mCompareMode = false;
        mAEMode = false;

        CaptureDevice cd = CaptureDevice.getInstance();
        mExposure = (cd == null) ? 66666667L : cd.getDefaultExposure();
        preMeasureThreshold = (cd == null) ? 800 : cd.getPreMeasureThreshold();
        preMeasureHorizontalThreshold = (cd == null) ? 350 : cd.getPreMeasureHorizontalThreshold();

        mLastAFResult = DEFAULT_AF;
        afFailCount = 0;

        mState = 0;

        mIsFinalAEShot = false;
    }

    public void setBurstCaptureCompleted(boolean newVal) {
        mBurstCaptureCompleted.set(newVal);
    }

    public void setWaited(boolean newVal) {
        mWaited.set(newVal);
    }

    public void setCompareMode(boolean newVal) {
        mCompareMode = newVal;
    }

    public void setAEMode(boolean newVal) {
        // Entering AE mode starts a fresh round and drops the recorded long-exposure checks and
        // the final-shot flag; leaving AE mode keeps them.
        if(newVal)
        {
            mLongExposureChecked.clear();
            mIsFinalAEShot = false;
        }
        mAEMode = newVal;
    }

    public void setFirstCapturedAfterAE(boolean newVal) {
        mFirstCapturedAfterAE = newVal;
    }
    public void setState(int newVal) {
        mState = newVal;
    }

    public void setExposure(long exposure){
        mExposure = exposure;
    }

    public void setLastAFResult(float lastAFResult) {mLastAFResult = lastAFResult;}
    public void setEngMode(boolean newVal) {mEngMode = newVal;}
    public void setRBMode(boolean newVal) {mRBMode = newVal;}

    public boolean getBurstCaptureCompleted() {return mBurstCaptureCompleted.get();}
    public boolean getWaited() {return mWaited.get();}

    /**
     * Busy-waits without sleeping until mWaited is false. It returns at once if the flag was never
     * set, and does not return while nothing clears it.
     */
    public void waitForCapture() {
        while (getWaited());
    }

    public boolean getCompareMode() {return mCompareMode;}
    public boolean getAEMode() {return mAEMode;}
    public boolean getFirstCapturedAfterAE() {return mFirstCapturedAfterAE;}

    public int getState() {return mState;}
    public long getExposure() {
        return mExposure;
    }
    public float getLastAFResult() {return mLastAFResult;}
    public int getAfFailCount() {return afFailCount;}
    public void setAfFailCount(int afFailCount) { this.afFailCount = afFailCount; }
    public boolean getEngMode() {return mEngMode;}
    public boolean getRBMode() {return mRBMode;}

    public boolean isLongExposure() {
        // The threshold is inclusive: the default of 66666667 is not long, while 1000000000 is.
        return mExposure >= 1000000000;
    }

}

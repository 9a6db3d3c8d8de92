/*
 * Counts steps of the camera profiling run and shows them on a progress bar and a text label. The
 * constructor and the two updateMax variants size the bar from the device burst sizes. Callers
 * bump or set the counter, then call updateProgress, which posts the count and a message to the UI
 * thread. listenNativeProgress starts a background thread that polls MainActivity's progress value
 * and folds each change into the same counter.
 */
package com.sec.adl.secburninprofiler.camera;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.device.CaptureDevice;
import com.sec.adl.secburninprofiler.main.MainActivity;

public class CameraProgress {
    private Context mContext;
    private ProgressBar mProgressBar;
    private TextView mTextViewProgress;
    private int mProgress = 0;

    public CameraProgress(Context c, ProgressBar progressBar, TextView tv) {
        this.mContext = c;

        mProgressBar = progressBar;
        if (mProgressBar != null) {
            // The maximum is twice each of the three burst sizes plus 25 fixed steps; burst sizes
            // 10, 8 and 6 give 20 + 25 + 16 + 12 = 73.
            mProgressBar.setMax(CaptureDevice.getInstance().getBurstSize(0) * 2 // for pre-measure
                    + 25 //SETTINGLENSFOCUS, CAPTURINGORIGINALDISPLAY, SENDINGCOMPENSATIONDATA, MADE_OTP,
                    + CaptureDevice.getInstance().getBurstSize(1) * 2 //AEC
                    + CaptureDevice.getInstance().getBurstSize(2) * 2); //AFC
        }

        mTextViewProgress = tv;
    }

    public void increaseProgress() {
        mProgress++;
    }

    public void setProgress(int progress) { mProgress = progress; }
    public int getProgress() { return mProgress; }

    /**
     * The context must be an Activity, because the update is posted with runOnUiThread. The count
     * is read when the Runnable runs, not when this method is called, and shows as e.g. "msg
     * (12/73)".
     */
    public void updateProgress(final String msg) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setProgress(mProgress);

                mTextViewProgress.setText(msg + "   (" + mProgress
                        + "/" + mProgressBar.getMax() + ")");
            }
        });
    }

    public int getProgressBarMax() {
        return mProgressBar.getMax();
    }

    public void listenNativeProgress() {
        Thread progressThread = new Thread() {
            int lastProgress = 0;
            @Override
            public void run() {
                super.run();

                while (true) {
                    try {
                        // Polls every half second and stops once the native value reaches three
                        // times the burst size, or when the thread is interrupted.
                        sleep(500);
                        int temp_progress = MainActivity.getProgress();

                        if (temp_progress >= CameraAction.getBurstSize() * 3)
                            break;

                        if (temp_progress != lastProgress) {
                            // Only the change since the last poll is added, so steps counted
                            // elsewhere are kept: with the counter at 40, a native value going
                            // from 3 to 5 gives 42.
                            setProgress(getProgress() + (temp_progress - lastProgress));

                            updateProgress(mContext.getString(R.string.IDS_BURNIN_PROGRESS_MAKINGCOMPENSATIONDATA));

                            lastProgress = temp_progress;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };

        progressThread.start();
    }

    public void updateMax()
    {
        mProgressBar.setMax(CaptureDevice.getInstance().getBurstSize(0) * 2 // for pre-measure
                + 25 //SETTINGLENSFOCUS, CAPTURINGORIGINALDISPLAY, SENDINGCOMPENSATIONDATA, MADE_OTP,
                + CaptureDevice.getInstance().getBurstSize(1) * 2 //AEC
                + CaptureDevice.getInstance().getBurstSize(2) * 2); //AFC
    }

    /**
     * Used when only the AEC burst runs: a burst size of 10 gives 20 + 25 = 45.
     */
    public void updateMaxForWhiteOnly()
    {
        mProgressBar.setMax(CaptureDevice.getInstance().getBurstSize(1) * 2 //AEC
                + 25); //SETTINGLENSFOCUS, CAPTURINGORIGINALDISPLAY, SENDINGCOMPENSATIONDATA, MADE_OTP,
    }
}

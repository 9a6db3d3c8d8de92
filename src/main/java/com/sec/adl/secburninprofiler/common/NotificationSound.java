/*
 * Runs on its own thread to play a default sound up to six times, ten seconds apart, after forcing
 * normal ringer mode and setting the notification stream volume. setRunningState(false) from
 * another thread stops further rings at the next loop check. Only a run that was not stopped
 * clears the Activity's keep-screen-on flag at the end. The Context must be an Activity, since
 * that final step casts it.
 */
package com.sec.adl.secburninprofiler.common;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationSound extends Thread
{
    private Context mContext;
    private int mRingtoneType;
    /**
     * Shared between this thread and callers of setRunningState; it starts true, so a started
     * thread rings at once.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(true);

    public NotificationSound(Context context, int ringtoneType) {
        super();
        mContext = context;
        mRingtoneType = ringtoneType;
        Log.d("jroe", "NotiSoundThread created");
    }

    @Override
    public void run()
    {
        super.run();
        final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 10, -2);
        Uri ringtoneUri;
        // Only type 256 gets its own default URI; every other type, TYPE_NOTIFICATION included,
        // resolves to the default notification sound.
        if (mRingtoneType == 256)
            ringtoneUri = RingtoneManager.getDefaultUri(256);
        else if (mRingtoneType == RingtoneManager.TYPE_NOTIFICATION)
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        else
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final int ringOnTime = 10000;
        int totalOnCount = 6;
        // The flag is read only at the top of each pass, so a stop requested during a sleep takes
        // effect up to ten seconds later unless the thread is interrupted.
        for (int i = 0; i < totalOnCount; i++) {
            if (!isRunning.get()) {
                break;
            }
            Log.d("jroe", "mNotiSoundThread.isRunning.get() : " + isRunning.get());
            Ringtone rt = RingtoneManager.getRingtone(mContext, ringtoneUri);
            if (rt != null) {
                rt.play();
            }
            // No sleep follows the sixth ring, so a full run lasts about 50 seconds; an
            // interrupted sleep is only logged, and the loop carries on.
            if (i < totalOnCount - 1) {
                try {
                    sleep(ringOnTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Window flags must be changed on the UI thread, hence runOnUiThread; a stopped run leaves
        // the flag untouched.
        if (isRunning.get()) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }
    public void setRunningState(boolean isRunning) {
        this.isRunning.set(isRunning);
    }
}

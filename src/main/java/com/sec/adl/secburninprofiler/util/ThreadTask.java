/*
 * Runs a subclass's doInBackground on a newly started thread and passes its result and any
 * progress back to the main looper through a Handler. execute stores the arguments and calls
 * onPreExecute on the caller's thread, then starts a thread whose run stores mResult and posts
 * WORK_DONE. publishProgress posts WORK_UPDATE with the progress array. The handler then calls
 * onPostExecute or onProgressUpdate on the main thread.
 */
package com.sec.adl.secburninprofiler.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Android 객체의 메서드를 새로만든 스레드에서 실행시키고, 그 결과를 받는 클래스 Android에서의 Handle 클래스와
 * 비슷한 역할을 한다.
 *
 */
public abstract class ThreadTask<Params, Progress, Result> implements Runnable {

    final public int WORK_DONE = 0;
    final public int WORK_UPDATE = 1;
    Result mResult;
    Params[] mArgument;

    // 스레드에서 수행된 결과를 받는 핸들러
    Handler mResultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i("ThreadTask", "handleMessage:" + msg.what);
            super.handleMessage(msg);
            if (msg.what == WORK_DONE) {
                ThreadTask.this.onPostExecute(mResult);
            } else if (msg.what == WORK_UPDATE) {
                // msg.obj holds the varargs array that publishProgress stored, so the cast matches
                // what was sent.
                ThreadTask.this.onProgressUpdate((Progress[])msg.obj);
            }
        }
    };

    /**
     * ThreadTask객체를 실행시키면서 필요한 인수를 전달한다.
     * 
     */
    @SafeVarargs
    final public void execute(Params... arg) {
        mArgument = arg;
        onPreExecute();
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        Log.i("ThreadTask", "run");
        // mResult is written on the worker thread before WORK_DONE is sent. The handler reads it
        // only after that message arrives, so the result is always set by the time onPostExecute
        // sees it.
        mResult = doInBackground(mArgument);
        mResultHandler.sendEmptyMessage(WORK_DONE);
    }

    protected void onPreExecute() {

    }

    /**
     * 백그라운드 작업
     */
    abstract protected Result doInBackground(Params... args);

    protected void onPostExecute(Result result) {

    }

    protected void onProgressUpdate(Progress... progresses) {

    }

    @SafeVarargs
    final protected void publishProgress(Progress... progresses) {
        Message msg = new Message();
        msg.what = WORK_UPDATE;
        msg.obj = progresses;
        mResultHandler.sendMessage(msg);
    }
}

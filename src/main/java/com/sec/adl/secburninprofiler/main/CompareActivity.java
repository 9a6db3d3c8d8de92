/*
 * Shows the before and after crops (plus AFC crops when applied) for the 255 and 80 gray levels,
 * then runs the comparison on a worker thread. CompareTask.doInBackground calls
 * MainActivity.doCompare to fill an 18-slot result array, appends AFC fields to Compare.log and
 * sends that log. It then calls publishProgress, so onProgressUpdate on the UI thread shows the
 * JND values, saves the summary table to Summary.png and replaces the crops with JND maps. The
 * worker polls the volatile isSummaryPrepared flag, set last on the UI thread, before sending
 * Summary.png. In Hanji mode labels read 24 and 12 instead of 255 and 80, and the screen length is
 * doubled.
 */
package com.sec.adl.secburninprofiler.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.camera.AutoCaptureThread;
import com.sec.adl.secburninprofiler.camera.CameraState;
import com.sec.adl.secburninprofiler.common.NotificationSound;
import com.sec.adl.secburninprofiler.databinding.ActivityCompareBinding;
import com.sec.adl.secburninprofiler.device.BurninDevice;
import com.sec.adl.secburninprofiler.device.CameraSupport;
import com.sec.adl.secburninprofiler.network.NetworkSender;
import com.sec.adl.secburninprofiler.util.ThreadTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CompareActivity extends AppCompatActivity {
    /**
     * Crop bitmaps are shown first and recycled once the JND bitmaps replace them in the image
     * views.
     */
    Bitmap before_Crop_255;
    Bitmap after_Crop_255;
    Bitmap AFC_Crop_255;
    Bitmap before_JND_255;
    Bitmap after_JND_255;
    Bitmap before_Crop_80;
    Bitmap after_Crop_80;
    Bitmap AFC_Crop_80;
    Bitmap before_JND_80;
    Bitmap after_JND_80;
    private ActivityCompareBinding binding;
    Context mContext;
    private NotificationSound mNotificationSound;
    private NetworkSender mNetworkSender;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mNotificationSound != null) {
            this.mNotificationSound.setRunningState(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCompareBinding.inflate(getLayoutInflater());
        this.setContentView(binding.getRoot());
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Replacing "255" before "80" matters only if a label had both; for example "Before 255"
        // becomes "Before 24".
        if (mBurninDevice.getHanjiMode()) {
            TextView[] textViews = {binding.textViewBefore255, binding.textViewAfter255, binding.textViewBefore80, binding.textViewAfter80};
            for (TextView textView : textViews) {
                String text = textView.getText().toString();
                text = text.replaceAll("255", "24");
                text = text.replaceAll("80", "12");
                textView.setText(text);
            }
        }

        // AFC views start hidden and are revealed only when the AFC state contains "YES" outside
        // Hanji mode.
        if (mBurninDevice.getAFCApplied().contains("YES") && !mBurninDevice.getHanjiMode()) {
            binding.textViewAFC255.setVisibility(View.VISIBLE);
            binding.imageViewAFC255.setVisibility(View.VISIBLE);
            binding.textViewAFC255JNDMax.setVisibility(View.VISIBLE);
            binding.textViewAFC255JNDH.setVisibility(View.VISIBLE);
            binding.textViewAFC255JNDV.setVisibility(View.VISIBLE);
            binding.textViewAFC80.setVisibility(View.VISIBLE);
            binding.imageViewAFC80.setVisibility(View.VISIBLE);
            binding.textViewAFC80JNDMax.setVisibility(View.VISIBLE);
            binding.textViewAFC80JNDH.setVisibility(View.VISIBLE);
            binding.textViewAFC80JNDV.setVisibility(View.VISIBLE);
        }

        // Must be assigned before CompareTask is created below, because the task's dialog field is
        // built from mContext at construction time.
        mContext = this;

        mNetworkSender = new NetworkSender();

        Intent i = this.getIntent();
        String modelName = this.mBurninDevice.getModelName();

        // PATH is used as a prefix joined straight to file names, so it has to end with a
        // separator.
        String path = i.getStringExtra("PATH");

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and height, e.g. a 4000x3000 PNG becomes
        // 2000x1500, a quarter of the memory.
        options.inSampleSize = 2;

        // decodeFile returns null when a file is missing or unreadable, which is why each recycle
        // below checks for null.
        before_Crop_255 = BitmapFactory.decodeFile(path + "[255]Before_Crop.png", options);
        after_Crop_255 = BitmapFactory.decodeFile(path + "[255]After_Crop.png", options);
        before_Crop_80 = BitmapFactory.decodeFile(path + "[80]Before_Crop.png", options);
        after_Crop_80 = BitmapFactory.decodeFile(path + "[80]After_Crop.png", options);

        binding.imageViewBefore255.setImageBitmap(before_Crop_255);
        binding.imageViewAfter255.setImageBitmap(after_Crop_255);
        binding.imageViewBefore80.setImageBitmap(before_Crop_80);
        binding.imageViewAfter80.setImageBitmap(after_Crop_80);

        if (mBurninDevice.getAFCApplied().contains("YES") && !mBurninDevice.getHanjiMode()) {
            AFC_Crop_255 = BitmapFactory.decodeFile(path + "[255]AFC_Crop.png", options);
            AFC_Crop_80 = BitmapFactory.decodeFile(path + "[80]AFC_Crop.png", options);
            binding.imageViewAFC255.setImageBitmap(AFC_Crop_255);
            binding.imageViewAFC80.setImageBitmap(AFC_Crop_80);
        }

        CompareTask task = new CompareTask();
        task.execute(modelName, path);
    }

    /**
     * Runs the comparison off the UI thread and coordinates with the UI thread through result,
     * path and isSummaryPrepared.
     */
    private class CompareTask extends ThreadTask<String, Void, Void> {
        /**
         * Written on the UI thread and polled by the worker, so volatile makes the update visible
         * to the polling loop.
         */
        volatile boolean isSummaryPrepared = false;
        ProgressDialog asyncDialog = new ProgressDialog(CompareActivity.this.mContext);
        String path;
        /**
         * Layout in groups of three (JND Max, H, V): 0-2 before 255, 3-5 after 255, 6-8 AFC 255,
         * 9-11 before 80, 12-14 after 80, 15-17 AFC 80.
         */
        float[] result;

        CompareTask() {
            this.result = new float[18];
        }

        @Override
        protected void onPreExecute() {
            this.asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.asyncDialog.setMessage("번인 정량화 중");
            this.asyncDialog.setCancelable(false);
            this.asyncDialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The notification sound is skipped in engineering mode; onDestroy stops it if it was
            // started.
            if (!CameraState.getInstance().getEngMode()) {
                mNotificationSound = new NotificationSound(mContext, RingtoneManager.TYPE_NOTIFICATION);
                mNotificationSound.start();
            }

            asyncDialog.dismiss();
        }

        /**
         * Triggered once by publishProgress; it runs here because it touches views, while the
         * worker waits on isSummaryPrepared.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;

            // Slots doCompare left untouched still hold the -1 prefill and show as "-1.0"; "%.1f"
            // follows the default locale.
            binding.textViewBefore255JNDMax.setText("JND Max : " + String.format("%.1f", result[0]));
            binding.textViewBefore255JNDH.setText("JND(H) : " + String.format("%.1f", result[1]));
            binding.textViewBefore255JNDV.setText("JND(V) : " + String.format("%.1f", result[2]));

            binding.textViewAfter255JNDMax.setText("JND Max : " + String.format("%.1f", result[3]));
            binding.textViewAfter255JNDH.setText("JND(H) : " + String.format("%.1f", result[4]));
            binding.textViewAfter255JNDV.setText("JND(V) : " + String.format("%.1f", result[5]));

            binding.textViewBefore80JNDMax.setText("JND Max : " + String.format("%.1f", result[9]));
            binding.textViewBefore80JNDH.setText("JND(H) : " + String.format("%.1f", result[10]));
            binding.textViewBefore80JNDV.setText("JND(V) : " + String.format("%.1f", result[11]));

            binding.textViewAfter80JNDMax.setText("JND Max : " + String.format("%.1f", result[12]));
            binding.textViewAfter80JNDH.setText("JND(H) : " + String.format("%.1f", result[13]));
            binding.textViewAfter80JNDV.setText("JND(V) : " + String.format("%.1f", result[14]));

            // The AFC values are written whenever the state contains "YES"; the AFC views
            // themselves were made visible only outside Hanji mode.
            if (mBurninDevice.getAFCApplied().contains("YES")) {
                binding.textViewAFC255JNDMax.setText("JND Max : " + String.format("%.1f", result[6]));
                binding.textViewAFC255JNDH.setText("JND(H) : " + String.format("%.1f", result[7]));
                binding.textViewAFC255JNDV.setText("JND(V) : " + String.format("%.1f", result[8]));

                binding.textViewAFC80JNDMax.setText("JND Max : " + String.format("%.1f", result[15]));
                binding.textViewAFC80JNDH.setText("JND(H) : " + String.format("%.1f", result[16]));
                binding.textViewAFC80JNDV.setText("JND(V) : " + String.format("%.1f", result[17]));
            }

            //save layout -> Summary.png
            TableLayout layout_summary = findViewById(R.id.layout_summary);

            // The drawing cache yields a bitmap of the table for the PNG; it is turned off again
            // after the images are swapped.
            layout_summary.setDrawingCacheEnabled(true);
            Bitmap screenshot = layout_summary.getDrawingCache();

            FileOutputStream fos = null;

            try {
                // A failed write is only logged, and the flag is still set later, so the worker
                // goes on to send whatever Summary.png exists.
                fos = new FileOutputStream(path + "Summary.png");
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, fos);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            before_JND_255 = BitmapFactory.decodeFile(path + "[255]Before_JND.png", options);
            after_JND_255 = BitmapFactory.decodeFile(path + "[255]After_JND.png", options);
            before_JND_80 = BitmapFactory.decodeFile(path + "[80]Before_JND.png", options);
            after_JND_80 = BitmapFactory.decodeFile(path + "[80]After_JND.png", options);

            binding.imageViewBefore255.setImageBitmap(before_JND_255);
            binding.imageViewAfter255.setImageBitmap(after_JND_255);
            binding.imageViewBefore80.setImageBitmap(before_JND_80);
            binding.imageViewAfter80.setImageBitmap(after_JND_80);

            // Crops are recycled only after the image views point at the JND bitmaps, so no view
            // is left drawing a recycled bitmap.
            if (before_Crop_255 != null)
                before_Crop_255.recycle();
            if (after_Crop_255 != null)
                after_Crop_255.recycle();
            if(before_Crop_80 != null)
                before_Crop_80.recycle();
            if(after_Crop_80 != null)
                after_Crop_80.recycle();

            if (mBurninDevice.getAFCApplied().contains("YES")) {
                Bitmap AFC_JND_255 = BitmapFactory.decodeFile(path + "[255]AFC_JND.png", options);
                Bitmap AFC_JND_80 = BitmapFactory.decodeFile(path + "[80]AFC_JND.png", options);

                binding.imageViewAFC255.setImageBitmap(AFC_JND_255);
                binding.imageViewAFC80.setImageBitmap(AFC_JND_80);

                if (AFC_Crop_255 != null)
                    AFC_Crop_255.recycle();
                if(AFC_Crop_80 != null)
                    AFC_Crop_80.recycle();
            }

            layout_summary.setDrawingCacheEnabled(false);

            // Set last, after Summary.png is closed, which releases the worker's wait in
            // doInBackground.
            isSummaryPrepared = true;
        }

        @Override
        protected Void doInBackground(String... strings) {
            String modelName = strings[0];
            // Stored in a field so onProgressUpdate can build file names; it is set before
            // publishProgress is called.
            path = strings[1];

            int[] resolution = mBurninDevice.getScreenResolution();
            int[] checkerSize = mBurninDevice.getCheckerSize();
            float screenLength = mBurninDevice.getScreenWidthInMM();

            if (mBurninDevice.getHanjiMode()) {
                // In Hanji mode the width passed to doCompare is doubled, e.g. 70 mm becomes 140
                // mm.
                screenLength *= 2;
            }

            // Prefilling -1 marks every slot as not computed until doCompare writes it.
            for (int i = 0; i < result.length; i++) {
                result[i] = -1;
            }

            // result is passed as the output array; the AFC state string and the chessboard crop
            // setting are forwarded unchanged.
            MainActivity.doCompare(
                    getResources().getAssets(),
                    modelName,
                    resolution[0], resolution[1], checkerSize[0], checkerSize[1],
                    path,
                    screenLength,
                    result,
                    mBurninDevice.getAFCApplied(),
                    AutoCaptureThread.chessboardCropAndWarp);


            int afcCount;
            float temp;
            int afcMaxAfterJND, afcFailedAfterJND;
            File f = new File(path + "Compare.log");
            PrintWriter out = null;
            try {
                // Opened in append mode, so every run adds three comma-terminated fields to the
                // same Compare.log with no newline.
                out = new PrintWriter(new BufferedWriter(new FileWriter(f, true)));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Exact matches set a code: "YES" and "NO" give 0 and are then replaced by the parsed
            // AFC count, "UNSUPPORTED" gives -1, "ERASED" -2, anything else -3.
            if (mBurninDevice.getAFCApplied().compareTo("YES") == 0) {
                afcCount = 0;
            } else if (mBurninDevice.getAFCApplied().compareTo("NO") == 0) {
                afcCount = 0;
            } else if (mBurninDevice.getAFCApplied().compareTo("UNSUPPORTED") == 0) {
                afcCount = -1;
            } else if (mBurninDevice.getAFCApplied().compareTo("ERASED") == 0) {
                afcCount = -2;
            } else {
                afcCount = -3;
            }

            // An unparsable count leaves 0, e.g. "NO" with count "abc" logs 0.
            if (afcCount >= 0) {
                try {
                    afcCount = Integer.parseInt(mBurninDevice.getAFCCount());
                } catch (Exception e) {
                    // Do nothing
                }
            }

            // Stays -10 when the AFC JND cannot be parsed; non-negative values round half up (3.5
            // gives 4, 2.4 gives 2), negative ones truncate toward zero (-1.7 gives -1).
            afcMaxAfterJND = -10;
            try {
                temp = Float.parseFloat(mBurninDevice.getAFCJND());
                if (temp >= 0) {
                    afcMaxAfterJND = (int) (temp + 0.5f);
                } else {
                    afcMaxAfterJND = (int) temp;
                }
            } catch (Exception e) {
                // Do nothing
            }

            // Rounded from the AFC 255 JND Max (4.6 gives 5); stays -1 when that slot is zero or
            // still holds the -1 prefill.
            afcFailedAfterJND = -1;
            try {
                if (result[6] > 0) {
                    afcFailedAfterJND = (int) (result[6] + 0.5f);
                }
            } catch (Exception e) {
                // Do nothing
            }

            // Field order is count, AFC JND, measured AFC JND, e.g. "3,4,5,".
            out.write(afcCount + ",");
            out.write(afcMaxAfterJND + ",");
            out.write(afcFailedAfterJND + ",");
            out.flush();
            out.close();

            // The log is sent before publishProgress, so it goes out before the summary is built.
            mNetworkSender.fileSend(path + "Compare.log");
            publishProgress();

            // wait until onProgressUpdate has written Summary.png
            while (!isSummaryPrepared) {
                try {
                    // Polls every 300 ms; an interrupt is only logged and the wait continues.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Sent only after the UI thread has finished writing Summary.png.
            mNetworkSender.fileSend(path + "Summary.png");

            return null;
        }
    }

    /**
     * Field initializers run when the activity is constructed, so these singletons are ready in
     * onCreate although they are declared last.
     */
    private BurninDevice mBurninDevice = BurninDevice.getInstance();
    private CameraSupport mCameraSupport = CameraSupport.getInstance();
}

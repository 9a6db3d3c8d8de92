/*
 * Combines burst camera frames for each color into a native accumulator. One reader thread per
 * color polls the camera's burst count and passes each new range of frames to native readAndAdd,
 * using the shared crop-and-warp object. It also advances the progress bar once per frame and can
 * delete the frame files it has consumed. Callers start a thread per color and mark that color's
 * capture complete. They then join the threads, or set stop flags to end them early. After that,
 * the native averaging and result calls give the combined image.
 */
package com.sec.secdemuraprofiler.camera;

import android.util.Log;

import com.sec.adl.secburninprofiler.camera.CameraAction;
import com.sec.adl.secburninprofiler.camera.CameraProgress;
import com.sec.adl.secburninprofiler.camera.CameraState;
import com.sec.adl.secburninprofiler.device.BurninDevice;
import com.sec.secdemuraprofiler.profiling.ChessboardCropAndWarp;
import com.sec.secdemuraprofiler.profiling.ImageData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BurstImage {
    private static boolean useCalBurstImageDuringCapture = true;
    /**
     * Static, so it is shared by every instance. When true, frame files are never deleted after
     * reading.
     */
    private static boolean useByteStream = false;
    /**
     * Set on every startBurstImageThread call and read by all reader threads when they call
     * readAndAdd, so every thread uses the object from the most recent start.
     */
    private ChessboardCropAndWarp chessboardCropAndWarp;

    static public void setUseByteStream(boolean useByteStream) {
        BurstImage.useByteStream = useByteStream;
    }

    public class BurstImageThread extends Thread {
        private final int color;
        /**
         * Indexed by color, so color must be 0 to 3. These letters form part of the frame file
         * names.
         */
        private final String[] colorName = new String[] { "R", "G", "B", "W" };
        private AtomicBoolean captureCompleted;
        private final String path;
        private AtomicBoolean stopFlag;

        public BurstImageThread(int color, String path) {
            this.color = color;
            captureCompleted = new AtomicBoolean(false);
            this.path = path;
            stopFlag = new AtomicBoolean(false);
        }

        public void setStopFlag() {
            stopFlag.set(true);
        }

        @Override
        public void run() {

            // this thread can read burst image that is being captured

            Log.d("BurstImageThread", "run()");
            // Index of the first frame not yet handed to native code.
            int nextReadCount = 0;
            while (nextReadCount < CameraAction.getBurstSize()) {
                // Spins until the camera reports more frames than have been read, capture is
                // marked complete, or the thread is told to stop.
                while (cameraAction.getBurstCount() <= nextReadCount) {
                    if (captureCompleted.get() == true || stopFlag.get() == true) {
                        break;
                    }
                }

                // Frames already added stay added.
                if (stopFlag.get() == true) {
                    break;
                }

                // The count is read again after the wait because more frames may have arrived in
                // the meantime.
                int stopPos = cameraAction.getBurstCount();
                // Once capture is complete, the range runs to the full burst size instead of the
                // current count. For example, with a burst size of 10 and 6 frames already read,
                // readAndAdd gets 6 to 10. That also ends the outer loop.
                if (captureCompleted.get() == true) {
                    stopPos = CameraAction.getBurstSize();
                }
                BurstImage.this.readAndAdd(chessboardCropAndWarp, color, nextReadCount, stopPos);
                for (int pos = nextReadCount; pos < stopPos; ++pos)
                    cameraProgress.increaseProgress();
                // Files are removed only when frames come from files and not in engineering mode,
                // so frames from byte streams have nothing to delete.
                if (BurstImage.useByteStream == false && cameraState.getEngMode() == false) {
                    for (int pos = nextReadCount; pos < stopPos; ++pos) {
                        removeFile(pos);
                    }
                }
                nextReadCount = stopPos;
            }

        }

        /**
         * Builds path + color letter + index + extension. For example, path "/d/", color 1 and pos
         * 3 give "/d/G3.dng" and "/d/G3.dat". Missing files are skipped, and a failed delete is
         * only logged.
         */
        private void removeFile(int pos) {
            String[] exts = new String[] { ".dng", ".dat" };
            for (String ext : exts) {
                File file = new File(path + colorName[color] + pos + ext);
                if (file.exists()) {
                    if (file.delete()) {
                        Log.d("BurstImageThread", "deleted : " + file.getName());
                    } else {
                        Log.e("BurstImageThread", "failed to delete file : " + file.getPath());
                    }
                }
            }
        }
    }

    /**
     * Handle of the native instance. A value of 0 means there is none to destroy.
     */
    private long nativeObj;
    /**
     * One slot per color index, from 0 to 3. A slot stays null until that color's thread is
     * started.
     */
    private BurstImageThread[] imageThread = { null, null, null, null };
    private CameraAction cameraAction;
    private CameraProgress cameraProgress;
    private CameraState cameraState;

    /**
     * Static map shared by all instances. getByteArray throws NullPointerException when the key is
     * absent, because get returns null.
     */
    static public ConcurrentHashMap<String, ByteArrayOutputStream> imageStreamMap = new ConcurrentHashMap<String, ByteArrayOutputStream>();
    public String fileNamePrefix = "";

    public BurstImage(CameraAction cameraAction, CameraProgress progress, String folder) {
        this.cameraAction = cameraAction;
        this.cameraProgress = progress;
        this.cameraState = CameraState.getInstance();
        nativeObj = newNativeObj(folder);
    }

    /**
     * Allocates an ImageData at screen resolution, then the native call fills it from the averaged
     * data using the given crop-and-warp object.
     */
    public ImageData getCropAndWapredAveragingImageData(ChessboardCropAndWarp chessboardCropAndWarp) {
        BurninDevice device = BurninDevice.getInstance();
        int resolution[] = device.getScreenResolution();
        ImageData resultImage = new ImageData(resolution[0], resolution[1]);
        native_getCropAndWapredAveragingImageData(resultImage, chessboardCropAndWarp);
        return resultImage;
    }

    @Override
    protected void finalize() {
        if (nativeObj != 0) {
            destroyNativeInstance();
        }
    }

    static public boolean doesCalculateDuringCapture() {
        return useCalBurstImageDuringCapture;
    }

    static public boolean doesItUseByteStream() {
        return useByteStream;
    }

    // get, erase/delete byte array of given key
    public byte[] getByteArray(String key) {
        Log.d("BurstImageNativeHelper", "getByteArray " + imageStreamMap.size());
        return imageStreamMap.get(key).toByteArray();
    }

    public void eraseByteArray(String key) {
        imageStreamMap.remove(key);
        Log.d("BurstImageNativeHelper", "eraseByteArray " + imageStreamMap.size());
    }

    public void startBurstImageThread(int color, String path, ChessboardCropAndWarp chessboardCropAndWarp) {
        this.chessboardCropAndWarp = chessboardCropAndWarp;
        // Colors of 4 or more are ignored, and a negative color throws
        // ArrayIndexOutOfBoundsException. The thread starts before it is stored in its slot.
        if (color < imageThread.length) {
            BurstImageThread thread = new BurstImageThread(color, path);
            thread.start();
            imageThread[color] = thread;
        }
    }

    public void setCaptureCompleted(int color) {
        if (color < imageThread.length) {
            // Throws NullPointerException if no thread was started for this color.
            imageThread[color].captureCompleted.set(true);
        }
    }

    public void joinAllThread() throws InterruptedException {
        for (int i = 0; i < imageThread.length; ++i) {
            if (imageThread[i] != null)
                imageThread[i].join();
        }
    }

    /**
     * Only sets the flags and does not wait. Call joinAllThread afterwards to be sure the threads
     * have finished.
     */
    public void stopFlagAllThread() throws InterruptedException {
        for (int i = 0; i < imageThread.length; ++i) {
            if (imageThread[i] != null)
                imageThread[i].setStopFlag();
        }
    }

    private native long newNativeObj(String folder);

    public native int getMaxColorValue();

    public native void destroyNativeInstance();

    private native void readAndAdd(ChessboardCropAndWarp chessboardCropAndWarp, int color, int first, int last); // warping(resizing) 하고 더하기

    public native void averaging();

    private native void native_getCropAndWapredAveragingImageData(ImageData resultImage, ChessboardCropAndWarp chessboardCropAndWarp);

    public native void loadAveragingData();

    public native void setDebugMode();
}

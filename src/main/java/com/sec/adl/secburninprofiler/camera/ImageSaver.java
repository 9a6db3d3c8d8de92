/*
 * Runnable that writes one captured camera Image to an output stream, then signals the shared
 * CameraState. RAW_SENSOR images go out as DNG through DngCreator, and an optional second stream
 * receives capture metadata as text lines. JPEG images are copied byte for byte from their first
 * plane. Afterwards the image and the main stream are closed and the waited flag is cleared, which
 * releases a thread blocked in CameraState.waitForCapture.
 */
package com.sec.adl.secburninprofiler.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.DngCreator;
import android.hardware.camera2.params.LensShadingMap;
import android.hardware.camera2.params.RggbChannelVector;
import android.media.Image;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;

public class ImageSaver implements Runnable {

    /**
     * The image to save (RAW or JPEG)
     */
    private final Image mImage;
    /**
     * The stream we save the image into.
     */
    private final OutputStream mOutputStream;
    /**
     * Optional text sink for capture metadata; it is written and closed only in the RAW branch.
     */
    private final OutputStream mSubInformationStream;

    private CameraState mCameraState = CameraState.getInstance();
    private CameraCharacteristics mCharacteristics;

    private CaptureResult mCaptureResult;

    Context mContext;
    /**
     * Constructor.
     *
     * @param image  The image to save.
     * @param outputStream The OutputStream to save the image.
     */
    public ImageSaver(Context c, Image image, OutputStream outputStream,
                      CameraCharacteristics characteristics, CaptureResult captureResult) {
        mContext = c;
        mImage = image;
        mOutputStream = outputStream;
        // Null here means the RAW branch writes no metadata text.
        mSubInformationStream = null;
        mCharacteristics = characteristics;
        mCaptureResult = captureResult;
    }

    public ImageSaver(Context c, Image image, OutputStream outputStream, OutputStream subInformationStream,
                      CameraCharacteristics characteristics, CaptureResult captureResult) {
        mContext = c;
        mImage = image;
        mOutputStream = outputStream;
        mSubInformationStream = subInformationStream;
        mCharacteristics = characteristics;
        mCaptureResult = captureResult;
    }

    private void closeOutput(OutputStream outputStream) {
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        // A null image still clears the waited flag, so a waiting thread does not spin forever; on
        // this path the output stream is left open.
        if (mImage == null) {
            Log.e("acaran", "ImageSaver: Image is null.");
            mCameraState.setWaited(false);
            return;
        }

        try{
            int format = mImage.getFormat();
            // With no output stream nothing is written, but the finally block still closes the
            // image.
            if (mOutputStream != null) {
                switch (format) {
                    case ImageFormat.RAW_SENSOR:
                    {
                        // DngCreator needs the characteristics and the matching capture result to
                        // fill in the DNG tags; it is closed right after its single write.
                        DngCreator dngCreator = new DngCreator(mCharacteristics, mCaptureResult);
                        dngCreator.writeImage(mOutputStream, mImage);
                        dngCreator.close();

                        Log.d("acaran", "SAVED");

                        // Capture metadata is written as text next to the DNG
                        if(null != mSubInformationStream)
                        {
                            // Each field is written as a "NAME:value" line only when the result
                            // holds it, e.g. "SENSOR_SENSITIVITY:100".
                            BufferedWriter bw = new BufferedWriter(new PrintWriter(mSubInformationStream));
                            Long tempLong;
                            Integer tempInteger;
                            Float tempFloat;

                            tempLong = mCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME);
                            if(null != tempLong) bw.write("SENSOR_EXPOSURE_TIME:" + tempLong +"\n");

                            tempInteger = mCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY);
                            if(null != tempInteger) bw.write("SENSOR_SENSITIVITY:" + tempInteger +"\n");

                            tempFloat = mCaptureResult.get(CaptureResult.LENS_FOCUS_DISTANCE);
                            if(null != tempFloat) bw.write("LENS_FOCUS_DISTANCE:" + tempFloat +"\n");

                            tempInteger = mCaptureResult.get(CaptureResult.CONTROL_AWB_MODE);
                            if(null != tempInteger) bw.write("CONTROL_AWB_MODE:" + tempInteger +"\n");

                            // Gains go on one comma-separated line in R, G-even, G-odd, B order.
                            RggbChannelVector rvec = mCaptureResult.get(CaptureResult.COLOR_CORRECTION_GAINS);
                            if(null != rvec) bw.write("COLOR_CORRECTION_GAINS:" + rvec.getRed() + "," +  rvec.getGreenEven() + "," + rvec.getGreenOdd() + "," +  rvec.getBlue() +"\n");

                            LensShadingMap lscM = mCaptureResult.get(CaptureResult.STATISTICS_LENS_SHADING_CORRECTION_MAP);
                            if(null != lscM)
                            {
                                // Besides the text dump, the map is stored in a static field of
                                // AutoCaptureThread, which shares the latest RAW capture's shading
                                // map with that class.
                                AutoCaptureThread.lscMap = lscM;
                                bw.write(lscM.toString());
                            }

                            // Closing the writer flushes the buffered text and also closes the
                            // wrapped sub-information stream.
                            bw.close();
                        }

                        break;
                    }
                    case ImageFormat.JPEG: {
                        // remaining() gives the plane's byte count, and get copies those bytes
                        // while moving the buffer position to its end.
                        ByteBuffer buffer = mImage.getPlanes()[0].getBuffer();
                        byte[] bytes = new byte[buffer.remaining()];
                        buffer.get(bytes);

                        mOutputStream.write(bytes);
                        break;
                    }
                    // Other formats are logged and skipped; the image and stream are still closed
                    // below.
                    default: {
                        Log.e("acaran", "Cannot save image, unexpected image format:" + format);
                        break;
                    }
                }
            }

        }catch (IOException e) {
                e.printStackTrace();
              } finally {
                // Closing here releases the image buffer even when writing throws an IOException.
                mImage.close();
                closeOutput(mOutputStream);
              }

        // The flag is cleared only after closing, so a thread released from waitForCapture finds
        // the output stream already closed.
        mCameraState.setWaited(false);
    }

}

/*
 * Base class for the command handlers that execute single sequence steps. Its constructor copies
 * every collaborator out of the SequenceContext once, so subclasses use plain fields instead of
 * the getters. The context must therefore already be able to return its collaborators when a
 * handler is built. Each subclass pairs matchCommand, which decides whether a step string belongs
 * to it, with handleCommand, which performs that step.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.content.Context;
import android.hardware.SensorManager;

import com.sec.adl.secburninprofiler.camera.CameraAction;
import com.sec.adl.secburninprofiler.camera.CameraProgress;
import com.sec.adl.secburninprofiler.camera.CameraState;
import com.sec.adl.secburninprofiler.device.BurninDevice;
import com.sec.adl.secburninprofiler.device.CaptureDevice;
import com.sec.adl.secburninprofiler.network.NetworkSender;
import com.sec.secdemuraprofiler.camera.BurstImage;
import com.sec.secdemuraprofiler.profiling.ChessboardCropAndWarp;

public abstract class SequenceHandler {
    /**
     * Kept alongside the cached collaborators because handlers also read and write the context's
     * shared public fields, such as gray or chessBoardExposureAdd.
     */
    protected SequenceContext sequenceContext;

    protected Context context;
    protected SequenceErrorHandler sequenceErrorHandler;
    protected CameraProgress cameraProgress;
    protected CameraAction cameraAction;
    protected CameraState cameraState;
    protected ChessboardCropAndWarp chessboardCropAndWarp;
    protected String path;
    protected SensorManager sensorManager;
    protected NetworkSender networkSender;
    protected CaptureDevice captureDevice;
    protected BurninDevice burninDevice;
    protected BurstImage burstImage;

    /**
     * The references are taken here, so if a getter later returns a different object, this handler
     * keeps using the earlier one.
     */
    public SequenceHandler(SequenceContext sequenceContext) {
        this.sequenceContext = sequenceContext;

        this.context = sequenceContext.getContentContext();
        this.sequenceErrorHandler = sequenceContext.getSequenceErrorHandler();
        this.cameraProgress = sequenceContext.getCameraProgress();
        this.cameraAction = sequenceContext.getCameraAction();
        this.cameraState = sequenceContext.getCameraState();
        this.chessboardCropAndWarp = sequenceContext.getChessboardCropAndWarp();
        this.path = sequenceContext.getPath();
        this.sensorManager = sequenceContext.getSensorManager();
        this.networkSender = sequenceContext.getNetworkSender();
        this.captureDevice = sequenceContext.getCaptureDevice();
        this.burninDevice = sequenceContext.getBurninDevice();
        this.burstImage = sequenceContext.getBurstImage();
    }

    public abstract boolean matchCommand(String command);
    public abstract void handleCommand(String command);

}

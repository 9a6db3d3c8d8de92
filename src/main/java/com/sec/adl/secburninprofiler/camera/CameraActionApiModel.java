/*
 * Declares an empty abstract class; being abstract, it cannot be instantiated directly.
 */
package com.sec.adl.secburninprofiler.camera;

public abstract class CameraActionApiModel {
}

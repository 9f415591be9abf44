/*
 * Loads the native library when the class is first used, so both native methods are bound before
 * any call.
 */
package polis.app.callrecorder.pro.service;

/**
 * JNI bridge to the device's audio driver in the native library "audioc".
 */
public class Audio {

    static {
        System.loadLibrary("audioc");
    }

    static native void jniNativeInit();

    static native void nativeSetCMD(int command, int sessionId, String parameter);
}

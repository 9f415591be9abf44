/*
 * Five constants with no fields or methods; their ordinals follow the listed order.
 */
package polis.app.callrecorder.pro.service;

/**
 * AudioRecorder's states, in the order its calls move through them; ERROR ends it.
 */
public enum RecorderState {
    INITIALIZING, READY, RECORDING, STOPPED, ERROR
}

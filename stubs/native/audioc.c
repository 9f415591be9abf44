/*
 * Stand-in for the device's native library "audioc". The device commands of Audio do nothing
 * here, as no phone's audio driver is present; CaptureThread's MP3 encoder calls hand on to
 * libmp3lame (mono, at the given sample rate).
 */
#include <jni.h>
#include <lame/lame.h>

static lame_t encoder;

JNIEXPORT void JNICALL Java_polis_app_callrecorder_pro_service_Audio_jniNativeInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_polis_app_callrecorder_pro_service_Audio_nativeSetCMD(JNIEnv *env, jclass cls,
        jint command, jint sessionId, jstring parameter) {
}

JNIEXPORT void JNICALL Java_polis_app_callrecorder_pro_service_CaptureThread_initEncoder(JNIEnv *env, jclass cls,
        jint sampleRate) {
    encoder = lame_init();
    lame_set_num_channels(encoder, 1);
    lame_set_in_samplerate(encoder, sampleRate);
    lame_set_out_samplerate(encoder, sampleRate);
    lame_set_mode(encoder, MONO);
    lame_init_params(encoder);
}

JNIEXPORT jint JNICALL Java_polis_app_callrecorder_pro_service_CaptureThread_encode(JNIEnv *env, jclass cls,
        jshortArray pcm, jint samples, jbyteArray mp3) {
    jshort *in = (*env)->GetShortArrayElements(env, pcm, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    int written = lame_encode_buffer(encoder, in, in, samples, (unsigned char *) out, (*env)->GetArrayLength(env, mp3));
    (*env)->ReleaseShortArrayElements(env, pcm, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    return written < 0 ? 0 : written;
}

JNIEXPORT jint JNICALL Java_polis_app_callrecorder_pro_service_CaptureThread_flush(JNIEnv *env, jclass cls,
        jbyteArray mp3) {
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    int written = lame_encode_flush(encoder, (unsigned char *) out, (*env)->GetArrayLength(env, mp3));
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    return written < 0 ? 0 : written;
}

JNIEXPORT void JNICALL Java_polis_app_callrecorder_pro_service_CaptureThread_closeEncoder(JNIEnv *env, jclass cls) {
    lame_close(encoder);
}

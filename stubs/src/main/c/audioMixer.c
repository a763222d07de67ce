/* Stand-in for the room SDK's native audio library (libaudioMixer.so) that TKMediaEngine loads: the
 * device's PCM mixer and MP3 recorder. It keeps each mixer's sources and counts the audio they
 * feed; a recorder writes no MP3, it marks its file as started and stopped. Built for the host
 * (gcc) so that TKMediaEngine runs under Robolectric. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int sources;
    long long bytes;
} mixer_t;

typedef struct {
    mixer_t *mixer;
    int sample_rate, channels, format, paused;
    FILE *out;
} recorder_t;

#define JNI(name) Java_com_velmeren_media_TKMediaEngine_##name

JNIEXPORT jlong JNICALL JNI(nativeMixerCreate)(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(mixer_t));
}

JNIEXPORT void JNICALL JNI(nativeMixerDestroy)(JNIEnv *env, jobject self, jlong mixer) {
    free((void *) (intptr_t) mixer);
}

JNIEXPORT jint JNICALL JNI(nativeMixerAddSource)(JNIEnv *env, jobject self, jlong mixer, jstring id) {
    if (!mixer) return -1;
    return ++((mixer_t *) (intptr_t) mixer)->sources;
}

JNIEXPORT jint JNICALL JNI(nativeMixerRemoveSource)(JNIEnv *env, jobject self, jlong mixer, jstring id) {
    mixer_t *m = (mixer_t *) (intptr_t) mixer;
    if (!m || m->sources == 0) return -1;
    return --m->sources;
}

JNIEXPORT jint JNICALL JNI(nativeMixerReceiveData)(JNIEnv *env, jobject self, jlong mixer, jstring id, jbyteArray data, jobject info) {
    mixer_t *m = (mixer_t *) (intptr_t) mixer;
    if (!m || !data) return -1;
    m->bytes += (*env)->GetArrayLength(env, data);
    return 0;
}

JNIEXPORT jlong JNICALL JNI(nativeMP3RecorderCreate)(JNIEnv *env, jobject self, jlong mixer) {
    recorder_t *r = calloc(1, sizeof(recorder_t));
    r->mixer = (mixer_t *) (intptr_t) mixer;
    return (jlong) (intptr_t) r;
}

JNIEXPORT void JNICALL JNI(nativeMP3RecorderDestroy)(JNIEnv *env, jobject self, jlong recorder) {
    recorder_t *r = (recorder_t *) (intptr_t) recorder;
    if (r && r->out) fclose(r->out);
    free(r);
}

JNIEXPORT void JNICALL JNI(nativeMP3RecorderSetAudioParam)(JNIEnv *env, jobject self, jlong recorder, jint rate, jint channels, jint format) {
    recorder_t *r = (recorder_t *) (intptr_t) recorder;
    if (!r) return;
    r->sample_rate = rate;
    r->channels = channels;
    r->format = format;
}

JNIEXPORT void JNICALL JNI(nativeMP3RecorderStartRecord)(JNIEnv *env, jobject self, jlong recorder, jstring path) {
    recorder_t *r = (recorder_t *) (intptr_t) recorder;
    if (!r || !path || r->out) return;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    r->out = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL JNI(nativeMP3RecorderStopRecord)(JNIEnv *env, jobject self, jlong recorder) {
    recorder_t *r = (recorder_t *) (intptr_t) recorder;
    if (r && r->out) {
        fclose(r->out);
        r->out = NULL;
    }
}

JNIEXPORT void JNICALL JNI(nativeMP3RecorderPause)(JNIEnv *env, jobject self, jlong recorder, jboolean pause) {
    recorder_t *r = (recorder_t *) (intptr_t) recorder;
    if (r) r->paused = pause;
}

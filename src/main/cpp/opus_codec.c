/* JNI side of com.welrelix.libopus.OpusCodec, over libopus. The decoder lives in opusCodecPtr. */
#include <jni.h>
#include <stdint.h>
#include <opus/opus.h>

/* The longest Opus frame is 120 ms: 5760 samples a channel at 48 kHz. */
#define MAX_FRAME_SAMPLES 5760

static jfieldID decoder_field(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    return (*env)->GetFieldID(env, cls, "opusCodecPtr", "J");
}

JNIEXPORT jstring JNICALL
Java_com_welrelix_libopus_OpusCodec_stringFromJNI(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, opus_get_version_string());
}

/* bitrate (bits per second) is an encoder setting: the decoder takes it from each packet. */
JNIEXPORT jlong JNICALL
Java_com_welrelix_libopus_OpusCodec_opus_1decoder_1create(JNIEnv *env, jobject self,
                                                         jint samplerate, jint channel, jint bitrate) {
    int error = OPUS_OK;
    OpusDecoder *decoder = opus_decoder_create(samplerate, channel, &error);
    if (error != OPUS_OK) {
        decoder = NULL;
    }
    (*env)->SetLongField(env, self, decoder_field(env, self), (jlong) (intptr_t) decoder);
    return (jlong) (intptr_t) decoder;
}

JNIEXPORT void JNICALL
Java_com_welrelix_libopus_OpusCodec_release(JNIEnv *env, jobject self) {
    jfieldID field = decoder_field(env, self);
    OpusDecoder *decoder = (OpusDecoder *) (intptr_t) (*env)->GetLongField(env, self, field);
    if (decoder != NULL) {
        opus_decoder_destroy(decoder);
        (*env)->SetLongField(env, self, field, 0);
    }
}

/* One packet to 16-bit PCM bytes, or null when there is no decoder or libopus refuses it. */
JNIEXPORT jbyteArray JNICALL
Java_com_welrelix_libopus_OpusCodec_opus_1decode(JNIEnv *env, jobject self, jbyteArray opus) {
    OpusDecoder *decoder = (OpusDecoder *) (intptr_t) (*env)->GetLongField(env, self, decoder_field(env, self));
    if (decoder == NULL) {
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, self);
    int channels = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, cls, "channel", "I"));
    jsize length = (*env)->GetArrayLength(env, opus);
    jbyte *packet = (*env)->GetByteArrayElements(env, opus, NULL);
    opus_int16 pcm[MAX_FRAME_SAMPLES * 2];
    int samples = opus_decode(decoder, (const unsigned char *) packet, length, pcm, MAX_FRAME_SAMPLES, 0);
    (*env)->ReleaseByteArrayElements(env, opus, packet, JNI_ABORT);
    if (samples < 0) {
        return NULL;
    }
    jsize bytes = samples * channels * (jsize) sizeof(opus_int16);
    jbyteArray result = (*env)->NewByteArray(env, bytes);
    (*env)->SetByteArrayRegion(env, result, 0, bytes, (const jbyte *) pcm);
    return result;
}

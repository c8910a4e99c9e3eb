/* JNI side of com.welrelix.libmp3lame.Mp3LameCodec, over libmp3lame. The encoder and its output
 * file live in one block whose address Java keeps in nativePtr. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <lame/lame.h>

typedef struct {
    lame_global_flags *lame;
    FILE *file;
    int channels;
} encoder_t;

static encoder_t *get_encoder(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    return (encoder_t *) (intptr_t) (*env)->GetLongField(env, self, (*env)->GetFieldID(env, cls, "nativePtr", "J"));
}

/* An encoder for that rate, channel count and bitrate (bits per second), writing to path; 0 when
 * either can't be had. */
JNIEXPORT jlong JNICALL
Java_com_welrelix_libmp3lame_Mp3LameCodec_create(JNIEnv *env, jobject self, jint samplerate,
                                                 jint channel, jint bitrate, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL) {
        return 0;
    }
    lame_global_flags *lame = lame_init();
    lame_set_in_samplerate(lame, samplerate);
    lame_set_out_samplerate(lame, samplerate);
    lame_set_num_channels(lame, channel);
    lame_set_mode(lame, channel == 1 ? MONO : JOINT_STEREO);
    lame_set_brate(lame, bitrate / 1000);
    if (lame_init_params(lame) < 0) {
        lame_close(lame);
        fclose(file);
        return 0;
    }
    encoder_t *encoder = malloc(sizeof(encoder_t));
    encoder->lame = lame;
    encoder->file = file;
    encoder->channels = channel;
    return (jlong) (intptr_t) encoder;
}

/* 16-bit PCM bytes in (interleaved when stereo), MP3 frames out to the file. */
JNIEXPORT void JNICALL
Java_com_welrelix_libmp3lame_Mp3LameCodec_write(JNIEnv *env, jobject self, jbyteArray data) {
    encoder_t *encoder = get_encoder(env, self);
    if (encoder == NULL) {
        return;
    }
    jsize length = (*env)->GetArrayLength(env, data);
    int samples = length / (2 * encoder->channels);
    int size = (int) (1.25 * samples + 7200);
    unsigned char *mp3 = malloc(size);
    jbyte *pcm = (*env)->GetByteArrayElements(env, data, NULL);
    int written = encoder->channels == 1
            ? lame_encode_buffer(encoder->lame, (short *) pcm, (short *) pcm, samples, mp3, size)
            : lame_encode_buffer_interleaved(encoder->lame, (short *) pcm, samples, mp3, size);
    (*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
    if (written > 0) {
        fwrite(mp3, 1, written, encoder->file);
    }
    free(mp3);
}

/* Flushes the encoder, closes the file and frees both. */
JNIEXPORT void JNICALL
Java_com_welrelix_libmp3lame_Mp3LameCodec_release(JNIEnv *env, jobject self) {
    encoder_t *encoder = get_encoder(env, self);
    if (encoder == NULL) {
        return;
    }
    unsigned char mp3[7200];
    int written = lame_encode_flush(encoder->lame, mp3, sizeof(mp3));
    if (written > 0) {
        fwrite(mp3, 1, written, encoder->file);
    }
    lame_close(encoder->lame);
    fclose(encoder->file);
    free(encoder);
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->SetLongField(env, self, (*env)->GetFieldID(env, cls, "nativePtr", "J"), 0);
}

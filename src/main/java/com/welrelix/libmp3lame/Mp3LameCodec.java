package com.welrelix.libmp3lame;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Buffers PCM bytes and hands them to the native encoder in batches; the native encoder is created
 * on the first writeData call, not in the constructor.
 */
public class Mp3LameCodec implements AutoCloseable {

    private final String TAG = "[libMp3LameCodec]";
    public static final String VERSION = "1.0.4";

    private long nativePtr = 0;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final AtomicBoolean isClosed = new AtomicBoolean(false);
    private final int samplerate;
    private final int bitrate;
    private final int channel;
    private final String filePath;
    private final int threshold;
    private boolean isInit = false;

    // Native methods implemented in libmp3lame_codec.so
    private native long create(int samplerate, int channel, int bitrate, String path);

    private native void write(byte[] data);

    private native void release();

    static {
        System.loadLibrary("mp3lame_codec");
    }

    /**
     * Threshold example: samplerate 16000 and channel 1 give 16000 * 1 * 0.5 = 8000 bytes per
     * batch.
     */
    public Mp3LameCodec(int samplerate, int bitrate, int channel, String filePath) {
        this.samplerate = samplerate;
        this.bitrate = bitrate;
        this.channel = channel;
        this.filePath = filePath;

        // 缓冲达到该字节数后再批量写入
        threshold = (int) (samplerate * channel * 0.5);
    }

    @Override
    public synchronized void close() {
        // compareAndSet lets release run at most once, even when close is called repeatedly.
        if (isClosed.compareAndSet(false, true)) {
            try {
                // The bytes still buffered below the threshold are encoded before the flush.
                if (buffer.size() > 0) {
                    write(buffer.toByteArray());
                    buffer.reset();
                }
                release();
            } catch (Exception e) {
                // 关闭失败时忽略
            }
        }
    }

    public synchronized void writeData(byte[] data) {
        // isInit is set before create, so create is attempted only once, and never after close; if
        // it returns 0, nativePtr stays 0 and the call is not retried.
        if (!isInit && !isClosed.get()) {
            isInit = true;
            nativePtr = create(samplerate, channel, bitrate, filePath);
        }
        if (isClosed.get()) {
            throw new IllegalStateException("Mp3LameCodec is already closed");
        }
        try {
            buffer.write(data);
            if (buffer.size() >= threshold) {
                // The buffer is copied and reset before the native write, so if write throws,
                // those bytes are dropped rather than resent.
                byte[] dataToWrite = buffer.toByteArray();
                buffer.reset(); // 清空缓冲区
                write(dataToWrite);
            }
        } catch (Exception e) {
            // 写入失败时忽略
        }
    }

}

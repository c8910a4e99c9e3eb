package com.welrelix.libopus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class OpusCodec {
    public enum Format {
        UNKNOW,
        M4A,
        CAF,
        MP3,

        ;

        @Override
        public String toString() {
            switch (this) {
                case M4A:
                    return "M4A";
                case CAF:
                    return "CAF";
                case MP3:
                    return "MP3";
                default:
                    return "UNKNOW";
            }
        }
    }

    private String TAG = "[libopus]";

    public static final String VERSION = "1.0.6";

    private int packSize = 0;
    private boolean enablePcm = false;
    int samplerate, bitrate, channel;
    String filePath;
    Format format;
    private BufferedOutputStream pcmFileOutputStream;
    private long opusCodecPtr;//解码器指针

    /**
     * packSize is the byte size of one 20 ms frame at the configured bitrate, e.g. bitrate 16000
     * and channel 1 give 16000 * 0.02 * 1 / 8 = 40. Call this again after changing bitrate or
     * channel.
     */
    public int refreshPackSize() {
        final double frameSeconds = 0.02; // 20 ms
        packSize = (int) (bitrate * frameSeconds * channel / 8);
        return packSize;
    }

    public OpusCodec(int samplerate, int bitrate, int channel) {
        this.samplerate = samplerate;
        this.bitrate = bitrate;
        this.channel = channel;
        refreshPackSize();
    }


    /**
     * Deletes and recreates both the output file and its ".pcm" sibling, because the PCM stream is
     * opened in append mode and would otherwise keep old data. filePath is set only after the
     * stream opens, and any IO failure is rethrown unchecked.
     */
    public OpusCodec(Format format, int samplerate, int bitrate, int channel, String filePath) {
        this.format = format;
        this.samplerate = samplerate;
        this.bitrate = bitrate;
        this.channel = channel;
        refreshPackSize();
        try {
            // 输出文件已存在时删除并重新创建
            File outputFile = new File(filePath);
            if (outputFile.exists()) {
                outputFile.delete();
                outputFile.createNewFile();
            }
            // PCM文件已存在时删除并重新创建
            String pcmOutputFileName = filePath + ".pcm";
            File pcmOutputFile = new File(pcmOutputFileName);
            if (pcmOutputFile.exists()) {
                pcmOutputFile.delete();
                pcmOutputFile.createNewFile();
            }
            pcmFileOutputStream = new BufferedOutputStream(new FileOutputStream(pcmOutputFileName, true));
            this.filePath = filePath;
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * 倒入解码数据--生成PCM文件
     *
     * @param decodedata 解码数据
     */
    public synchronized void decodeWriteOpus(byte[] decodedata) {
        int length = decodedata.length; // 数据总长度
        // packSize must be positive. chunkCount is floor(length / packSize), so every chunk is
        // exactly packSize bytes and a shorter tail is not decoded, e.g. packSize 40 and length 100
        // give 2 chunks with 20 bytes left over.
        int chunkCount = length / packSize; // 循环次数
        for (int index = 0; index < chunkCount; index++) {
            byte[] currentChunk;
            if (index * packSize + packSize < length) {
                currentChunk = new byte[packSize]; // 每次复制 packSize 字节
                System.arraycopy(decodedata, index * packSize, currentChunk, 0, packSize);
            } else {
                currentChunk = new byte[length - index * packSize]; // 最后一次复制剩余的字节
                System.arraycopy(decodedata, index * packSize, currentChunk, 0, currentChunk.length);
            }
            byte[] pcmData = opus_decode(currentChunk);
            // PCM is written only when enablePcm is on and the five-argument constructor opened
            // the file.
            if (enablePcm && pcmData != null && pcmFileOutputStream != null && filePath != null) {
                //写入本地文件
                try {
                    pcmFileOutputStream.write(pcmData);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Returns true when the native create returns nonzero; the returned value is not stored in
     * this class.
     */
    public boolean decodeStart() {
        return opus_decoder_create(samplerate, channel, bitrate) != 0;
    }

    /**
     * Releases the native decoder first, then closes the PCM file. Synchronized like the decode
     * methods, so the decoder is not released while one of them is using it.
     */
    public synchronized void decodeStop() {
        release();
        try {
            if (pcmFileOutputStream != null)
                pcmFileOutputStream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 倒入解码数据
     *
     * @param decodedata 解码数据
     */
    public synchronized byte[] decodeOpus(byte[] decodedata) {
        int length = decodedata.length; // 数据总长度
        int chunkCount = length / packSize; // 循环次数
        // Scratch space starts at 16 times the input length, e.g. 640 bytes for 40 input bytes, and
        // grows when the decoded output needs more, as at 48 kHz.
        byte[] result = new byte[length * 16];//先存储到临时数组
        int decodedLength = 0;//解码后的总字节数

        for (int index = 0; index < chunkCount; index++) {
            byte[] currentChunk;
            if (index * packSize + packSize < length) {
                currentChunk = new byte[packSize]; // 每次复制 packSize 字节
                System.arraycopy(decodedata, index * packSize, currentChunk, 0, packSize);
            } else {
                currentChunk = new byte[length - index * packSize]; // 最后一次复制剩余的字节
                System.arraycopy(decodedata, index * packSize, currentChunk, 0, currentChunk.length);
            }
            //执行解码
            byte[] pcmData = opus_decode(currentChunk);
            // A null result drops only that chunk; later chunks are still decoded.
            if (pcmData != null) {
                if (enablePcm && pcmFileOutputStream != null) {
                    //写入PCM文件
                    try {
                        pcmFileOutputStream.write(pcmData);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                }
                if (decodedLength + pcmData.length > result.length) {
                    result = Arrays.copyOf(result, Math.max(result.length * 2, decodedLength + pcmData.length));
                }
                System.arraycopy(pcmData, 0, result, decodedLength, pcmData.length);
                decodedLength += pcmData.length;
            } else {
                // 解码错误，跳过该段
            }
        }
        // The result is trimmed to the bytes actually produced; input shorter than packSize
        // returns an empty array.
        byte[] decoded = new byte[decodedLength];
        System.arraycopy(result, 0, decoded, 0, decodedLength);
        return decoded;
    }

    /**
     * Two lowercase hex digits per byte; b & 0xff keeps negative bytes from sign-extending, e.g.
     * -1 becomes "ff".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    public int getSamplerate() {
        return samplerate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getChannel() {
        return channel;
    }

    public String getFilePath() {
        return filePath;
    }

    public Format getFormat() {
        return format;
    }

    /**
     * 是否写入PCM文件
     *
     * @return bool enablePcm
     */
    public boolean isEnablePcm() {
        return enablePcm;
    }

    /**
     * 设置是否写入PCM文件
     *
     * @param enablePcm bool
     */
    public void enablePcm(boolean enablePcm) {
        // Affects only chunks decoded after this call.
        this.enablePcm = enablePcm;
    }


    /**
     * A native method that is implemented by the 'opus_codec' native library,
     * which is packaged with this application.
     */
    public native String stringFromJNI();

    // 创建 opus_decoder 解码器，返回 opus_decoder 解码器的指针
    private native long opus_decoder_create(int samplerate, int channel, int bitrate);

    // 释放 opus_decoder 解码器
    private native void release();

    // opus 到 PCM 的解码
    private native byte[] opus_decode(byte[] opus);

    static {
        System.loadLibrary("opus_codec");
    }

}

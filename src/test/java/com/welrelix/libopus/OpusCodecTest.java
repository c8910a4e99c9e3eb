/*
 * Drives OpusCodec's decoder over hand-built Opus packets. Each 40-byte packet that libopus
 * accepts yields 640 bytes of PCM, while a refused packet or a tail shorter than a packet yields
 * nothing. Nothing decodes between decodeStop and the next decodeStart. The second test sends
 * decoded PCM to a side file, named after the output path with .pcm appended, which only receives
 * PCM while enablePcm is on.
 */
package com.welrelix.libopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Opus packets of packSize bytes to 16-bit PCM through libopus. */
public class OpusCodecTest {
    /** 16 kHz mono at 16 kbit/s: packets of 40 bytes, 20 ms = 320 samples = 640 bytes of PCM. */
    private static final int RATE = 16000, BITRATE = 16000, CHANNELS = 1, PCM_BYTES = 640;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** One SILK wideband 20 ms frame (TOC config 9, code 0), its payload any bytes. */
    private static byte[] packet(int seed) {
        byte[] packet = new byte[40];
        // The TOC byte puts config 9 in the top five bits and the stereo flag and frame-count code
        // 0 in the low three, so 9 << 3 = 72.
        packet[0] = 9 << 3;
        for (int i = 1; i < packet.length; i++) {
            // The payload varies with the seed so that packets differ, and the cast keeps only the
            // low eight bits. For example, seed 1 and i 1 give 31 + 7 = 38.
            packet[i] = (byte) (seed * 31 + i * 7);
        }
        return packet;
    }

    /** Code 3 with a frame count of 0: libopus refuses it. */
    private static byte[] refused() {
        byte[] packet = new byte[40];
        // (9 << 3) | 3 = 75 sets code 3, and the frame-count byte that follows is left at 0.
        packet[0] = (9 << 3) | 3;
        return packet;
    }

    /**
     * Joins the parts in the order given, so that a buffer can hold several packets back to back.
     */
    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] all = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }

    @Test
    public void decodesEachWholePacketAndSkipsRefusedOnes() {
        OpusCodec codec = new OpusCodec(RATE, BITRATE, CHANNELS);
        assertTrue(codec.stringFromJNI().startsWith("libopus"));
        assertTrue(codec.decodeStart());
        // Half a packet. The whole buffer is 4 × 40 + 20 = 180 bytes, and only the three accepted
        // packets decode, giving 3 × 640 = 1920 bytes.
        byte[] tail = new byte[20];
        byte[] pcm = codec.decodeOpus(concat(packet(1), refused(), packet(2), packet(3), tail));
        assertEquals(3 * PCM_BYTES, pcm.length);
        // 39 bytes is one short of a packet, so nothing decodes.
        assertEquals(0, codec.decodeOpus(new byte[39]).length);
        codec.decodeStop();
        // Released: nothing decodes until the next start.
        assertEquals(0, codec.decodeOpus(packet(4)).length);

        // At 48 kHz a 20 ms packet gives 960 samples, more than sixteen times its 40 bytes.
        OpusCodec wide = new OpusCodec(48000, BITRATE, CHANNELS);
        assertTrue(wide.decodeStart());
        // 1920 bytes are 960 16-bit mono samples, which is 20 ms at 48 kHz.
        assertEquals(3 * PCM_BYTES, wide.decodeOpus(packet(1)).length);
        wide.decodeStop();
    }

    @Test
    public void writesThePcmFileOnlyWhenEnabled() throws Exception {
        String out = new File(folder.getRoot(), "speech.mp3").getPath();
        OpusCodec codec = new OpusCodec(OpusCodec.Format.MP3, RATE, BITRATE, CHANNELS, out);
        assertTrue(codec.decodeStart());
        // This packet is decoded before enablePcm, so none of its PCM reaches the .pcm file.
        codec.decodeWriteOpus(packet(1));
        codec.enablePcm(true);
        // Only the two accepted packets count, since the refused packet and the 10-byte tail add
        // nothing: 2 × 640 = 1280 bytes.
        codec.decodeWriteOpus(concat(packet(2), refused(), packet(3), new byte[10]));
        codec.decodeStop();
        assertEquals(2 * PCM_BYTES, Files.size(new File(out + ".pcm").toPath()));
    }
}

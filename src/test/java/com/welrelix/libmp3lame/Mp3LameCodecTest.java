/*
 * Encodes one second of a 440 Hz sine tone through Mp3LameCodec in 3000-byte pieces, then decodes
 * the file with the external mpg123 tool and checks the channel count, sample rate and sample
 * count of the WAV it writes. mpg123 must be on the path, since a non-zero exit fails the test.
 */
package com.welrelix.libmp3lame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PCM in pieces to an MP3 file that mpg123 plays back as what went in. */
public class Mp3LameCodecTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesAnMp3ThatPlaysBackAsTheInput() throws Exception {
        // One second of audio: 16000 mono samples, or 32000 bytes of 16-bit PCM.
        int rate = 16000, channels = 1, samples = rate;
        File mp3 = folder.newFile("tone.mp3");
        Mp3LameCodec codec = new Mp3LameCodec(rate, 32000, channels, mp3.getPath());
        // Little-endian, so putShort writes each sample low byte first.
        ByteBuffer pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            // An amplitude of 8000 of a possible 32767 keeps the tone well clear of clipping.
            pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        // Ten full pieces of 3000 bytes and a last one of 2000 bytes make the 32000. Because 3000
        // is even, no sample is split across two pieces.
        for (int at = 0; at < pcm.capacity(); at += 3000) {
            byte[] piece = new byte[Math.min(3000, pcm.capacity() - at)];
            System.arraycopy(pcm.array(), at, piece, 0, piece.length);
            codec.writeData(piece);
        }
        codec.close();
        // Once the codec is closed, it refuses more data with an IllegalStateException.
        assertThrows(IllegalStateException.class, () -> codec.writeData(new byte[2]));

        File wav = new File(folder.getRoot(), "tone.wav");
        Process mpg123 = new ProcessBuilder("mpg123", "-q", "-w", wav.getPath(), mp3.getPath())
                .redirectErrorStream(true).start();
        assertEquals(0, mpg123.waitFor());
        // Reads the WAV as a 44-byte header, with the channel count at offset 22, the sample rate
        // at 24 and the samples after byte 44.
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(channels, header.getShort(22));
        assertEquals(rate, header.getInt(24));
        // Two bytes per mono 16-bit sample.
        int decoded = (header.capacity() - 44) / 2;
        // All the input, and at most the encoder's delay (576 + 529 samples) and one frame (576 at
        // 16 kHz) of padding beside it.
        assertTrue("decoded " + decoded, decoded >= samples && decoded - samples <= 576 + 529 + 576);
    }
}

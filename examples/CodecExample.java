/*
 * Runs the two codecs in turn on disk files: the Opus codec takes the whole packet file in one
 * decodeWriteOpus call between decodeStart and decodeStop. The PCM file beside OUT is then read
 * back and fed to the LAME codec, which is closed before OUT's size is printed.
 */
import com.welrelix.libmp3lame.Mp3LameCodec;
import com.welrelix.libopus.OpusCodec;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Decodes a file of 40-byte Opus packets (16 kHz mono at 16 kbit/s) to the 16-bit PCM file
 * OUT.pcm, then encodes that raw PCM file to the MP3 file OUT.
 * Usage: CodecExample PACKETS OUT
 */
public class CodecExample {
    public static void main(String[] args) throws Exception {
        OpusCodec opus = new OpusCodec(OpusCodec.Format.MP3, 16000, 16000, 1, args[1]);
        System.out.println(opus.stringFromJNI() + ", packets of " + opus.refreshPackSize() + " bytes");
        // OUT.pcm is read back below, so PCM output is switched on here, before decodeStart.
        opus.enablePcm(true);
        opus.decodeStart();
        opus.decodeWriteOpus(Files.readAllBytes(Paths.get(args[0])));
        opus.decodeStop();

        byte[] pcm = Files.readAllBytes(Paths.get(args[1] + ".pcm"));
        try (Mp3LameCodec mp3 = new Mp3LameCodec(16000, 32000, 1, args[1])) {
            // Slices hold at most 4096 bytes, and Math.min cuts the last one short. For example,
            // 10000 bytes go out as 4096, 4096 and 1808, and an empty file makes no call.
            for (int at = 0; at < pcm.length; at += 4096) {
                mp3.writeData(Arrays.copyOfRange(pcm, at, Math.min(at + 4096, pcm.length)));
            }
        }
        System.out.println(pcm.length + " bytes of PCM in " + args[1] + ".pcm, "
                + Files.size(Paths.get(args[1])) + " bytes of MP3 in " + args[1]);
    }
}

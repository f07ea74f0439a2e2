/*
 * Wraps a raw PCM file in a WAV container. convertPcm2Wav takes the data length from the PCM file,
 * builds the 44-byte header with wavHeader, and then copies the samples behind it. The header
 * fields are written little-endian by writeInt and writeShort.
 */
package com.torvatec.xiaoshihuoban.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 音频文件工具
 */
public class AudioFileUtil {

    private static final String TAG = "AudioFileUtil";

    /**
     * Writes the raw PCM of pcmPath into wavPath behind a 44-byte RIFF/WAVE header (PCM format 1).
     * A missing PCM file gives a WAV with no samples. Failures are only logged.
     */
    public static void convertPcm2Wav(String pcmPath, String wavPath, int sampleRate, int channels, int bitsPerSample) {
        File pcm = new File(pcmPath);
        // The length is taken before copying, so the header's sizes match the bytes that follow
        // only if the PCM file does not grow during the copy.
        long dataLength = pcm.exists() ? pcm.length() : 0;
        File wav = new File(wavPath);
        if (wav.getParentFile() != null && !wav.getParentFile().exists()) {
            wav.getParentFile().mkdirs();
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(wav))) {
            out.write(wavHeader(dataLength, sampleRate, channels, bitsPerSample));
            if (dataLength > 0) {
                try (InputStream in = new BufferedInputStream(new FileInputStream(pcm))) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "pcm to wav failed: " + e.getMessage());
        }
    }

    private static byte[] wavHeader(long dataLength, int sampleRate, int channels, int bitsPerSample) {
        // Bytes per sample frame. 16-bit mono gives 1 * 16 / 8 = 2, and at 16000 Hz the byte rate
        // is 32000.
        int blockAlign = channels * bitsPerSample / 8;
        long byteRate = (long) sampleRate * blockAlign;
        // The RIFF size counts everything after its own 8 bytes ("RIFF" and the size): 44 - 8 = 36
        // header bytes plus the data.
        long riffLength = dataLength + 36;
        byte[] header = new byte[44];
        writeAscii(header, 0, "RIFF");
        writeInt(header, 4, riffLength);
        writeAscii(header, 8, "WAVE");
        writeAscii(header, 12, "fmt ");
        // The fmt chunk is 16 bytes long and format 1 is uncompressed PCM.
        writeInt(header, 16, 16);
        writeShort(header, 20, 1);
        writeShort(header, 22, channels);
        writeInt(header, 24, sampleRate);
        writeInt(header, 28, byteRate);
        writeShort(header, 32, blockAlign);
        writeShort(header, 34, bitsPerSample);
        writeAscii(header, 36, "data");
        writeInt(header, 40, dataLength);
        return header;
    }

    private static void writeAscii(byte[] header, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            header[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void writeInt(byte[] header, int offset, long value) {
        // Low byte first (little-endian), as WAV requires; only the low 32 bits of value are
        // written.
        header[offset] = (byte) (value & 0xff);
        header[offset + 1] = (byte) ((value >> 8) & 0xff);
        header[offset + 2] = (byte) ((value >> 16) & 0xff);
        header[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    private static void writeShort(byte[] header, int offset, int value) {
        header[offset] = (byte) (value & 0xff);
        header[offset + 1] = (byte) ((value >> 8) & 0xff);
    }
}

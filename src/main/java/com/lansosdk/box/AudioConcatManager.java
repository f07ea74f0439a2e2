/*
 * Joins audio files end to end. addAudio and addAudioPCM prepare an AudioFileSource and keep it
 * only if prepare succeeds. When every source matches the first in codec and sample rate,
 * executeConcat stream-joins them through BoxVideoEditor. Otherwise it decodes each to PCM,
 * appends the PCM into one temp file and transcodes that to m4a at 44100 Hz and 64000 bps; release
 * releases each source.
 */
package com.lansosdk.box;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 用来做音频拼接的类
 */
public class AudioConcatManager {
    private static final String logTag = LSLog.TAG;
    private Context context;
    private ArrayList audioList;

    /**
     * 构造函数.
     * 
     * @param context context
     */
    public AudioConcatManager(Context context) {
        this.context = context;
        this.audioList = new ArrayList();
    }

    /**
     * 添加一个音频文件路径进行拼接
     * 
     * @param path 音频文件的路径.
     * @return true表示添加正确
     */
    public boolean addAudio(String path) {
        AudioFileSource audioSource = new AudioFileSource(path);
        // A source that fails prepare is dropped and false is returned.
        if (audioSource.prepare()) {
            synchronized (audioList) {
                audioList.add(audioSource);
            }
            return true;
        }
        return false;
    }

    public boolean addAudioPCM(String pcmFile,int sampleRateHz, int channels,long startTimeUs,long endTimeUs,boolean isLoop){
        // Requires a positive sample rate, a positive end time and a non-negative start time.
        if(sampleRateHz >0 && endTimeUs>0 &&startTimeUs>=0 &&endTimeUs>=0){

            AudioFileSource audioSource = new AudioFileSource(pcmFile,sampleRateHz,channels,endTimeUs,isLoop);
            if (audioSource.prepare()) {
                // The time window is set on the source only after prepare succeeds.
                audioSource.startTimeUs =startTimeUs;
                audioSource.endTimeUs =endTimeUs;

                synchronized (audioList) {
                    audioList.add(audioSource);
                }
                return true;
            }
            return false;
        }else{
            Log.e(logTag,"main pcm AeLayer is null. cannot push sub audio pcm");
            return false;
        }
    }


    /**
     * 执行生成拼接后的音频. 说明: <br>
     * 1. 在执行拼接时, 会检测每个文件的音频格式, 全部一致,会进行极速拼接 <br>
     * 2. 如果不一致, 会将文件解码后拼接, 再重新编码为m4a
     * 
     * @return 返回拼接后的新文件路径.
     */
    public String executeConcat() {
        if (audioList.size() <= 0) {
            return null;
        }
        boolean needQuickConcat = true;
        AudioFileSource af0 = (AudioFileSource) audioList.get(0);

        // Each source is compared with the first only; one mismatch in codec name or sample rate
        // switches to the decode path.
        for (int i = 1; i < audioList.size(); i++) {
            AudioFileSource af1 = (AudioFileSource) audioList.get(i);
            if (af0.codecName.equals(af1.codecName) && af0.sampleRate == af1.sampleRate) {

            } else {
                needQuickConcat = false;
                break;
            }
        }

        if (needQuickConcat) {
            // The output takes the first file's suffix, which fits because all files share its
            // codec.
            final String audioOutputName = FileManager.createTempPath(((AudioFileSource) audioList.get(0)).fileSuffix);
            BoxVideoEditor boxVideoEditor = new BoxVideoEditor();
            String audioPaths[] = new String[audioList.size()];
            for (int i = 0; i < audioList.size(); i++) {
                audioPaths[i] = ((AudioFileSource) audioList.get(i)).filePath;
            }
            // Files are joined in the order they were added.
            boxVideoEditor.concatAudio(audioPaths, audioOutputName);
            return audioOutputName;

        } else {

            for (AudioFileSource af : (ArrayList<AudioFileSource>) audioList) {
                // Each source writes its own PCM file at pcmPath, read back below.
                af.decodeToPcm();
            }
            final String pcmTargetPath = FileManager.createPathInDir(LanSoEditorBox.getTempFileDir(),
                    ".pcm");
            try (FileOutputStream pcmOutFos = new FileOutputStream(new File(pcmTargetPath))) {
                // Each source's PCM is appended in insertion order into one output stream.
                for (AudioFileSource af : (ArrayList<AudioFileSource>) audioList) {
                    try (FileInputStream pcmStream = new FileInputStream(new File(af.pcmPath))) {
                        EncodeUtil.copyStream(pcmStream,  0,-1, pcmOutFos);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A partly joined PCM file is not transcoded; the concat fails with null.
                FileManager.deleteFile(pcmTargetPath);
                return null;
            }
            /// 转成m4a
            final String m4aTargetPath = FileManager.createPathInDir(LanSoEditorBox.getTempFileDir(),
                    ".m4a");
            AudioTranscoder transcoder = new AudioTranscoder();
            transcoder.transcode(pcmTargetPath, m4aTargetPath, 44100, 64000);
            // The intermediate PCM file is removed once transcoding returns.
            FileManager.deleteFile(pcmTargetPath);
            return m4aTargetPath;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        for (AudioFileSource af : (ArrayList<AudioFileSource>) audioList) {
            af.release();
        }
    }
}

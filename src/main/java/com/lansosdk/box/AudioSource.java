/*
 * Base for audio sources. Subclasses implement readFrame and onPrepare, while this class numbers
 * frames and turns the count into timestamps in 1024-sample steps and fans samples out to
 * registered inputs. It also holds the volume and disabled flags, tracks freeze ranges and
 * forwards repeat, stretch, seek and looping to the decoder when one is set. controlLock guards
 * volume and the repeat and stretch calls.
 */
package com.lansosdk.box;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class AudioSource {
    protected int sampleRate = 44100;

    protected long positionUs = 0;
    protected long sampleOffset = 0;

    protected byte[] zeroBuffer = new byte[4096];
    protected float volume = 1.0f;
    protected boolean disabled = false;

    protected Object controlLock = new Object();

    protected AudioDecoder decoder = null;

    /* 帧数序号 */
     int frameIndex = 0;

    abstract boolean readFrame(int size);

    /* 准备 */
    abstract void onPrepare();

    private Object listLock = new Object();
    private List inputs = new ArrayList();


    protected final synchronized void addInput(IAudioSourceInput input) {
        synchronized (listLock) {
            inputs.add(input);
        }
    }

    /**
     * Every input gets the same array and timestamp, in the order the inputs were added.
     */
    protected final synchronized void dispatchSamples(byte[] data, long ptsUs) {
        synchronized (listLock) {
            for (IAudioSourceInput input : (List<IAudioSourceInput>) inputs) {
                input.samplesInput(data, ptsUs);
            }
        }
    }

    private ArrayList freezeRanges = new ArrayList();

    public AudioSource() {

        frameIndex = 0;
        for (int i = 0; i < 4096; ++i) {
            zeroBuffer[i] = 0;
        }
    }

    protected final boolean applyFreeze(long ptsUs) {
        if (freezeRanges.size() == 0) {
            return false;
        }
        for (TimeRange tr : (ArrayList<TimeRange>) freezeRanges) {
            // Ranges are checked in insertion order and the first match returns, so later ranges
            // are not visited on that call.
            if (tr.enabled && ptsUs >= tr.startUs && ptsUs <= tr.endUs) {
                // One frame in microseconds, truncated: 1.024e9 / 44100 gives 23219.
                long length = (long) (1.024e9 / sampleRate);
                sampleOffset += length;
                return true;
            } else {
                if (ptsUs > tr.endUs) {
                    // A range whose end has passed is disabled for good, so later checks skip it.
                    tr.enabled = false;
                }
            }
        }
        return false;
    }

    /* @brief 时间冻结设置
     * @param inputStartUs 冻结起点时间
     * @param inputEndUs 冻结终点时间
     */
    public void addTimeFreeze(long inputStartUs, long inputEndUs) {
        freezeRanges.add(new TimeRange(inputStartUs, inputEndUs));
    }

    public void addTimeRepeat(long inputStartUs, long inputEndUs, int repeatCount) {
        synchronized (controlLock) {
            if(decoder != null){
                decoder.addRepeat(inputStartUs,inputEndUs,repeatCount);
            }
        }
    }

    public void addTimeStretch(long inputStartUs, long inputEndUs, float speed) {
        // Speeds outside 0.5 to 2.0 are ignored; because the test is negated, NaN is ignored too.
        if (!(speed >= 0.5f && speed <= 2.0f)) //超过范围, 不处理.
            return;
        synchronized (controlLock) {
            if(decoder != null){
                decoder.addStretch(speed,inputStartUs, inputEndUs,false);
            }else{
                Log.i("lansongsdk"," ADS ERROR CODE 12548");
            }
        }
    }

    public boolean seek(long arg) {
        if (decoder != null)
            return decoder.seek(arg);
        return false;
    }

    public void setDisabled(boolean disable) {
        disabled = disable;
    }

    public void setLooping(boolean looping) {
        // Passed to the decoder either way. Without a decoder it only logs.
        if (decoder != null)
            decoder.setLooping(looping);
        else
            Log.e("aSource", "decoder maybe null;");
    }

    /**
     * Shares the disabled flag with setDisabled.
     */
    public void setMute(boolean mute) {
        disabled = mute;
    }

    public void setVolume(float volume) {
        synchronized (controlLock) {
            this.volume = volume;
        }
    }

    /* 当前时间 */
    protected final long nextPtsUs() {
        // Post-increments, so the first call gives 0. Example at 44100 Hz: index 3 gives 3072 *
        // 1,000,000 / 44100 ≈ 69659 us.
        return (long) (((frameIndex++) << 10) * 1000000.0 / sampleRate);
    }

    /* 重置帧数序列 */
    protected void resetFrameIndex() {
        frameIndex = 0;
    }
}

/*
 * Robolectric tests of the record screen (VideoMakeActivity) through to the style-edit screen,
 * with StyleEditManager as the shared state that carries subtitles, play time and media paths
 * between screens. Microphone feeds synthetic PCM through ShadowAudioRecord, and the stub server
 * is started with TRANSCRIPT as its recognised text. Taps go through click, which runs the main
 * looper; simulated time is advanced with idleFor to cover the 3-second count-down and the
 * one-minute limit. awaitStarted consumes the next started activity. setUp and tearDown both reset
 * StyleEditManager, so no test sees subtitles from an earlier one.
 */
package com.torvatec.xiaoshihuoban.record;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.TestSupport;
import com.torvatec.xiaoshihuoban.Utils.StyleEditManager;
import com.torvatec.xiaoshihuoban.activity.MusicActivity;
import com.torvatec.xiaoshihuoban.activity.StyleEditActivity;
import com.torvatec.xiaoshihuoban.activity.VideoMakeActivity;
import com.torvatec.xiaoshihuoban.activity.VideoRecognizeActivity;
import com.torvatec.xiaoshihuoban.activity.WebviewActivity;
import com.torvatec.xiaoshihuoban.bean.AsrCutResult;
import com.torvatec.xiaoshihuoban.views.PreviewView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import stubserver.AppServer;

import static com.torvatec.xiaoshihuoban.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The record screen and what follows it: speech recorded from the microphone (tone bursts between
 * silences fed through ShadowAudioRecord) is recognised by the server stand-in, split into subtitles
 * by StyleEditManager and previewed on the style-edit screen; a video's sound goes the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordFlowTest {

    /** Six bursts: one long sentence (split at 8 characters) and five short ones (a gap before the 5th). */
    private static final String TRANSCRIPT = "今天我们一起来学习做视频。第一句。第二句。第三句。第四句。第五句。";
    /**
     * The bursts start 900 ms apart and each lasts 400 ms, leaving 500 ms of silence between them.
     * The last burst ends at 5200 ms, 500 ms before the take ends.
     */
    private static final int[] BURST_STARTS = {300, 1200, 2100, 3000, 3900, 4800};
    private static final int BURST_MS = 400;
    /**
     * 5700 ms of sound is 91,200 samples, or 182,400 bytes at 16 kHz 16-bit mono; it is also the
     * play time expected after a recorded take.
     */
    private static final int TAKE_MS = 5700;

    private AppServer server;
    private Application app;

    @Before
    public void setUp() {
        // Each test gets a fresh server that answers recognition with TRANSCRIPT.
        server = TestSupport.startServer(TRANSCRIPT);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clears the manager's singleton; later waits of the form "results not empty" rely on it
        // starting empty.
        StyleEditManager.destroy();
        TestSupport.openTapLock();
    }

    @After
    public void tearDown() {
        server.stop();
        StyleEditManager.destroy();
    }

    @Test
    public void recordingIsRecognisedIntoSubtitlesAndOpensStyleEdit() throws Exception {
        byte[] speech = speechPcm();
        VideoMakeActivity activity = Robolectric.buildActivity(VideoMakeActivity.class).setup().get();
        recordUntilHeard(activity, speech);

        click(activity, R.id.img_record); // stop
        // Stopping shows the loading view right away, before recognition has answered.
        assertTrue(activity.findViewById(R.id.rl_loading).isShown());
        awaitStarted(StyleEditActivity.class);
        assertTrue(activity.isFinishing());

        StyleEditManager manager = StyleEditManager.getManager();
        assertSubtitles(manager.getAsrCutResults(), 0);
        // The play time equals the 5700 ms of PCM the microphone gave.
        assertEquals(TAKE_MS, manager.getPlayTime());
        // The take, as a WAV: a RIFF header over the very samples the microphone gave.
        byte[] wav = Files.readAllBytes(new File(manager.getSourceMusicPath()).toPath());
        // Standard WAV offsets: channels at 22, sample rate at 24, bits per sample at 34, and data
        // size at 40.
        ByteBuffer header = ByteBuffer.wrap(wav, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        assertEquals(16, header.getShort(34));
        // The data chunk size must be the 182,400 bytes of speech.
        assertEquals(speech.length, header.getInt(40));
        assertArrayEquals(speech, Arrays.copyOfRange(wav, 44, wav.length));
    }

    @Test
    public void styleEditPreviewsTheSubtitlesOverTheTakeAndAddsTheChosenMusic() throws Exception {
        VideoMakeActivity maker = Robolectric.buildActivity(VideoMakeActivity.class).setup().get();
        recordUntilHeard(maker, speechPcm());
        click(maker, R.id.img_record);
        Intent intent = awaitStarted(StyleEditActivity.class);
        StyleEditManager manager = StyleEditManager.getManager();
        String take = manager.getSourceMusicPath();
        // Gives the shadow player the take's length so it can prepare and play that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take), new ShadowMediaPlayer.MediaInfo(TAKE_MS, 0));

        ActivityController<StyleEditActivity> controller = Robolectric.buildActivity(StyleEditActivity.class, intent).setup();
        StyleEditActivity activity = controller.get();
        idle();
        PreviewView preview = activity.findViewById(R.id.preview_view);
        // The preview's private sentence list, read by reflection.
        List<AsrCutResult> shown = ReflectionHelpers.getField(preview, "sentences");
        // The preview leaves the gap out; the sentence after it starts where the gap started.
        assertEquals(Arrays.asList("今天我们一起来学", "习做视频", "第一句", "第二句", "第三句", "第四句", "第五句"), texts(shown));
        // 4800 ms is where the manager's empty entry at index 6 began; the preview moves 第五句 back
        // to that point.
        assertEquals(BURST_STARTS[5], shown.get(6).getStartTime());
        assertFalse(manager.isNeedRefresh());
        assertTrue(running(preview));
        MediaPlayer source = ReflectionHelpers.getField(activity, "sourcePlayer");
        assertEquals(DataSource.toDataSource(take), shadowOf(source).getDataSource());
        assertTrue(source.isPlaying());
        // No music has been chosen yet, so no background player exists.
        assertNull(ReflectionHelpers.getField(activity, "bgPlayer"));

        // The music entry opens the music screen (the preview stops meanwhile); a track chosen
        // there plays with the preview when the screen comes back.
        activity.findViewById(R.id.rl_music).performClick();
        Intent music = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), music.getComponent().getClassName());
        // Pausing stops the preview's timer and releases the take's player, leaving the field
        // null.
        controller.pause();
        assertFalse(running(preview));
        assertNull(ReflectionHelpers.getField(activity, "sourcePlayer"));
        // Leaves the chosen track's path in the manager, with needPlay set.
        chooseFirstTrack(music);

        String bg = manager.getBgMusicPath();
        assertTrue(manager.isNeedPlay());
        // Registered before resume so the background player can prepare the downloaded track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bg), new ShadowMediaPlayer.MediaInfo(TAKE_MS, 0));
        controller.resume();
        idle();
        assertTrue(running(preview));
        MediaPlayer bgPlayer = ReflectionHelpers.getField(activity, "bgPlayer");
        assertEquals(DataSource.toDataSource(bg), shadowOf(bgPlayer).getDataSource());
        assertTrue(bgPlayer.isPlaying());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(activity, "sourcePlayer")).isPlaying());
        assertEquals("夏日晴天", ((TextView) activity.findViewById(R.id.tv_music_name)).getText().toString());

        // Played again from the start: the earlier run's timer stops, the new one runs.
        ScheduledExecutorService first = ReflectionHelpers.getField(preview, "service");
        // Starting again shuts down the previous executor and starts a new one.
        preview.start();
        assertTrue(first.isShutdown());
        assertTrue(running(preview));
    }

    @Test
    public void importedVideoIsRecognisedAndOpensStyleEdit() throws Exception {
        File wav = writeWav(speechPcm());
        // A blue 320x240 clip lasting 5.7 s (5700 / 1000.0), with the speech WAV as AAC sound at
        // 16 kHz mono.
        File made = TestSupport.ffmpeg("speech.mp4", "-f", "lavfi", "-i", "color=c=blue:s=320x240:r=10:d=" + TAKE_MS / 1000.0,
                "-i", wav.getAbsolutePath(), "-shortest", "-c:v", "mpeg4", "-c:a", "aac", "-ar", "16000", "-ac", "1");
        // The probed length in seconds, rounded to milliseconds; it is used both as retriever
        // metadata and as the expected play time.
        long duration = Math.round(TestSupport.probeDuration(made.getAbsolutePath()) * 1000);
        // The video is on the device: saved into the media store, the picker answers its content Uri.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "speech.mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        Uri picked = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(picked)) {
            Files.copy(made.toPath(), out);
        }
        String path;
        // The DATA column gives the file path that the app is expected to pass on as videopath.
        try (Cursor c = app.getContentResolver().query(picked, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        File video = new File(path);
        // The shadow retriever reports this duration for the file's path.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));

        VideoMakeActivity activity = Robolectric.buildActivity(VideoMakeActivity.class).setup().get();
        click(activity, R.id.cl_import);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The chooser was also queued on the application. Taking it here leaves the next read for
        // the recognize screen.
        assertEquals(picker.intent, shadowOf(app).getNextStartedActivity());
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", pick.getType());
        // Delivers the picked Uri as the chooser's result, which makes the screen start
        // VideoRecognizeActivity.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent recognize = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoRecognizeActivity.class.getName(), recognize.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), recognize.getStringExtra("videopath"));

        VideoRecognizeActivity recognizer = Robolectric.buildActivity(VideoRecognizeActivity.class, recognize).setup().get();
        awaitStarted(StyleEditActivity.class);
        assertTrue(recognizer.isFinishing());
        StyleEditManager manager = StyleEditManager.getManager();
        // Timings are checked within 60 ms either way, whereas a recorded take is checked exactly.
        assertSubtitles(manager.getAsrCutResults(), 60);
        assertEquals(duration, manager.getPlayTime());
        assertEquals(video.getAbsolutePath(), manager.getSourceMusicPath());
        // The video file serves as both the sound source and the video.
        assertEquals(video.getAbsolutePath(), manager.getVideoPath());
    }

    @Test
    public void unreadableVideoSaysSoAndCloses() throws Exception {
        File broken = File.createTempFile("broken", ".mp4");
        broken.deleteOnExit();
        // A file ending in .mp4 whose content is plain text.
        Files.write(broken.toPath(), "not a video".getBytes("UTF-8"));
        Intent intent = new Intent(app, VideoRecognizeActivity.class).putExtra("videopath", broken.getAbsolutePath());
        VideoRecognizeActivity activity = Robolectric.buildActivity(VideoRecognizeActivity.class, intent).setup().get();
        // The screen closes during setup, with a toast and no next screen.
        assertTrue(activity.isFinishing());
        assertEquals("视频不可用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void silenceAutoStopsAfterOneMinuteAndGivesTheErrorThenIdle() throws Exception {
        VideoMakeActivity activity = Robolectric.buildActivity(VideoMakeActivity.class).setup().get();
        // 64,000 bytes of zeros is 2 s of silence at 32,000 bytes per second.
        Microphone mic = startRecording(activity, new byte[2 * 32000]);
        TestSupport.idleUntil(() -> mic.position == mic.pcm.length, 10000);
        // Moves simulated time a full minute, so the one-minute limit stops the take.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.idleUntil(() -> "未识别出语音，请重试".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(activity.findViewById(R.id.rl_loading).isShown());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // After the error the button shows the record icon again, meaning the screen is idle.
        assertEquals(R.mipmap.img_videomake_record, recordIcon(activity));
        // Idle again: the record button starts a new count-down.
        click(activity, R.id.img_record);
        TestSupport.idleUntil(() -> activity.findViewById(R.id.rl_count).isShown(), 10000);
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void confirmingTheExitDialogAfterATakeDropsTheLateResult() throws Exception {
        VideoMakeActivity activity = Robolectric.buildActivity(VideoMakeActivity.class).setup().get();
        recordUntilHeard(activity, speechPcm());
        activity.findViewById(R.id.img_record).performClick(); // stop; the main looper has not run yet
        // Back while the take is on its way to recognition asks first.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.findViewById(R.id.rl_loading).isShown());

        // Recognition still finishes in the background; waiting for its results, then joining its
        // threads, ensures the late answer has arrived before checking that it was dropped.
        TestSupport.idleUntil(() -> !StyleEditManager.getManager().getAsrCutResults().isEmpty(), 20000);
        joinRecognition();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Idle again: the menu works.
        click(activity, R.id.cl_found);
        assertEquals(WebviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tutorialOpensOnlyWhileIdle() throws Exception {
        VideoMakeActivity activity = Robolectric.buildActivity(VideoMakeActivity.class).setup().get();
        // The tutorial entry opens the web screen with the title and page checked below.
        click(activity, R.id.cl_found);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
        assertEquals("视频教学", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://m.app.example/video/index.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // While recording, and while the take is being recognised, the menu does nothing.
        recordUntilHeard(activity, speechPcm());
        // During recording neither menu entry may start anything.
        click(activity, R.id.cl_found);
        click(activity, R.id.cl_import);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Stopped: the take goes to recognition only once the main looper runs, so these taps
        // come while it is pending.
        activity.findViewById(R.id.img_record).performClick();
        assertTrue(activity.findViewById(R.id.cl_found).isShown());
        for (int id : new int[]{R.id.cl_found, R.id.cl_import}) {
            // The tap lock is reopened before each tap, because the main looper does not run
            // between these taps.
            TestSupport.openTapLock();
            activity.findViewById(id).performClick();
        }
        awaitStarted(StyleEditActivity.class);
        // Only the style-edit screen started; the menu taps while recognition was pending added
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingTheScreenStopsTheCountDownAndTheMicrophone() throws Exception {
        // The arrow during the count-down: no take starts on the closed screen.
        ActivityController<VideoMakeActivity> counting = Robolectric.buildActivity(VideoMakeActivity.class).setup();
        // One second of silence; it must never be read.
        Microphone mic = new Microphone(new byte[32000]);
        ShadowAudioRecord.setSource(mic);
        click(counting.get(), R.id.img_record);
        TestSupport.idleUntil(() -> counting.get().findViewById(R.id.rl_count).isShown(), 10000);
        click(counting.get(), R.id.img_arrow);
        counting.pause().stop().destroy();
        // 3 s covers the whole count-down; the real sleeps with idling give any background work a
        // chance to start the recorder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            idle();
        }
        // Position 0 means the recorder never read from the microphone.
        assertEquals(0, mic.position);
        assertFalse(recorderRunning(counting.get()));

        // The arrow while recording: the microphone stops and nothing opens.
        ActivityController<VideoMakeActivity> recording = Robolectric.buildActivity(VideoMakeActivity.class).setup();
        startRecording(recording.get(), new byte[32000]);
        assertTrue(recorderRunning(recording.get()));
        click(recording.get(), R.id.img_arrow);
        // The arrow finishes the screen while recording.
        assertTrue(recording.get().isFinishing());
        recording.pause().stop().destroy();
        // The recorder stops once the screen is destroyed; the recognition threads are then joined
        // so a late result could not go unseen.
        TestSupport.idleUntil(() -> !recorderRunning(recording.get()), 10000);
        joinRecognition();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theNextTakeIsNotCutShortByTheLastOnesMinute() throws Exception {
        VideoMakeActivity activity = Robolectric.buildActivity(VideoMakeActivity.class).setup().get();
        // One second of silence, stopped by hand, so recognition answers with the error toast.
        startRecording(activity, new byte[32000]);
        click(activity, R.id.img_record); // stop; silence gives the error, then idle
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 1, 20000);
        // 20 s, plus the next take's 3 s count-down, pass before the second take begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        startRecording(activity, new byte[32000]);
        // A minute after the first take began, the new one (about 23 s old) still records.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(R.mipmap.icon_videomake_stop, recordIcon(activity));
        click(activity, R.id.img_record);
        // Stopping by hand gives the second error toast.
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 2, 20000);
    }

    @Test
    public void leavingAndComingBackDuringATakeKeepsIt() throws Exception {
        ActivityController<VideoMakeActivity> controller = Robolectric.buildActivity(VideoMakeActivity.class).setup();
        VideoMakeActivity activity = controller.get();
        recordUntilHeard(activity, speechPcm());
        // A pause and resume while recording must not end the take.
        controller.pause().resume(); // while recording
        activity.findViewById(R.id.img_record).performClick(); // stop; the main looper has not run yet
        // A pause and resume while waiting for the text must not lose the result.
        controller.pause().resume(); // while the take waits for its text
        awaitStarted(StyleEditActivity.class);
        assertSubtitles(StyleEditManager.getManager().getAsrCutResults(), 0);

        // Away from the screen while the text comes, or while the minute runs out: back, it goes on.
        for (boolean stopped : new boolean[]{true, false}) {
            ActivityController<VideoMakeActivity> away = Robolectric.buildActivity(VideoMakeActivity.class).setup();
            recordUntilHeard(away.get(), speechPcm());
            if (stopped) {
                away.get().findViewById(R.id.img_record).performClick();
            }
            away.pause().stop();
            away.get().getWindow().getDecorView().setVisibility(View.INVISIBLE); // as the system hides a stopped screen
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(stopped ? 1 : 60));
            TestSupport.idleUntil(() -> !StyleEditManager.getManager().getAsrCutResults().isEmpty(), 20000);
            joinRecognition();
            idle();
            // While the screen is away, the result must not open style edit.
            assertNull(shadowOf(app).getNextStartedActivity());
            // Once the screen is back and visible, the kept result opens style edit.
            away.restart().resume().visible();
            awaitStarted(StyleEditActivity.class);
            assertTrue(away.get().isFinishing());
            assertSubtitles(StyleEditManager.getManager().getAsrCutResults(), 0);
        }
    }

    // ---- the device's part and helpers ----

    /** The microphone: gives the PCM once, then nothing (the recorder waits). */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Given once; after the last byte, reads return 0.
         */
        final byte[] pcm;
        /**
         * Volatile because the recorder thread advances it while the test thread polls it in
         * idleUntil.
         */
        volatile int position;

        Microphone(byte[] pcm) {
            this.pcm = pcm;
        }

        @Override
        public synchronized int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            // Once all of pcm is given, n is 0, so the recorder gets no more sound.
            int n = Math.min(sizeInBytes, pcm.length - position);
            System.arraycopy(pcm, position, audioData, offsetInBytes, n);
            position += n;
            return n;
        }
    }

    /** 16 kHz 16-bit mono: 440 Hz bursts of BURST_MS at BURST_STARTS, silence elsewhere. */
    private static byte[] speechPcm() {
        // 32 bytes per ms: 16 samples of 2 bytes each.
        ByteBuffer buffer = ByteBuffer.allocate(TAKE_MS * 32).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < TAKE_MS * 16; i++) {
            // Sample i falls in millisecond i / 16; for example, sample 4800 falls at 300 ms, the
            // first burst's start.
            int ms = i / 16;
            boolean loud = false;
            for (int start : BURST_STARTS) {
                loud |= ms >= start && ms < start + BURST_MS;
            }
            // A 440 Hz sine with peak 8000 within bursts; silence is 0. The phase comes from the
            // sample index at 16,000 Hz.
            buffer.putShort(loud ? (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)) : 0);
        }
        return buffer.array();
    }

    private static File writeWav(byte[] pcm) throws Exception {
        File wav = File.createTempFile("speech", ".wav");
        wav.deleteOnExit();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is 36 plus the data; a 16-byte fmt chunk with PCM format 1, one channel, 16000
        // Hz, 32000 bytes per second, block align 2 and 16 bits.
        header.put("RIFF".getBytes("US-ASCII")).putInt(36 + pcm.length).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(pcm.length);
        // copyOf pads the header with zeros to the full length, and the samples then fill from
        // byte 44.
        byte[] out = Arrays.copyOf(header.array(), 44 + pcm.length);
        System.arraycopy(pcm, 0, out, 44, pcm.length);
        Files.write(wav.toPath(), out);
        return wav;
    }

    /** Record button, the 3-2-1 count-down, then recording from a microphone giving pcm. */
    private Microphone startRecording(VideoMakeActivity activity, byte[] pcm) throws InterruptedException {
        Microphone mic = new Microphone(pcm);
        ShadowAudioRecord.setSource(mic);
        click(activity, R.id.img_record);
        TextView count = activity.findViewById(R.id.tv_count);
        // AndPermission answers from a background task.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.rl_count).isShown(), 10000);
        assertFalse(activity.findViewById(R.id.cl_import).isShown());
        // Before each count-down second, the microphone must still be unread; each step then moves
        // simulated time by 1 s.
        for (String shown : new String[]{"3", "2", "1"}) {
            assertEquals(shown, count.getText().toString());
            assertEquals(0, mic.position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(activity.findViewById(R.id.rl_count).isShown());
        // The stop icon marks that recording has begun.
        TestSupport.idleUntil(() -> recordIcon(activity) == R.mipmap.icon_videomake_stop, 10000);
        return mic;
    }

    /** Records pcm until the microphone has given all of it and the voice view shows it. */
    private Microphone recordUntilHeard(VideoMakeActivity activity, byte[] pcm) throws InterruptedException {
        Microphone mic = startRecording(activity, pcm);
        // The voice view's list is taken now and read after the sound has been fed.
        List<Double> volumes = ReflectionHelpers.getField(activity.findViewById(R.id.voice_view), "volumes");
        TestSupport.idleUntil(() -> mic.position == pcm.length, 10000);
        idle();
        // A volume above 50 shows the tone bursts reached the voice view.
        assertTrue("volume shown", volumes.stream().anyMatch(v -> v > 50));
        return mic;
    }

    private static void assertSubtitles(List<AsrCutResult> results, int slackMs) {
        // Eight entries. The first burst is split at its midpoint: 300 to 500 ms, then 500 to 700
        // ms. The last burst becomes an empty entry from 4800 to 5000 ms, then 第五句 from 5000 to
        // 5200 ms.
        assertEquals(Arrays.asList("今天我们一起来学", "习做视频", "第一句", "第二句", "第三句", "第四句", "", "第五句"),
                texts(results));
        long[][] times = {
                {BURST_STARTS[0], BURST_STARTS[0] + BURST_MS / 2}, {BURST_STARTS[0] + BURST_MS / 2, BURST_STARTS[0] + BURST_MS},
                {BURST_STARTS[1], BURST_STARTS[1] + BURST_MS}, {BURST_STARTS[2], BURST_STARTS[2] + BURST_MS},
                {BURST_STARTS[3], BURST_STARTS[3] + BURST_MS}, {BURST_STARTS[4], BURST_STARTS[4] + BURST_MS},
                {BURST_STARTS[5], BURST_STARTS[5] + BURST_MS / 2}, {BURST_STARTS[5] + BURST_MS / 2, BURST_STARTS[5] + BURST_MS}};
        for (int i = 0; i < times.length; i++) {
            // Each start and end may differ by at most slackMs.
            assertEquals("start " + i, times[i][0], results.get(i).getStartTime(), slackMs);
            assertEquals("end " + i, times[i][1], results.get(i).getEndTime(), slackMs);
        }
    }

    private static List<String> texts(List<AsrCutResult> results) {
        List<String> texts = new ArrayList<>();
        for (AsrCutResult result : results) {
            texts.add(result.getFinalResult());
        }
        return texts;
    }

    /** On the music screen (logged in): the first track, downloaded and used as it is. */
    private void chooseFirstTrack(Intent intent) throws InterruptedException {
        // Stores a login the stub server answers with data, so the music list fills.
        TestSupport.saveLogin("openid-alice", "token-alice");
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        // Waits until the pager shows a list with at least one row.
        TestSupport.idleUntil(() -> (list[0] = TestSupport.shownList(music.findViewById(R.id.vp))) != null
                && list[0].getChildCount() > 0, 20000);
        list[0].getChildAt(0).performClick();
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The download dialog is confirmed only if one with a confirm button is showing.
        if (ask != null && ask.isShowing() && ask.findViewById(R.id.tv_confirm) != null) {
            ask.findViewById(R.id.tv_confirm).performClick();
        }
        TestSupport.idleUntil(() -> music.findViewById(R.id.cl_music).isShown(), 20000);
        // The user entry uses the track and closes the music screen.
        music.findViewById(R.id.tv_user).performClick();
        idle();
        assertTrue(music.isFinishing());
    }

    private static boolean running(PreviewView preview) {
        ScheduledExecutorService service = ReflectionHelpers.getField(preview, "service");
        // A preview counts as running only while its executor exists and has not been shut down.
        return service != null && !service.isShutdown();
    }

    /** Whether the record screen's recorder still takes sound from the microphone. */
    private static boolean recorderRunning(VideoMakeActivity activity) {
        Object recorder = ReflectionHelpers.getField(activity, "audioHelper");
        // Reads the private running flag of the activity's audioHelper.
        return ReflectionHelpers.getField(recorder, "running");
    }

    private static int recordIcon(Activity activity) {
        // Compares icons by the resource id the drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(R.id.img_record)).getDrawable()).getCreatedFromResId();
    }

    /** A tap; ButterKnife takes the next one only after the main looper has run. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Running the looper after each tap lets the next tap be taken.
        idle();
    }

    private Intent awaitStarted(Class<?> screen) throws InterruptedException {
        // peek only waits; the get below then consumes the intent, so later checks see what starts
        // after it.
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void joinRecognition() throws InterruptedException {
        // Waits up to 20 s for each live thread whose name starts with AsrAliHelper; threads that
        // have already ended are not listed.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("AsrAliHelper")) {
                thread.join(20000);
            }
        }
    }
}

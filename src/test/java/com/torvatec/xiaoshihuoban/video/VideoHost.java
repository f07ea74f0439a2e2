package com.torvatec.xiaoshihuoban.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.activity.PicEditActivity;
import com.torvatec.xiaoshihuoban.activity.VideoSeekActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.torvatec.xiaoshihuoban.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The host's part for the video screens: media, decoders, media store, surfaces, fingers. */
final class VideoHost {

    /** A 320x240 test picture video of the given seconds, with a tone unless silent. */
    static File video(double seconds, boolean sound) throws IOException, InterruptedException {
        String d = "duration=" + seconds;
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:" + d));
        if (sound) {
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:" + d, "-shortest", "-c:a", "aac"));
        }
        args.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p"));
        File f = ffmpeg("clip.mp4", args.toArray(new String[0]));
        answerFor(f.getAbsolutePath());
        return f;
    }

    /** MediaPlayer and MediaMetadataRetriever answer for the file as a device's decoders would. */
    static void answerFor(String path) throws IOException, InterruptedException {
        int ms = (int) Math.round(probeDuration(path) * 1000);
        String[] size = size(path).split("x");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        Bitmap frame = Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
        for (long t = 0; t <= ms; t++) {
            ShadowMediaMetadataRetriever.addFrame(path, t * 1000, frame);
        }
    }

    private static String run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).start();
        String s = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return s;
    }

    /** The picture size, e.g. "320x240". */
    static String size(String path) throws IOException, InterruptedException {
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=s=x:p=0", path);
    }

    static boolean hasSound(String path) throws IOException, InterruptedException {
        return run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", path).contains("audio");
    }

    /** "red", "blue" or "other": the colour in the middle of the picture at the time. */
    static String colorAt(String path, double seconds) throws IOException, InterruptedException {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(seconds), "-i", path,
                "-frames:v", "1", "-vf", "crop=8:8:(iw-8)/2:(ih-8)/2,scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24",
                "-").start();
        byte[] rgb = p.getInputStream().readAllBytes();
        p.waitFor();
        int r = rgb[0] & 0xff, g = rgb[1] & 0xff, b = rgb[2] & 0xff;
        return r > 180 && g < 80 && b < 80 ? "red" : b > 180 && r < 80 && g < 80 ? "blue" : "other";
    }

    /** The system hands the texture view its surface. */
    static void surfaceFor(TextureView view) {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 320, 240);
    }

    /** The media store as an app targeting SDK 28 (legacy storage) sees it: rows keep _data. */
    static void mediaStore() {
        MediaProvider.paths.clear();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** The picker's answer for the file: its media store uri. */
    static Uri pick(String kind, File file) {
        int id = MediaProvider.paths.size() + 1;
        MediaProvider.paths.put(id, file.getAbsolutePath());
        return Uri.parse("content://media/external/" + kind + "/media/" + id);
    }

    /** The picker's answer for the file from downloads: a document uri that names no kind. */
    static Uri download(File file) {
        String authority = "com.android.providers.downloads.documents";
        Robolectric.setupContentProvider(MediaProvider.class, authority);
        int id = MediaProvider.paths.size() + 1;
        MediaProvider.paths.put(id, file.getAbsolutePath());
        return Uri.parse("content://" + authority + "/document/" + id);
    }

    static void idleMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drags on the view from x by dx, as a finger would. */
    static void drag(View v, float x, float dx) {
        long t = SystemClock.uptimeMillis();
        float y = 20;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** The next screen of the class the activity started (other starts skipped). */
    static Intent started(Activity a, Class<?> cls) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Runs the main looper until the activity starts a screen of the given class. */
    static Intent awaitStart(Activity a, Class<?> cls, long timeoutMs) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> (found[0] = started(a, cls)) != null, timeoutMs);
        return found[0];
    }

    /** The user picks the file in the chooser the activity opened for the given request. */
    static void pickFor(Activity a, int request, Uri picked) throws InterruptedException {
        // the joint screen asks AndPermission first, which answers from a background task
        idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 10000);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Types the seconds into the picture-time dialog and confirms. */
    static Dialog picTime(String seconds) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et)).setText(seconds);
        d.findViewById(R.id.tv_confirm).performClick();
        return d;
    }

    /** Runs the cut screen opened with the intent: next step, until it closes. */
    static ActivityController<VideoSeekActivity> cut(Intent in) throws InterruptedException {
        ActivityController<VideoSeekActivity> c = Robolectric.buildActivity(VideoSeekActivity.class, in).setup();
        c.get().findViewById(R.id.tv_next_step).performClick();
        idleUntil(c.get()::isFinishing, 30000);
        return c;
    }

    static VideoSeekActivity seekScreen(File file, int source) {
        return Robolectric.buildActivity(VideoSeekActivity.class, seekIntent(file, source)).setup().get();
    }

    static Intent seekIntent(File file, int source) {
        return new Intent().putExtra("videopath", file.getAbsolutePath()).putExtra("seek_video_source", source);
    }

    /** The picture screen confirming the picture for the slot. */
    static void confirmPicture(Intent in) {
        Robolectric.buildActivity(PicEditActivity.class, in).setup().get().findViewById(R.id.tv_confirm).performClick();
    }

    static Intent picIntent(File pic, int source) {
        return new Intent().putExtra("picPath", pic.getAbsolutePath()).putExtra("picSource", source);
    }

    static File picture(String color) throws IOException, InterruptedException {
        return ffmpeg("pic.png", "-f", "lavfi", "-i", "color=c=" + color + ":s=360x640", "-frames:v", "1");
    }

    public static class MediaProvider extends ContentProvider {
        static final Map<Integer, String> paths = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            String path = paths.get(Integer.parseInt(uri.getLastPathSegment()));
            if (path != null) {
                c.addRow(new Object[]{path});
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            String path = paths.get(Integer.parseInt(uri.getLastPathSegment()));
            return path == null ? null : path.endsWith(".png") ? "image/png" : "video/mp4";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

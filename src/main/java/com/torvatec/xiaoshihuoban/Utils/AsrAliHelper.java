/*
 * Turns recorded or picked audio into timed sentences through a remote recognition service. Each
 * public entry point starts its own thread. recognizePcm and recognizeMedia both go through
 * recognize, which gets a token from fetchToken, streams the file with post, reads the JSON reply
 * through readBody and turns the sentences into AsrCutResult objects with toResults. The token and
 * its expiry are static state shared by all calls; only the synchronized fetchToken reads or
 * refreshes them, so parallel requests reuse one token. Results leave only through
 * StyleEditManager and the listener, both on the background thread.
 */
package com.torvatec.xiaoshihuoban.Utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.google.gson.Gson;
import com.torvatec.xiaoshihuoban.bean.AsrCutResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 语音识别：取 token，上传音频，把识别出的句子交给 StyleEditManager。
 * The service's base URL is the JVM system property asr.server.url.
 */
public class AsrAliHelper {

    private static final String TAG = "AsrAliHelper";
    private static final String DEFAULT_URL = "https://asr.service-host.example/";
    /**
     * Only a reply whose status equals this value counts as success; any other status makes
     * recognize report error().
     */
    private static final int STATUS_OK = 20000000;

    private static final Gson GSON = new Gson();

    private static String token;
    /**
     * A value of 0 or less keeps the cached token with no expiry (see fetchToken).
     */
    private static long expire; // epoch seconds

    /**
     * Fetches the token in the background and caches it. The listener (may be null) gets end()
     * when a token is there, error() when it could not be fetched, off the UI thread.
     */
    public static void getToken(Context context, AsrAliListener listener) {
        new Thread(() -> {
            String t = null;
            try {
                // Returns the cached token when it is still valid. The listener only learns
                // whether a token exists, never its value.
                t = fetchToken();
            } catch (Exception e) {
                LogUtil.e(TAG, "token failed: " + e.getMessage());
            }
            if (listener != null) {
                if (t != null) {
                    listener.end();
                } else {
                    listener.error();
                }
            }
        }, "AsrAliHelper-token").start();
    }

    /**
     * Recognises a 16 kHz mono 16-bit PCM file in the background. The play time is the length of
     * the audio. See {@link #recognize}.
     */
    public static void recognizePcm(String pcmPath, AsrAliListener listener) {
        new Thread(() -> {
            File file = new File(pcmPath);
            // At 16000 samples per second and 2 bytes per sample, each millisecond is 32 bytes. So
            // a 320000-byte file gives a play time of 10000 ms.
            recognize(file, "format=pcm&sample_rate=16000", file.length() / 32, listener);
        }, "AsrAliHelper-pcm").start();
    }

    /**
     * Recognises the sound of any media file (video or audio) in the background. The play time is
     * the file's duration, or the end of the last sentence when the duration cannot be read.
     * See {@link #recognize}.
     */
    public static void recognizeMedia(String mediaPath, AsrAliListener listener) {
        // The duration is read on the new thread before the upload; 0 means it could not be read.
        new Thread(() -> recognize(new File(mediaPath), "format=media", mediaDuration(mediaPath), listener),
                "AsrAliHelper-media").start();
    }

    /**
     * Sends the file to recognition. The sentences become AsrCutResult (start/end ms, finalResult),
     * are set with StyleEditManager.setAsrCutResults(list, true) with the play time, and then
     * end() is called on this (background) thread. No sentence or any failure calls error().
     */
    private static void recognize(File file, String query, long playTime, AsrAliListener listener) {
        List<AsrCutResult> results;
        try {
            // A missing or empty file fails before any network call is made.
            if (!file.exists() || file.length() == 0) {
                throw new IOException("no audio: " + file.getAbsolutePath());
            }
            // May wait on fetchToken while another thread refreshes the token.
            RecognizeResponse response = post(file, query, fetchToken());
            if (response == null || response.status != STATUS_OK) {
                throw new IOException("recognition status " + (response == null ? "none" : response.status));
            }
            results = toResults(response.sentences);
        } catch (Exception e) {
            LogUtil.e(TAG, "recognition failed: " + e.getMessage());
            // Unlike in getToken, the listener must not be null here. The return keeps end() from
            // following error().
            listener.error();
            return;
        }
        if (results.isEmpty()) {
            listener.error();
            return;
        }
        if (playTime <= 0) {
            // Falls back to the end time of the last sentence, in milliseconds.
            playTime = results.get(results.size() - 1).getEndTime();
        }
        // The results are set before the play time, and both are set before end() is called, so
        // the listener finds them in place.
        StyleEditManager.getManager().setAsrCutResults(results, true);
        StyleEditManager.getManager().setPlayTime(playTime);
        listener.end();
    }

    private static List<AsrCutResult> toResults(List<Sentence> sentences) {
        List<AsrCutResult> results = new ArrayList<>();
        if (sentences == null) {
            return results;
        }
        for (Sentence sentence : sentences) {
            if (sentence.text == null || sentence.text.trim().isEmpty()) {
                continue;
            }
            AsrCutResult result = new AsrCutResult();
            // Blank sentences are skipped without leaving gaps in the index. Sentences "a", " ",
            // "b" get cut indexes 0 and 1.
            result.setCutIndex(results.size());
            result.setStartTime(sentence.begin_time);
            result.setEndTime(sentence.end_time);
            result.setFinalResult(sentence.text.trim());
            results.add(result);
        }
        return results;
    }

    private static long mediaDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is a millisecond count as text. 0 tells recognize to use the last
            // sentence's end instead.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            LogUtil.e(TAG, "duration failed: " + e.getMessage());
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtil.e(TAG, "release failed: " + e.getMessage());
            }
        }
    }

    private static String baseUrl() {
        String url = System.getProperty("asr.server.url", DEFAULT_URL);
        // Adds the trailing slash so that "token" and "recognize" are appended as path segments.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The cached token while it is valid, else a new one.
     */
    private static synchronized String fetchToken() throws IOException {
        // expire is in seconds and is compared in milliseconds. Because the method is
        // synchronized, a second caller waiting here gets the token the first caller just fetched.
        if (token != null && (expire <= 0 || System.currentTimeMillis() < expire * 1000)) {
            return token;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + "token").openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            String body = readBody(connection);
            TokenResponse response = GSON.fromJson(body, TokenResponse.class);
            if (response == null || response.token == null || response.token.isEmpty()) {
                throw new IOException("no token in " + body);
            }
            token = response.token;
            // The expiry is stored as the server sent it; 0 makes the token valid for as long as
            // the process lives.
            expire = response.expire;
            return token;
        } finally {
            connection.disconnect();
        }
    }

    private static RecognizeResponse post(File file, String query, String t) throws IOException {
        // The token is URL-encoded; the query is appended as given, with its own "&" separators.
        URL url = new URL(baseUrl() + "recognize?token=" + URLEncoder.encode(t, "UTF-8") + "&" + query);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        // The recognition reply may take up to 120 s, while connecting is limited to 15 s.
        connection.setReadTimeout(120000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        // Sends the file length as Content-Length and streams the body, so the connection does not
        // buffer the whole file.
        connection.setFixedLengthStreamingMode(file.length());
        try {
            // The output stream is closed before the response is read, which ends the request
            // body.
            try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // Gson gives null for an empty body, and recognize treats that as a failure.
            return GSON.fromJson(readBody(connection), RecognizeResponse.class);
        } finally {
            connection.disconnect();
        }
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        // Any code other than 200 throws, with the code and URL in the message, so callers never
        // parse an error page.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " from " + connection.getURL());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }

    public interface AsrAliListener {
        void end();

        void error();
    }

    /**
     * Gson fills these fields by name, so they must match the JSON keys, as begin_time and
     * end_time do.
     */
    private static class TokenResponse {
        String token;
        long expire;
    }

    private static class RecognizeResponse {
        int status;
        List<Sentence> sentences;
    }

    private static class Sentence {
        String text;
        long begin_time;
        long end_time;
    }
}

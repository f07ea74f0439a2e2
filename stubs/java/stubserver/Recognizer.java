/*
 * Stand-in for the speech recognition service (what Utils.AsrAliHelper talks to), served by
 * AppServer under asr/. No served package recognises Mandarin, so it finds the sentences in the
 * sound by energy and takes their text, in order, from the transcript the server was started with.
 *   GET  token                                   -> {"token":"..","expire":<epoch s>}
 *   POST recognize?token=..&format=pcm[&sample_rate=16000]  body: 16-bit LE mono PCM
 *   POST recognize?token=..&format=media         body: any media file, decoded with ffmpeg
 *     -> {"status":20000000,"sentences":[{"text":"..","begin_time":ms,"end_time":ms},..]}
 *   A token this server did not hand out -> status 40000001; media ffmpeg cannot decode -> status
 *   40000000; both with no sentences. Answers are HTTP 200 with the status in the JSON.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class Recognizer {

    private static final int SUCCESS = 20000000;
    private static final int BAD_REQUEST = 40000000;
    private static final int BAD_TOKEN = 40000001;

    /*
     * Sentence rule: the sound is cut into 20 ms frames and each frame's RMS is taken (16-bit
     * sample units). A frame is speech when its RMS is at least max(300, 10% of the loudest frame's
     * RMS); a file whose loudest frame stays under 300 (about -41 dBFS) has no speech. Speech frames
     * separated by less than 400 ms of quiet belong to one sentence; 400 ms or more of quiet ends it.
     * A sentence shorter than 100 ms is a click and dropped. begin_time is the start of its first
     * speech frame, end_time the end of its last, in ms from the start of the sound.
     * Text: the transcript is split on 。！？，,.!? and line breaks; sentence i gets piece i. Sentences
     * beyond the pieces are left out of the answer (no text recognised for them).
     */
    private static final int FRAME_MS = 20;
    private static final int QUIET_MS = 400;
    private static final int MIN_SPEECH_MS = 100;
    private static final double ABSOLUTE_LEVEL = 300;
    private static final double RELATIVE_LEVEL = 0.1;

    private final List<String> pieces = new ArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    Recognizer(String transcript) {
        for (String piece : (transcript == null ? "" : transcript).split("[。！？，,.!?\\r\\n]+")) {
            if (!piece.trim().isEmpty()) {
                pieces.add(piece.trim());
            }
        }
    }

    void token(HttpExchange exchange) throws IOException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("token", token);
        answer.put("expire", System.currentTimeMillis() / 1000 + 24 * 3600);
        AppServer.sendJson(exchange, answer);
    }

    void recognize(HttpExchange exchange) throws IOException {
        Map<String, String> params = AppServer.query(exchange);
        byte[] body = AppServer.readAll(exchange.getRequestBody());
        if (!tokens.contains(params.get("token"))) {
            answer(exchange, BAD_TOKEN, new ArrayList<>());
            return;
        }
        int rate = 16000;
        if ("media".equals(params.get("format"))) {
            try {
                body = decode(body);
            } catch (IOException e) {
                answer(exchange, BAD_REQUEST, new ArrayList<>());
                return;
            }
        } else {
            rate = AppServer.toInt(params.get("sample_rate"), 16000);
        }
        ShortBuffer pcm = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] samples = new short[pcm.remaining()];
        pcm.get(samples);
        answer(exchange, SUCCESS, sentences(samples, rate));
    }

    /** Any media file -> its sound as 16 kHz 16-bit LE mono PCM. */
    private static byte[] decode(byte[] media) throws IOException {
        File in = File.createTempFile("asr", ".media");
        File out = File.createTempFile("asr", ".pcm");
        try {
            Files.write(in.toPath(), media);
            AppServer.ffmpeg("-i", in.getPath(), "-vn", "-f", "s16le", "-ac", "1", "-ar", "16000", out.getPath());
            return Files.readAllBytes(out.toPath());
        } finally {
            in.delete();
            out.delete();
        }
    }

    private List<Map<String, Object>> sentences(short[] samples, int rate) {
        int frame = rate * FRAME_MS / 1000;
        int frames = (samples.length + frame - 1) / frame;
        double[] rms = new double[frames];
        double peak = 0;
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            int end = Math.min(samples.length, (f + 1) * frame);
            for (int i = f * frame; i < end; i++) {
                sum += (double) samples[i] * samples[i];
            }
            rms[f] = Math.sqrt(sum / (end - f * frame));
            peak = Math.max(peak, rms[f]);
        }
        double level = Math.max(ABSOLUTE_LEVEL, RELATIVE_LEVEL * peak);

        List<int[]> runs = new ArrayList<>();
        int first = -1;
        int last = -1;
        for (int f = 0; f < frames; f++) {
            if (rms[f] < level) {
                continue;
            }
            if (first >= 0 && (f - last - 1) * FRAME_MS >= QUIET_MS) {
                runs.add(new int[]{first, last});
                first = -1;
            }
            if (first < 0) {
                first = f;
            }
            last = f;
        }
        if (first >= 0) {
            runs.add(new int[]{first, last});
        }

        long totalMs = samples.length * 1000L / rate;
        List<Map<String, Object>> sentences = new ArrayList<>();
        for (int[] run : runs) {
            if ((run[1] - run[0] + 1) * FRAME_MS < MIN_SPEECH_MS) {
                continue;
            }
            if (sentences.size() == pieces.size()) {
                break;
            }
            Map<String, Object> sentence = new LinkedHashMap<>();
            sentence.put("text", pieces.get(sentences.size()));
            sentence.put("begin_time", (long) run[0] * FRAME_MS);
            sentence.put("end_time", Math.min(totalMs, (long) (run[1] + 1) * FRAME_MS));
            sentences.add(sentence);
        }
        return sentences;
    }

    private static void answer(HttpExchange exchange, int status, List<Map<String, Object>> sentences)
            throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("sentences", sentences);
        AppServer.sendJson(exchange, answer);
    }
}

/*
 * Stand-in for the app's server (what com.torvatec.xiaoshihuoban.retrofit.RemoteService talks to,
 * under index.php/) and, on the same port, for the speech recognition service (what
 * Utils.AsrAliHelper talks to, under asr/; see Recognizer). A small HTTP server on 127.0.0.1 (the
 * JDK's HttpServer + Gson) that does the services' work on the data of stubs/server/data.json
 * (system property "stub.data"): music categories, paged lists by type and category, keyword search,
 * the files those lists name (made with ffmpeg into a temp folder on first download, served under
 * files/), users by openid and token, referrer binding with its checks, distribution and agent
 * accounts, the config, feedback, and payment. Payment is billing: it always answers unpaid; only
 * test code may replace the "/index.php/pay" context through http(). State changes (referrers,
 * feedback) live in memory only.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class AppServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PAGE_SIZE = 10;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Data data;
    private final Map<String, Item> files = new HashMap<>();
    private final File fileDir;
    private final List<String> feedback = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** What data.json holds. */
    static class Data {
        List<User> users;
        List<Category> categories;
        List<Item> music;
        List<Item> backgrounds;
        List<Item> pictures;
        Map<String, String> config;
    }

    static class User {
        String openid;
        String token;
        String code;
        String nickname;
        String avatar;
        long over_time;
        String fid;
        JsonObject distribution;
        JsonObject agent;
    }

    static class Category {
        String id;
        String name;
    }

    /** A file the server offers: audio (freq Hz sine, seconds long) or a picture (color, size). */
    static class Item {
        String category;
        String title;
        String singer;
        String file;
        int freq;
        int seconds;
        String color;
        String size;
    }

    private interface Api {
        Map<String, Object> answer(Map<String, String> params);
    }

    public static AppServer start(int port, String transcript) {
        try {
            return new AppServer(port, transcript);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private AppServer(int port, String transcript) throws IOException {
        String path = System.getProperty("stub.data", "stubs/server/data.json");
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        }
        for (List<Item> list : Arrays.asList(data.music, data.backgrounds, data.pictures)) {
            for (Item item : list) {
                files.put(item.file, item);
            }
        }
        fileDir = Files.createTempDirectory("stubserver").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stubserver");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);

        api("music/category", this::musicCategory);
        api("edit/info", this::editInfo);
        api("music/search", this::searchMusic);
        api("user/distribution", this::distribution);
        api("user/recommend", this::bindRecommend);
        api("user/info", this::userInfo);
        api("config", this::config);
        api("feedback", this::feedback);
        api("pay", this::pay);
        http.createContext("/files/", this::download);
        Recognizer recognizer = new Recognizer(transcript);
        http.createContext("/asr/token", recognizer::token);
        http.createContext("/asr/recognize", recognizer::recognize);
        http.start();
    }

    public String baseUrl() {
        return root() + "index.php/";
    }

    public String asrUrl() {
        return root() + "asr/";
    }

    public HttpServer http() {
        return http;
    }

    /** The API requests received (path and raw query, e.g. "/index.php/edit/info?...&page=2"), in order. */
    public List<String> requests() {
        return requests;
    }

    /** The feedback texts received, in order. */
    public List<String> feedback() {
        return feedback;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try (Stream<java.nio.file.Path> paths = Files.walk(fileDir.toPath())) {
            paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            // the temp folder is left behind
        }
    }

    /** Runs the server alone: args port (default 8080) and transcript (default empty). */
    public static void main(String[] args) throws InterruptedException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "");
        System.out.println("App server: " + server.baseUrl());
        System.out.println("Speech recognition: " + server.asrUrl());
        Thread.currentThread().join();
    }

    private String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private String fileUrl(String file) {
        return root() + "files/" + file;
    }

    // ---- the app's API: each answer is {"code":..,"msg":..} plus its data; code 1 = success ----

    private void api(String path, Api api) {
        http.createContext("/index.php/" + path, exchange -> {
            requests.add(exchange.getRequestURI().toString());
            Map<String, String> params = query(exchange);
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            Map<String, Object> answer;
            synchronized (this) {
                answer = api.answer(params);
            }
            sendJson(exchange, answer);
        });
    }

    private static Map<String, Object> result(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static Map<String, Object> result(String msg, String key, Object value) {
        Map<String, Object> answer = result(1, msg);
        answer.put(key, value);
        return answer;
    }

    private static Map<String, Object> notLoggedIn() {
        return result(0, "请先登录");
    }

    /** The user whose openid and token both match, or null. */
    private User user(Map<String, String> params) {
        String openid = params.get("openid");
        String token = params.get("token");
        for (User user : data.users) {
            if (!isEmpty(openid) && !isEmpty(token) && openid.equals(user.openid) && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> musicCategory(Map<String, String> params) {
        if (user(params) == null) {
            return notLoggedIn();
        }
        return result("ok", "datalist", data.categories);
    }

    /** type 4: the music of category tab_name; type 3: the background pictures. */
    private Map<String, Object> editInfo(Map<String, String> params) {
        if (user(params) == null) {
            return notLoggedIn();
        }
        List<Item> items = itemsOfType(params.get("type"));
        if (items == null) {
            return result(0, "类型错误");
        }
        List<Item> found = new ArrayList<>();
        for (Item item : items) {
            if (item.category == null || item.category.equals(params.get("tab_name"))) {
                found.add(item);
            }
        }
        return page(found, params.get("page"));
    }

    /** The items of the type whose title or singer contains the keyword (ignoring case). */
    private Map<String, Object> searchMusic(Map<String, String> params) {
        if (user(params) == null) {
            return notLoggedIn();
        }
        List<Item> items = itemsOfType(params.get("type"));
        if (items == null) {
            return result(0, "类型错误");
        }
        String keyword = params.containsKey("keyword") ? params.get("keyword").trim().toLowerCase() : "";
        List<Item> found = new ArrayList<>();
        for (Item item : items) {
            if (!keyword.isEmpty() && (contains(item.title, keyword) || contains(item.singer, keyword))) {
                found.add(item);
            }
        }
        return page(found, params.get("page"));
    }

    private List<Item> itemsOfType(String type) {
        if ("4".equals(type)) {
            return data.music;
        } else if ("3".equals(type)) {
            return data.backgrounds;
        }
        return null;
    }

    /** Page (from 1) of PAGE_SIZE rows; a page past the last one has no rows. */
    private Map<String, Object> page(List<Item> items, String pageParam) {
        int page = Math.max(1, toInt(pageParam, 1));
        int lastPage = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("title", items.get(i).title);
            row.put("singer", items.get(i).singer);
            row.put("path", fileUrl(items.get(i).file));
            rows.add(row);
        }
        Map<String, Object> datalist = new LinkedHashMap<>();
        datalist.put("current_page", page);
        datalist.put("last_page", lastPage);
        datalist.put("data", rows);
        return result("ok", "datalist", datalist);
    }

    /** is_vip follows over_time (epoch seconds): VIP while it lies in the future. */
    private Map<String, Object> userInfo(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return notLoggedIn();
        }
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("code", user.code);
        bean.put("over_time", user.over_time);
        bean.put("fid", user.fid == null ? "" : user.fid);
        bean.put("nickname", user.nickname);
        bean.put("avatar", fileUrl(user.avatar));
        bean.put("is_vip", user.over_time > System.currentTimeMillis() / 1000 ? 1 : 0);
        bean.put("is_agent", user.agent != null ? 1 : 0);
        bean.put("is_distribution", user.distribution != null ? 1 : 0);
        return result("ok", "data", bean);
    }

    /** type 1: the user's distribution account, type 2: the agent account. */
    private Map<String, Object> distribution(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return notLoggedIn();
        }
        String type = params.get("type");
        JsonObject account = "1".equals(type) ? user.distribution : "2".equals(type) ? user.agent : null;
        if (account == null) {
            return result(0, "请联系平台开通该权限");
        }
        return result("ok", "data", account);
    }

    /**
     * Binds the referrer code: the user must have none yet, and the code must be another existing
     * user's code.
     */
    private Map<String, Object> bindRecommend(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return notLoggedIn();
        }
        String code = params.containsKey("code") ? params.get("code").trim() : "";
        if (!isEmpty(user.fid) && !"无推荐人".equals(user.fid)) {
            return result(0, "您已绑定过推荐人");
        }
        if (code.isEmpty()) {
            return result(0, "请输入推荐码");
        }
        if (code.equals(user.code)) {
            return result(0, "不能绑定自己的推荐码");
        }
        for (User referrer : data.users) {
            if (code.equals(referrer.code)) {
                user.fid = code;
                return result(1, "绑定成功");
            }
        }
        return result(0, "推荐码不存在");
    }

    private Map<String, Object> config(Map<String, String> params) {
        Map<String, Object> bean = new LinkedHashMap<>(data.config);
        bean.put("share_pic", fileUrl(data.config.get("share_pic")));
        bean.put("qrcode", fileUrl(data.config.get("qrcode")));
        return result("ok", "data", bean);
    }

    private Map<String, Object> feedback(Map<String, String> params) {
        if (user(params) == null) {
            return notLoggedIn();
        }
        String content = params.containsKey("content") ? params.get("content").trim() : "";
        if (content.isEmpty()) {
            return result(0, "请输入反馈内容");
        }
        feedback.add(content);
        return result(1, "感谢您的反馈");
    }

    /** Billing: no payment is ever made here, so the answer is always unpaid. */
    private Map<String, Object> pay(Map<String, String> params) {
        return result("支付未完成", "paid", 0);
    }

    // ---- files named by the lists, made on first download ----

    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Item item = files.get(name);
        if (item == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(fileDir, item.file);
        synchronized (item) {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                File made = new File(file.getParentFile(), "new-" + file.getName());
                if (item.freq > 0) {
                    ffmpeg("-f", "lavfi", "-i", "sine=frequency=" + item.freq + ":duration=" + item.seconds,
                            "-ac", "2", "-b:a", "128k", made.getPath());
                } else {
                    ffmpeg("-f", "lavfi", "-i", "color=c=" + item.color + ":s=" + item.size,
                            "-frames:v", "1", made.getPath());
                }
                Files.move(made.toPath(), file.toPath());
            }
        }
        send(exchange, 200, item.freq > 0 ? "audio/mpeg" : "image/png", Files.readAllBytes(file.toPath()));
    }

    // ---- helpers, shared with Recognizer ----

    /** Runs ffmpeg with the arguments; its errors go to this process's stderr. */
    static void ffmpeg(String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-v", "error"));
        command.addAll(Arrays.asList(args));
        try {
            int exit = new ProcessBuilder(command).inheritIO().start().waitFor();
            if (exit != 0) {
                throw new IOException("ffmpeg failed (" + exit + "): " + command);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        return parse(exchange.getRequestURI().getRawQuery());
    }

    /** Decodes application/x-www-form-urlencoded text. */
    static Map<String, String> parse(String text) {
        Map<String, String> params = new HashMap<>();
        if (isEmpty(text)) {
            return params;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void sendJson(HttpExchange exchange, Object answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static int toInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword);
    }

    static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}

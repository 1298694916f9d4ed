/*
 * Answers the app's requests from one static instance, so nothing is ever reset: accounts,
 * sessions, stored files, articles, likes, counters and `nextId` carry over from one test to the
 * next for the life of the JVM. The constructor seeds the data present from the start: two game
 * sections, one hidden help article per device, one publish permission, and an installed release
 * "1.0" of type "6". A test therefore can't assume an empty store or fixed ids, and anything it
 * registers or publishes remains visible to later tests.
 */
package com.tormeren.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormeren.base.net.ApiClient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the app's backend server, which can't be had here: an HTTP server on a free
 * loopback port (OkHttp's MockWebServer with this Dispatcher) that serves the paths of the
 * com.tormeren.api interfaces, the UpYun form upload (upload/) and the stored files (files/) from
 * data it keeps in memory: accounts, SMS codes, sessions, game sections, articles, likes,
 * comments, key configs, firmware, game lists, the update info, the splash ad and the
 * statistics the app sends ({@link #statistics()}).
 * {@link #start()} runs it once and points ApiClient at it (the setters start it too). An SMS
 * code is "sent" by keeping it: {@link #smsCode(String)} reads it as the phone would.
 */
public class BackendServer extends Dispatcher {

    private static final String UPDATE_APP = "6";

    private static MockWebServer server;
    private static final BackendServer BACKEND = new BackendServer();

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private int nextId = 1000;

    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JsonObject> gameCats = new ArrayList<>();
    private final List<JsonObject> articles = new ArrayList<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final Set<String> permissions = new HashSet<>();
    private final List<JsonObject> configs = new ArrayList<>();
    private final Map<String, List<JsonObject>> firmware = new HashMap<>();
    private final List<JsonObject> channels = new ArrayList<>();
    private final List<JsonObject> games = new ArrayList<>();
    private int gameVersion = 1;
    private final Map<String, JsonObject> updates = new HashMap<>();
    private JsonObject ad;
    private final List<JsonArray> statistics = new ArrayList<>();

    private BackendServer() {
        gameCats.add(gameCat(1, "动作游戏"));
        gameCats.add(gameCat(2, "射击游戏"));
        // one help article per device (device_id: the short name the app shows), not in the lists
        for (String device : new String[]{"WASP2", "WASP-BT", "WASP-N", "Q1 手柄", "WEE", "APEX", "D1 手柄"}) {
            JsonObject help = new JsonObject();
            help.addProperty("id", String.valueOf(nextId++));
            help.addProperty("type", 0);
            help.addProperty("status", "normal");
            help.addProperty("device_id", device);
            help.addProperty("author_id", "0");
            help.addProperty("author", "官方");
            help.addProperty("title", device + " 使用帮助");
            help.addProperty("content", device + " 的连接、按键映射与固件升级说明");
            help.addProperty("likes", 0);
            help.addProperty("comments", 0);
            articles.add(help);
        }
        permissions.add("v1.archives/addArticle");
        JsonObject installed = new JsonObject();
        installed.addProperty("versionCode", 1);
        installed.addProperty("versionName", "1.0");
        installed.addProperty("apk_url", "");
        updates.put(UPDATE_APP, installed);
    }

    /** Runs the server (once) and points ApiClient at it; returns its URL. */
    public static synchronized String start() {
        try {
            if (server == null) {
                server = new MockWebServer();
                server.setDispatcher(BACKEND);
                server.start(InetAddress.getByName("127.0.0.1"), 0);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String url = server.url("/").toString();
        System.setProperty(ApiClient.BASE_URL_KEY, url);
        return url;
    }

    /** The last SMS code sent to the phone (plain digits), or null. */
    public static String smsCode(String phone) {
        synchronized (BACKEND) {
            return BACKEND.smsCodes.get(phone);
        }
    }

    /** Publishes a firmware release of the device; it becomes the newest. */
    public static void addFirmware(String deviceCode, String version, String title, String desc, byte[] file) {
        start();
        synchronized (BACKEND) {
            JsonObject bean = new JsonObject();
            bean.addProperty("title", title);
            bean.addProperty("version", version);
            bean.addProperty("desc", desc);
            bean.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            bean.addProperty("url", BACKEND.store("firmware/" + deviceCode + "/" + version + ".zip", file));
            BACKEND.firmware.computeIfAbsent(deviceCode, k -> new ArrayList<>()).add(0, bean);
        }
    }

    /** Adds a game to the game list (and to the channels when it has a key config channel). */
    public static void addGame(String packageName, String title, boolean channel) {
        start();
        synchronized (BACKEND) {
            JsonObject game = new JsonObject();
            game.addProperty("id", String.valueOf(BACKEND.nextId++));
            game.addProperty("pkgname", packageName);
            game.addProperty("title", title);
            game.addProperty("version", "1.0");
            game.addProperty("myversion", 1);
            BACKEND.games.add(game);
            if (channel) {
                JsonObject bean = new JsonObject();
                bean.addProperty("pkgname", packageName);
                BACKEND.channels.add(bean);
            }
            BACKEND.gameVersion++;
        }
    }

    /** Adds a game of the game category (a section id) whose package downloads from the server; returns its id. */
    public static String addGame(String catId, String packageName, String title, int versionCode, byte[] apk) {
        start();
        synchronized (BACKEND) {
            addGame(packageName, title, false);
            JsonObject game = BACKEND.games.get(BACKEND.games.size() - 1);
            game.addProperty("myversion", versionCode);
            game.addProperty("cateid", catId);
            JsonArray category = new JsonArray();
            category.add(str(find(BACKEND.gameCats, "id", catId), "title"));
            game.add("category", category);
            game.addProperty("size", apk.length + "B");
            game.addProperty("description", title);
            game.addProperty("link", BACKEND.store("games/" + packageName + ".apk", apk));
            return str(game, "id");
        }
    }

    /** Publishes a release of an app type ("6": this app) with its package. */
    public static void setUpdate(String type, int versionCode, String versionName, String point,
                                 boolean force, boolean notice, byte[] apk) {
        start();
        synchronized (BACKEND) {
            JsonObject info = new JsonObject();
            info.addProperty("versionCode", versionCode);
            info.addProperty("versionName", versionName);
            info.addProperty("upgrade_point", point);
            info.addProperty("is_force", force ? 1 : 0);
            info.addProperty("is_notice", notice ? 1 : 0);
            info.addProperty("apk_url", BACKEND.store("apk/" + type + "/" + versionName + ".apk", apk));
            BACKEND.updates.put(type, info);
        }
    }

    /** Sets the splash ad: a tap opens data (type 1: a web page); null image: no ad. */
    public static void setAd(int type, String data, boolean logo, byte[] image) {
        start();
        synchronized (BACKEND) {
            if (image == null) {
                BACKEND.ad = null;
                return;
            }
            JsonObject bean = new JsonObject();
            bean.addProperty("id", BACKEND.nextId++);
            bean.addProperty("type", type);
            bean.addProperty("data", data);
            bean.addProperty("has_logo", logo ? 1 : 0);
            bean.addProperty("image", BACKEND.store("ad/" + bean.get("id") + ".png", image));
            BACKEND.ad = bean;
        }
    }

    /** The statistics requests received so far, each the list of records it sent. */
    public static List<JsonArray> statistics() {
        start();
        synchronized (BACKEND) {
            return new ArrayList<>(BACKEND.statistics);
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = String.join("/", url.pathSegments());
        byte[] body = request.getBody().readByteArray();
        Map<String, String> p = new HashMap<>();
        for (String name : url.queryParameterNames()) {
            p.put(name, url.queryParameter(name));
        }
        if ("application/x-www-form-urlencoded".equals(contentType(request))) {
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        JsonObject user = sessions.get(cookie(request, "token"));
        if (path.startsWith("files/")) {
            byte[] file = files.get(path.substring("files/".length()));
            for (JsonObject a : articles) {
                JsonObject cfg = a.getAsJsonObject("cfg_info");
                if (cfg != null && str(cfg, "url").endsWith(url.encodedPath())) {
                    cfg.addProperty("downnum", cfg.get("downnum").getAsInt() + 1);
                }
            }
            if (file == null) {
                return new MockResponse().setResponseCode(404);
            }
            MockResponse answer = new MockResponse().setHeader("Content-Type", "application/octet-stream");
            String range = request.getHeader("Range");
            // Only a single "bytes=N-" or "bytes=N-M" range is honoured, and an end past the file
            // is cut to its last byte. For example, "bytes=10-" on a 100-byte file gives 206 with
            // "bytes 10-99/100". Any other Range value, such as a suffix range "bytes=-20" or
            // several ranges, falls through to the whole file with status 200.
            if (range != null && range.matches("bytes=\\d+-\\d*")) {
                String[] ends = range.substring(6).split("-", -1);
                int from = Integer.parseInt(ends[0]);
                int to = ends[1].isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(ends[1]), file.length - 1);
                return answer.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + file.length)
                        .setBody(new Buffer().write(file, from, to - from + 1));
            }
            return answer.setBody(new Buffer().write(file));
        }
        if (path.startsWith("upload/")) {
            return upload(p, body);
        }
        if (path.startsWith("account/")) {
            return account(path.substring("account/".length()), p, request);
        }
        if (path.startsWith("community/")) {
            return community(path.substring("community/".length()), p, user);
        }
        switch (path) {
            case "config/list":
                if (user == null) return fail(1, "请先登录");
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject c : configs) {
                    if (is(c, "uid", str(user, "uid")) && is(c, "pkg", p.get("pkg"))) mine.add(c);
                }
                return ok(gson.toJsonTree(mine));
            case "config/upload":
                if (user == null) return fail(1, "请先登录");
                JsonObject config = new JsonObject();
                int id = nextId++;
                config.addProperty("id", id);
                config.addProperty("uid", str(user, "uid"));
                config.addProperty("pkg", p.get("pkg"));
                config.addProperty("title", p.get("title"));
                config.addProperty("version", Integer.parseInt(p.get("version")));
                config.addProperty("url", store("configs/" + id + ".fdg", p.get("content").getBytes(StandardCharsets.UTF_8)));
                configs.add(config);
                return ok(config);
            case "config/delete":
                JsonObject stored = find(configs, "id", p.get("id"));
                if (stored == null || user == null || !is(stored, "uid", str(user, "uid"))) return fail(404, "配置不存在");
                configs.remove(stored);
                return ok(null);
            case "firmware":
                return ok(gson.toJsonTree(firmware.getOrDefault(p.get("device"), new ArrayList<>())));
            case "ad":
                return ad == null ? fail(404, "暂无广告") : ok(ad);
            case "update":
                JsonObject info = updates.get(p.get("type"));
                return info == null ? fail(404, "暂无版本") : ok(info);
            case "game/version":
                JsonObject version = new JsonObject();
                version.addProperty("gameversion", gameVersion);
                return ok(version);
            case "game/channels":
                return ok(gson.toJsonTree(channels));
            case "game/all":
                return ok(gson.toJsonTree(games));
            case "game/cat":
                JsonObject gameCat = find(gameCats, "id", p.get("id"));
                if (gameCat == null) return fail(404, "类目不存在");
                List<JsonObject> inCat = new ArrayList<>();
                for (JsonObject g : games) {
                    if (is(g, "cateid", p.get("id"))) inCat.add(g);
                }
                JsonObject page = new JsonObject();
                page.addProperty("total", inCat.size());
                page.addProperty("total_page", 1);
                page.addProperty("cur_page", 1);
                page.add("cateid", gameCat.get("id"));
                page.add("catename", gameCat.get("title"));
                page.add("list", gson.toJsonTree(inCat));
                return ok(page);
            case "game/detail":
                JsonObject game = find(games, "id", p.get("id"));
                return game == null ? fail(404, "游戏不存在") : ok(game);
            case "game/reco":
                List<JsonObject> reco = new ArrayList<>(); // the games of a category, newest first
                for (int i = games.size() - 1; i >= 0; i--) {
                    if (games.get(i).has("category")) reco.add(games.get(i));
                }
                return ok(gson.toJsonTree(reco));
            case "statistics":
                statistics.add(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray());
                return ok(null);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    // ---- accounts: answers {state, msg, data}; phone numbers and passwords come Base64-encoded

    private MockResponse account(String action, Map<String, String> p, RecordedRequest request) {
        String phone = decode(p.get("phone"));
        switch (action) {
            case "sms_code":
                if (phone == null || !phone.matches("1\\d{10}")) return state(20001, "手机号码不正确", null);
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return state(0, "验证码已发送", null);
            case "register":
                if (!codeMatches(phone, p.get("code"))) return state(20004, "验证码错误", null);
                if (find(users, "phone", phone) != null) return state(20002, "该手机号已注册", null);
                newUser(phone, decode(p.get("password")));
                return state(0, "注册成功", null);
            case "login":
                String account = decode(p.get("account"));
                JsonObject user = find(users, "phone", account);
                user = user != null ? user : find(users, "username", account);
                if (user == null) return state(1, "用户不存在", null);
                if (!is(user, "password", decode(p.get("password")))) return state(2, "密码错误", null);
                return signIn(user);
            case "third_login":
                JsonObject bound = find(users, "third", thirdKey(p));
                if (bound != null) return signIn(bound);
                JsonObject guest = JsonParser.parseString(p.get("user")).getAsJsonObject();
                JsonObject unbound = new JsonObject();
                unbound.addProperty("uid", "");
                unbound.addProperty("username", str(guest, "nickname"));
                unbound.addProperty("avatar", str(guest, "avatar"));
                return state(0, "请绑定手机", unbound);
            case "bind_phone":
                if (!codeMatches(phone, p.get("code"))) return state(20004, "验证码错误", null);
                JsonObject owner = find(users, "phone", phone);
                if (owner == null) {
                    JsonObject third = JsonParser.parseString(p.get("user")).getAsJsonObject();
                    owner = newUser(phone, null);
                    owner.addProperty("avatar", str(third, "avatar"));
                }
                owner.addProperty("third", thirdKey(p));
                return signIn(owner);
            case "reset_password":
                if (phone == null || !phone.matches("1\\d{10}")) return state(20001, "手机号码不正确", null);
                if (!codeMatches(phone, p.get("code"))) return state(20004, "验证码错误", null);
                JsonObject resetUser = find(users, "phone", phone);
                if (resetUser == null) return state(20007, "账号不存在", null);
                resetUser.addProperty("password", decode(p.get("password")));
                return state(0, "密码已重置", null);
            case "check_nickname":
                return find(users, "username", p.get("nickname")) != null
                        ? state(10001, "昵称已被使用", null) : state(0, "昵称可用", null);
            case "nickname":
            case "profile":
                JsonObject signedIn = sessions.get(p.get("token"));
                if (signedIn == null) return state(401, "请重新登录", null);
                if (action.equals("profile")) {
                    if (!"3".equals(p.get("kind"))) return state(10002, "不支持的资料", null);
                    signedIn.addProperty("avatar", p.get("value"));
                    return state(0, "头像已更新", null);
                }
                if (find(users, "username", p.get("nickname")) != null) return state(10001, "昵称已被使用", null);
                signedIn.addProperty("username", p.get("nickname"));
                return state(0, "昵称已更新", new JsonArray());
            case "logout":
                sessions.remove(cookie(request, "token"));
                return ok(null).addHeader("Set-Cookie", "token=; Path=/; Max-Age=0");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private JsonObject newUser(String phone, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", String.valueOf(nextId++));
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        user.addProperty("username", "用户" + user.get("uid").getAsString());
        user.addProperty("avatar", "");
        users.add(user);
        return user;
    }

    private boolean codeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
    }

    private static String thirdKey(Map<String, String> p) {
        return p.get("login_type") + ":" + str(JsonParser.parseString(p.get("user")).getAsJsonObject(), "userID");
    }

    private MockResponse signIn(JsonObject user) {
        String token = Long.toHexString(random.nextLong());
        sessions.put(token, user);
        JsonObject account = new JsonObject();
        for (String key : new String[]{"uid", "username", "avatar", "phone"}) {
            account.add(key, user.get(key));
        }
        account.addProperty("token", token);
        return state(0, "登录成功", account).addHeader("Set-Cookie", "token=" + token + "; Path=/");
    }

    // ---- community

    private MockResponse community(String action, Map<String, String> p, JsonObject user) {
        switch (action) {
            case "game_cats":
                JsonObject list = new JsonObject();
                list.add("strategyList", gson.toJsonTree(gameCats));
                return ok(list);
            case "game_cat":
                JsonObject cat = find(gameCats, "id", p.get("id"));
                return cat == null ? fail(404, "版块不存在") : ok(cat);
            case "articles":
                int type = Integer.parseInt(p.get("type"));
                String strategyId = p.get("strategy_id");
                JsonObject section = find(gameCats, "id", strategyId);
                JsonObject tab = section == null ? null : find(toList(section.getAsJsonArray("nav")), "id", p.get("tab_id"));
                type = tab != null ? tab.get("type").getAsInt() : type;
                List<JsonObject> found = new ArrayList<>();
                for (int i = articles.size() - 1; i >= 0; i--) {
                    JsonObject a = articles.get(i);
                    if (is(a, "status", "normal") && !a.has("device_id") && (type == 0 || a.get("type").getAsInt() == type)
                            && ("0".equals(strategyId) || is(a, "strategy_id", strategyId))) {
                        found.add(withLike(a, user));
                    }
                }
                return ok(gson.toJsonTree(page(found, p)));
            case "article":
                JsonObject article = p.containsKey("id") ? find(articles, "id", p.get("id")) : find(articles, "device_id", p.get("device_id"));
                return article == null ? fail(404, "文章不存在") : ok(withLike(article, user));
            case "search":
                List<JsonObject> hits = new ArrayList<>();
                for (int i = articles.size() - 1; i >= 0; i--) {
                    JsonObject a = articles.get(i);
                    if (is(a, "status", "normal") && !a.has("device_id") && (str(a, "title") + " " + str(a, "content")).contains(p.get("keyword"))) {
                        hits.add(withLike(a, user));
                    }
                }
                return ok(gson.toJsonTree(page(hits, p)));
            case "like":
                JsonObject liked = find(articles, "id", p.get("article_id"));
                if (liked == null) return fail(404, "文章不存在");
                if (!likes.computeIfAbsent(p.get("article_id"), k -> new HashSet<>()).add(p.get("uid"))) return fail(2, "已经赞过了");
                liked.addProperty("likes", liked.get("likes").getAsInt() + 1);
                return ok(null);
            case "my_likes":
                List<JsonObject> mine = new ArrayList<>();
                for (int i = articles.size() - 1; i >= 0; i--) {
                    Set<String> uids = likes.get(str(articles.get(i), "id"));
                    if (uids != null && uids.contains(p.get("uid"))) mine.add(withLike(articles.get(i), user));
                }
                return ok(pageOf(mine, p));
            case "comments":
                List<JsonObject> thread = new ArrayList<>();
                for (JsonObject c : comments) {
                    if (is(c, "info_id", p.get("article_id"))) thread.add(c);
                }
                return ok(pageOf(thread, p));
            case "check_auth":
                if (user == null) return fail(1, "请先登录");
                return allow(find(gameCats, "id", p.get("strategy_id")) != null);
            case "check_permission":
                if (user == null) return fail(1, "请先登录");
                return allow(permissions.contains(p.get("module") + "/" + p.get("action")));
            default:
                return user == null ? fail(1, "请先登录") : write(action, p, user);
        }
    }

    private MockResponse write(String action, Map<String, String> p, JsonObject user) {
        JsonObject article = find(articles, "id", p.get(action.equals("comment") ? "article_id" : "id"));
        switch (action) {
            case "comment":
                if (article == null) return fail(404, "文章不存在");
                JsonObject comment = new JsonObject();
                comment.addProperty("id", String.valueOf(nextId++));
                comment.addProperty("info_id", p.get("article_id"));
                comment.addProperty("content", p.get("content"));
                comment.addProperty("from_userid", str(user, "uid"));
                comment.addProperty("floor", String.valueOf(article.get("comments").getAsInt() + 1));
                comment.addProperty("tm_text", now());
                comment.add("user", author(user));
                comments.add(comment);
                article.addProperty("comments", article.get("comments").getAsInt() + 1);
                return ok(null);
            case "article/publish":
            case "config_article/share":
                boolean config = action.startsWith("config");
                JsonObject cfg = config ? find(configs, "id", p.get("cfg_id")) : null;
                if (config && cfg == null) return fail(404, "配置不存在");
                article = new JsonObject();
                article.addProperty("id", String.valueOf(nextId++));
                article.addProperty("type", config ? 2 : 1);
                article.addProperty("status", "normal");
                article.addProperty("is_comment", 2);
                article.addProperty("author_id", str(user, "uid"));
                article.addProperty("uid", str(user, "uid"));
                article.addProperty("likes", 0);
                article.addProperty("comments", 0);
                article.addProperty("video_img", p.get("video_img"));
                if (config) {
                    JsonObject info = new JsonObject();
                    info.add("title", cfg.get("title"));
                    info.add("url", cfg.get("url"));
                    info.add("version", cfg.get("version"));
                    info.add("pkgname", cfg.get("pkg"));
                    info.addProperty("gameName", p.get("game_name"));
                    info.addProperty("gamepad", p.get("device"));
                    info.addProperty("modelName", p.get("brand"));
                    info.addProperty("downnum", 0);
                    article.add("cfg_info", info);
                }
                articles.add(article);
                return edit(article, p, user);
            case "article/update":
            case "config_article/update":
                if (article == null) return fail(404, "文章不存在");
                if (!is(article, "author_id", str(user, "uid"))) return fail(3, "不能修改他人的文章");
                return edit(article, p, user);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse edit(JsonObject article, Map<String, String> p, JsonObject user) {
        article.addProperty("title", p.get("title"));
        article.addProperty("content", p.get("content"));
        if (article.has("cfg_info")) article.addProperty("content_cfg", p.get("content"));
        article.add("image", JsonParser.parseString(p.get("images")));
        article.addProperty("video_file", p.get("video_file"));
        article.addProperty("video_index_id", Integer.parseInt(p.get("video_index")));
        for (String key : new String[]{"description", "strategy_id", "cfg_id"}) {
            if (p.containsKey(key)) article.addProperty(key, p.get(key));
        }
        article.addProperty("author", str(user, "username"));
        article.addProperty("username", str(user, "username"));
        article.addProperty("avatar", str(user, "avatar"));
        article.addProperty("updatetime_text", now());
        return ok(null);
    }

    private JsonObject withLike(JsonObject article, JsonObject user) {
        JsonObject copy = article.deepCopy();
        Set<String> uids = likes.get(str(article, "id"));
        copy.addProperty("is_like", user != null && uids != null && uids.contains(str(user, "uid")) ? 1 : 0);
        return copy;
    }

    private JsonObject pageOf(List<JsonObject> items, Map<String, String> p) {
        JsonObject page = new JsonObject();
        page.addProperty("page", Integer.parseInt(p.get("page")));
        page.addProperty("total", items.size());
        page.add("list", gson.toJsonTree(page(items, p)));
        return page;
    }

    private static List<JsonObject> page(List<JsonObject> items, Map<String, String> p) {
        int size = Integer.parseInt(p.get("size"));
        int from = Math.min(items.size(), (Integer.parseInt(p.get("page")) - 1) * size);
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
    }

    private static JsonObject gameCat(int id, String title) {
        JsonObject cat = new JsonObject();
        cat.addProperty("id", id);
        cat.addProperty("title", title);
        cat.addProperty("type", "game");
        JsonArray nav = new JsonArray();
        String[] names = {"攻略", "配置"};
        for (int i = 0; i < names.length; i++) {
            JsonObject tab = new JsonObject();
            tab.addProperty("id", id * 10 + i + 1);
            tab.addProperty("strategy_id", id);
            tab.addProperty("name", names[i]);
            tab.addProperty("type", i + 1);
            nav.add(tab);
        }
        cat.add("nav", nav);
        return cat;
    }

    private static JsonObject author(JsonObject user) {
        JsonObject author = new JsonObject();
        author.add("username", user.get("username"));
        author.add("avatar", user.get("avatar"));
        return author;
    }

    private MockResponse allow(boolean allowed) {
        JsonObject auth = new JsonObject();
        auth.addProperty("is_allow", allowed);
        return ok(auth);
    }

    // ---- uploads and files

    /** The UpYun form upload: the body is the file, stored under save-key if content-md5 matches. */
    private MockResponse upload(Map<String, String> p, byte[] body) {
        JsonObject answer = new JsonObject();
        if (!md5(body).equals(p.get("content-md5"))) {
            answer.addProperty("code", 403);
            answer.addProperty("message", "Content-MD5 mismatch");
            return new MockResponse().setResponseCode(403).setBody(answer.toString());
        }
        answer.addProperty("code", 200);
        answer.addProperty("url", store(p.get("save-key").replaceFirst("^/", ""), body));
        return new MockResponse().setBody(answer.toString());
    }

    /** Keeps a file and returns the URL it is downloaded from ("" for no file). */
    private String store(String key, byte[] content) {
        if (content == null) return "";
        files.put(key, content);
        return server.url("/files/" + key).toString();
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- small helpers

    private MockResponse ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("msg", "ok");
        body.add("data", data);
        return json(body);
    }

    private MockResponse fail(int code, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        return json(body);
    }

    private MockResponse state(int state, String msg, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("state", state);
        body.addProperty("msg", msg);
        body.add("data", data);
        return json(body);
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) {
        for (JsonObject item : items) {
            if (is(item, key, value)) return item;
        }
        return null;
    }

    private static List<JsonObject> toList(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    private static boolean is(JsonObject item, String key, String value) {
        return value != null && value.equals(str(item, key));
    }

    private static String str(JsonObject item, String key) {
        JsonElement e = item.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String decode(String base64) {
        return base64 == null ? null : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String contentType(RecordedRequest request) {
        String type = request.getHeader("Content-Type");
        return type == null ? null : type.split(";")[0].trim();
    }

    private static String cookie(RecordedRequest request, String name) {
        String header = request.getHeader("Cookie");
        for (String pair : header == null ? new String[0] : header.split(";\\s*")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        try {
            for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map;
    }
}

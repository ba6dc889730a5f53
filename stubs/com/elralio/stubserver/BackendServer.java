// Stand-in for the app's backend: the video shop's HTTP API (/open/..., /notOpen/...), its file server
// (images, uploaded avatars, the app's .apk, the videos) and the SMS gateway (codes are printed as "SMS <phone> <code>").
// State in memory, seeded from seed.json beside this file; the placeholder files are under files/.
package com.elralio.stubserver;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    static final long DAY = 24L * 3600 * 1000;
    static final byte[] DENIED = new byte[0];
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().addSerializationExclusionStrategy(new ExclusionStrategy() {
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getName().equals("daysAgo") || f.getName().equals("password");
        }

        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }).create();

    // 数据 (seed.json 的结构; daysAgo 在启动时换成日期)
    static class Cat { String id, name, parentId, imgUrl; List<Cat> videoTypeList; }
    static class Video {
        String id, title, teacher, model, videoTypeId, imgUrl, videoLength, isRecommend, content;
        int useCurNum, expiryDate, playTimes, buyTimes, commentTimes, star, daysAgo;
        long createDate;
    }
    static class User { String id, loginName, password, name, photoUrl, sex, birthday, city, workYears; int curNum; }
    static class Purchase { String id, userId, videoId, buyTime; long endTime; int daysAgo; }
    static class Comment { String id, userId, videoId, content; int star, daysAgo; long createDate; }
    static class Record { String id, userId, type, curNum, updateDate; int daysAgo; }
    static class Annc { String id, title, content, createDate; int daysAgo; }
    static class Banner { String id, type, imgUrl, content; }
    static class Option { String curNum, money, type; }
    static class Version { String id, version, versionNum, installFileUrl; }
    static class Order { String orderNo, userId, money, curNum; }
    static class Seed {
        List<Cat> categories, indexCats; List<Video> videos; List<Banner> banners; List<Annc> anncs; String about;
        List<Option> curMoney; Version version; List<User> users; List<Purchase> purchases; List<Record> records;
        List<Comment> comments;
    }
    static class Res {
        int code; String message; Object datas;
        Res(int code, String message, Object datas) { this.code = code; this.message = message; this.datas = datas; }
    }

    private final Seed d;
    private final Map<String, String> logins = new HashMap<>();   // token -> user id
    private final Map<String, String> sms = new HashMap<>();      // phone -> last code
    private final Map<String, String> catParent = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Set<String> studied = new HashSet<>();          // "user:video" bought or played
    private final Set<String> shared = new HashSet<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<String> versionIds = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 1000;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);

    private BackendServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"), UTF_8)) {
            d = GSON.fromJson(r, Seed.class);
        }
        long now = System.currentTimeMillis();
        for (Video v : d.videos) v.createDate = now - v.daysAgo * DAY;
        for (Purchase p : d.purchases) {
            long t = now - p.daysAgo * DAY;
            p.buyTime = "" + t;
            p.endTime = t + video(p.videoId).expiryDate * DAY;
            studied.add(p.userId + ":" + p.videoId);
        }
        for (Comment c : d.comments) c.createDate = now - c.daysAgo * DAY;
        for (Record r : d.records) r.updateDate = "" + (now - r.daysAgo * DAY);
        for (Annc a : d.anncs) a.createDate = "" + (now - a.daysAgo * DAY);
        for (Video v : d.videos) restar(v);
        parents(d.categories, "0");
        versionIds.add(d.version.id);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    // ---- public API (tests, the start command) ----

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The SMS gateway's inbox: the last code sent to that phone. */
    public synchronized String smsCode(String phone) {
        return sms.get(phone);
    }

    /** A newer release of the app appears. */
    public synchronized void publishVersion(String version, int versionNum) {
        Version v = new Version();
        v.id = id();
        v.version = version;
        v.versionNum = "" + versionNum;
        v.installFileUrl = "|/wf/" + v.id + ".apk";
        d.version = v;
        versionIds.add(v.id);
    }

    /** The platform posts an announcement; it is the newest. */
    public synchronized void postAnnouncement(String title) {
        Annc a = new Annc();
        a.id = id();
        a.title = title;
        a.content = title;
        a.createDate = "" + System.currentTimeMillis();
        d.anncs.add(a);
    }

    /** The platform takes all its announcements down. */
    public synchronized void withdrawAnnouncements() {
        d.anncs.clear();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("BackendServer on 127.0.0.1:" + s.port());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, files);
            } else {
                form(new String(body, UTF_8), p);
            }
            if (path.startsWith("/notOpen/") || path.startsWith("/open/") && !path.startsWith("/open/wf/")) {
                Res r;
                String json;
                synchronized (this) {
                    r = api(path, p, files);
                    json = GSON.toJson(r != null ? r : fail(404, "没有这个接口"));
                }
                send(ex, r != null ? 200 : 404, "application/json;charset=UTF-8", json.getBytes(UTF_8));
                return;
            }
            byte[] f = file(path, p.get("token"));
            String ct = path.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : path.endsWith(".mp4") ? "video/mp4" : "image/png";
            send(ex, f == null ? 404 : f == DENIED ? 403 : 200, ct, f == null ? DENIED : f);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length > 0 ? b.length : -1);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        Pattern name = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            byte[] data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO_8859_1);
            Matcher m = name.matcher(head);
            if (!m.find()) continue;
            if (head.contains("filename=")) files.put(m.group(1), data);
            else p.put(m.group(1), new String(data, UTF_8));
        }
    }

    private synchronized byte[] file(String path, String token) throws IOException {
        if (path.startsWith("/static/")) return resource(path.substring(path.lastIndexOf('/') + 1));
        if (path.startsWith("/upload/")) return uploads.get(path);
        Matcher m = Pattern.compile("/wf/(\\w+)\\.apk").matcher(path);
        if (m.matches()) return versionIds.contains(m.group(1)) ? resource("app.apk") : null;
        m = Pattern.compile("/open/wf/(\\w+)\\.mp4").matcher(path);
        Video v = m.matches() ? video(m.group(1)) : null;
        if (v == null) return null;
        User u = user(logins.get(token));
        return v.useCurNum <= 0 || u != null && holding(u, v) != null ? resource("video.mp4") : DENIED;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("files/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    // ---- API ----

    private Res api(String path, Map<String, String> p, Map<String, byte[]> files) {
        String token = p.getOrDefault("token", "");
        User me = user(logins.get(token));
        if (path.startsWith("/notOpen/") && me == null) return fail(9001, "登录已失效，请重新登录");
        long now = System.currentTimeMillis();
        String phone = p.getOrDefault("loginName", "");
        Video v = video(p.get("videoId"));
        switch (path) {
            case "/open/getToken":
                return ok(UUID.randomUUID().toString().replace("-", ""));
            case "/open/sendMessage/sendMessage": {
                String to = p.getOrDefault("p", ""), biz = p.getOrDefault("bizcode", "");
                if (!to.matches("1\\d{10}")) return fail(2001, "手机号格式不正确");
                if (!biz.equals("register") && !biz.equals("resetLoginPwd")) return fail(1001, "参数错误");
                if (biz.equals("register") && byName(to) != null) return fail(2002, "该手机号已注册");
                if (biz.equals("resetLoginPwd") && byName(to) == null) return fail(2003, "该手机号未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                sms.put(to, code);
                System.out.println("SMS " + to + " " + code);
                return new Res(1000, "验证码已发送", null);
            }
            case "/open/userinfo/register": {
                if (byName(phone) != null) return fail(2002, "该手机号已注册");
                String pwd = p.getOrDefault("password", "");
                Res bad = checkCode(phone, p.get("smscode"), pwd);
                if (bad != null) return bad;
                User u = new User();
                u.id = id();
                u.loginName = phone;
                u.password = pwd;
                u.name = "";
                u.photoUrl = "/static/img/head/avatar.png";
                d.users.add(u);
                return bind(token, u);
            }
            case "/open/userinfo/resetPassword": {
                User u = byName(phone);
                if (u == null) return fail(2003, "该手机号未注册");
                String pwd = p.getOrDefault("newPassword", "");
                Res bad = checkCode(phone, p.get("smscode"), pwd);
                if (bad != null) return bad;
                u.password = pwd;
                return bind(token, u);
            }
            case "/open/userinfo/login": {
                User u = byName(phone);
                if (u == null || !u.password.equals(p.get("password"))) return fail(2004, "用户名或密码错误");
                return bind(token, u);
            }
            case "/notOpen/userinfo/logout":
                logins.remove(token);
                return ok(null);
            case "/notOpen/userinfo/getUserInfo":
                return ok(me);
            case "/notOpen/userinfo/updateUserInfo":
                return updateUser(me, p);
            case "/notOpen/userinfo/updateUserPhoto": {
                byte[] img = files.get("img");
                if (img == null || img.length == 0) return fail(1001, "请选择图片");
                String url = "/upload/" + id() + ".png";
                uploads.put(url, img);
                me.photoUrl = url;
                return ok(me);
            }
            case "/open/version/getVersion":
                return ok(d.version);
            case "/open/platformAnnc/getPlatformAnncList":
                return page(p, newest(d.anncs.stream(), a -> Long.parseLong(a.createDate)));
            case "/open/platformAnnc/getPlatformAnnc": {
                Annc a = d.anncs.stream().filter(x -> x.id.equals(p.get("platformAnncId"))).findFirst().orElse(null);
                return a == null ? fail(1001, "公告不存在") : ok(a);
            }
            case "/open/imginfo/getImgInfoByType":
                return ok(d.banners.stream().filter(b -> b.type.equals(p.getOrDefault("type", "0"))).collect(Collectors.toList()));
            case "/open/imginfo/getImgInfoContent": {
                Banner b = d.banners.stream().filter(x -> x.id.equals(p.get("imgInfoId"))).findFirst().orElse(null);
                return b == null ? fail(1001, "内容不存在") : ok(map("content", b.content));
            }
            case "/open/paltformInfo/getPlatformInfo":
                return ok(map("content", d.about));
            case "/open/feedback/saveFeedback": {
                String c = p.getOrDefault("content", "").trim();
                if (c.isEmpty()) return fail(1001, "请输入反馈内容");
                feedback.add(p.get("userId") + ": " + c);
                return new Res(1000, "提交成功", null);
            }
            case "/open/curMoney/getCurMoneyList":
                return ok(d.curMoney.stream().filter(o -> o.type.equals(p.getOrDefault("type", "1"))).collect(Collectors.toList()));
            case "/open/videotype/findVideoTypeByIndexShow":
                return ok(d.indexCats);
            case "/open/videotype/findVideoTypeAll":
                return ok(d.categories);
            case "/open/video/getNewVideoList":
                return ok(newest(d.videos.stream(), x -> x.createDate).subList(0, Math.min(4, d.videos.size())));
            case "/open/video/findHotVideoList":
                return ok(newest(d.videos.stream(), x -> x.playTimes).subList(0, Math.min(4, d.videos.size())));
            case "/open/video/findVideoList":
                return findVideos(p);
            case "/open/video/getVideo": {
                if (v == null) return fail(1001, "视频不存在");
                User u = me != null ? me : user(p.get("userId"));
                Purchase h = u == null ? null : holding(u, v);
                JsonObject o = GSON.toJsonTree(v).getAsJsonObject();
                o.addProperty("isBuy", h != null ? "1" : "0");
                o.addProperty("isBuyed", u != null && studied.contains(u.id + ":" + v.id) ? "1" : "0");
                o.addProperty("timeLeft", h == null ? 0 : (int) ((h.endTime - now + DAY - 1) / DAY));
                return ok(o);
            }
            case "/open/video/playTiems":
                if (v == null) return fail(1001, "视频不存在");
                v.playTimes++;
                if (me != null) studied.add(me.id + ":" + v.id);
                return ok(null);
            case "/notOpen/userinfo/curBuyVideo": {
                if (v == null) return fail(1001, "视频不存在");
                if (v.useCurNum <= 0 || holding(me, v) != null) return fail(3003, "无需购买该视频");
                if (me.curNum < v.useCurNum) return fail(3001, "学习币不足");
                me.curNum -= v.useCurNum;
                v.buyTimes++;
                Purchase x = new Purchase();
                x.id = id();
                x.userId = me.id;
                x.videoId = v.id;
                x.buyTime = "" + now;
                x.endTime = now + v.expiryDate * DAY;
                d.purchases.add(x);
                studied.add(me.id + ":" + v.id);
                record(me, "1", v.useCurNum, now);
                return new Res(1000, "购买成功", null);
            }
            case "/notOpen/userinfo/shareGiving": {
                String type = p.getOrDefault("type", "");
                if (!type.equals("0") && !(type.equals("1") && v != null)) return fail(1001, "参数错误");
                if (!shared.add(me.id + ":" + type + (v == null ? "" : ":" + v.id))) return fail(3002, "已分享过");
                me.curNum += 5;
                record(me, "2", 5, now);
                return new Res(1000, "分享成功，获赠5学习币", null);
            }
            case "/open/comment/getCommentListAll": {
                if (v == null) return fail(1001, "视频不存在");
                return page(p, newest(d.comments.stream().filter(c -> c.videoId.equals(v.id)), c -> c.createDate).stream()
                        .map(c -> map("id", c.id, "userId", c.userId, "nickName", user(c.userId).name, "photoUrl", user(c.userId).photoUrl,
                                "content", c.content, "star", c.star, "commentStar", v.star, "createDate", c.createDate))
                        .collect(Collectors.toList()));
            }
            case "/notOpen/comment/saveComment": {
                if (v == null) return fail(1001, "视频不存在");
                String content = p.getOrDefault("content", "").trim();
                int star = num(p.get("star"), 0);
                if (content.isEmpty()) return fail(1001, "请输入评价内容");
                if (star < 1 || star > 5) return fail(1001, "请选择评分");
                if (!studied.contains(me.id + ":" + v.id)) return fail(3004, "您尚未学习过此视频，请您学习后评价");
                Comment c = new Comment();
                c.id = id();
                c.userId = me.id;
                c.videoId = v.id;
                c.content = content;
                c.star = star;
                c.createDate = now;
                d.comments.add(c);
                restar(v);
                return new Res(1000, "评价成功", null);
            }
            case "/notOpen/comment/getCommentList":
                return page(p, newest(d.comments.stream().filter(c -> c.userId.equals(me.id)), c -> c.createDate).stream()
                        .map(c -> {
                            Video cv = video(c.videoId);
                            return map("id", c.id, "videoId", cv.id, "title", cv.title, "videoLength", cv.videoLength, "imgUrl", cv.imgUrl,
                                    "content", c.content, "videoCreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(cv.createDate)),
                                    "updateDate", "" + c.createDate);
                        }).collect(Collectors.toList()));
            case "/notOpen/comment/deleteComment": {
                Comment c = d.comments.stream().filter(x -> x.id.equals(p.get("id"))).findFirst().orElse(null);
                if (c == null || !c.userId.equals(me.id)) return fail(3005, "只能删除自己的评论");
                d.comments.remove(c);
                restar(video(c.videoId));
                return new Res(1000, "删除成功", null);
            }
            case "/notOpen/videoBuyRecord/getVideoBuyRecordList":
                return page(p, newest(d.purchases.stream().filter(x -> x.userId.equals(me.id)), x -> Long.parseLong(x.buyTime)).stream()
                        .map(x -> {
                            Video bv = video(x.videoId);
                            return map("id", x.id, "videoId", bv.id, "title", bv.title, "teacher", bv.teacher, "videoLength", bv.videoLength,
                                    "imgUrl", bv.imgUrl, "buyTime", x.buyTime, "endTime", x.endTime);
                        }).collect(Collectors.toList()));
            case "/notOpen/videoBuyRecord/deleteVideoBuyRecord": {
                List<String> ids = Arrays.asList(p.getOrDefault("ids", "").split(","));
                boolean any = d.purchases.removeIf(x -> ids.contains(x.id) && x.userId.equals(me.id) && x.endTime <= now);
                return any ? new Res(1000, "删除成功", null) : fail(3006, "只能删除自己已过期的记录");
            }
            case "/notOpen/userCurRecord/getUserCurRecordList":
                return page(p, newest(d.records.stream().filter(r -> r.userId.equals(me.id)), r -> Long.parseLong(r.updateDate)));
            case "/notOpen/userCurOrder/putOrder": {
                String money = p.get("money"), cur = p.get("curNum");
                if (d.curMoney.stream().noneMatch(o -> o.money.equals(money) && o.curNum.equals(cur))) return fail(1001, "充值金额不正确");
                Order o = new Order();
                o.orderNo = "CZ" + now + id();
                o.userId = me.id;
                o.money = money;
                o.curNum = cur;
                orders.add(o);
                return ok(map("orderNo", o.orderNo, "money", o.money));
            }
            case "/notOpen/pay/wxpay": {
                Order o = orders.stream().filter(x -> x.orderNo.equals(p.get("orderNo"))).findFirst().orElse(null);
                if (o == null || !o.userId.equals(me.id)) return fail(3007, "订单不存在");
                return ok(map("appid", "wxstandin0000001", "parenterid", "1900000109",
                        "prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""), "prepayKey", Integer.toHexString(o.orderNo.hashCode())));
            }
            default:
                return null;
        }
    }

    private Res updateUser(User me, Map<String, String> p) {
        if (!me.id.equals(p.get("id"))) return fail(3008, "只能修改自己的资料");
        String key = Stream.of("name", "sex", "birthday", "city", "workYears").filter(p::containsKey).findFirst().orElse("");
        String val = p.getOrDefault(key, "").trim();
        switch (key) {
            case "name":
                if (val.isEmpty()) return fail(1001, "昵称不能为空");
                me.name = val;
                break;
            case "sex":
                if (!val.matches("[01]")) return fail(1001, "性别不正确");
                me.sex = val;
                break;
            case "birthday":
                try {
                    me.birthday = "" + new SimpleDateFormat("yyyy-MM-dd").parse(val).getTime();
                } catch (ParseException e) {
                    return fail(1001, "日期格式不正确");
                }
                break;
            case "city":
                me.city = val;
                break;
            case "workYears":
                if (!val.matches("\\d{1,2}")) return fail(1001, "从业年限不正确");
                me.workYears = val;
                break;
            default:
                return fail(1001, "没有要修改的内容");
        }
        return ok(me);
    }

    private Res findVideos(Map<String, String> p) {
        String type = p.getOrDefault("videoTypeId", "");
        if (type.isEmpty()) type = p.getOrDefault("parentVideoTypeId", "");
        String cat = type, title = p.getOrDefault("title", "");
        List<Video> l = newest(d.videos.stream().filter(v -> v.title.contains(title) && (cat.isEmpty() || inCat(v.videoTypeId, cat))), v -> v.createDate);
        Comparator<Video> c = null;
        String by = null;
        if (p.containsKey("isRecommend")) {
            c = Comparator.comparingInt(v -> "1".equals(v.isRecommend) ? 1 : 0);
            by = p.get("isRecommend");
        } else if (p.containsKey("buyTimes")) {
            c = Comparator.comparingInt(v -> v.buyTimes);
            by = p.get("buyTimes");
        } else if (p.containsKey("playTimes")) {
            c = Comparator.comparingInt(v -> v.playTimes);
            by = p.get("playTimes");
        }
        if (c != null) l.sort("1".equals(by) ? c.reversed() : c);
        return page(p, l);
    }

    // ---- helpers ----

    private Res checkCode(String phone, String code, String pwd) {
        if (code == null || !code.equals(sms.get(phone))) return fail(2005, "验证码错误");
        if (pwd.length() < 6 || pwd.length() > 16) return fail(2006, "密码长度应为6到16位");
        sms.remove(phone);
        return null;
    }

    private Res bind(String token, User u) {
        if (!token.isEmpty()) logins.put(token, u.id);
        return ok(u);
    }

    private void record(User u, String type, int num, long now) {
        Record r = new Record();
        r.id = id();
        r.userId = u.id;
        r.type = type;
        r.curNum = "" + num;
        r.updateDate = "" + now;
        d.records.add(r);
    }

    /** The video's star is its comments' average, when it has any. */
    private void restar(Video v) {
        List<Comment> cs = d.comments.stream().filter(c -> c.videoId.equals(v.id)).collect(Collectors.toList());
        v.commentTimes = cs.size();
        if (!cs.isEmpty()) v.star = Math.round((float) cs.stream().mapToInt(c -> c.star).sum() / cs.size());
    }

    private Purchase holding(User u, Video v) {
        long now = System.currentTimeMillis();
        return d.purchases.stream().filter(x -> x.userId.equals(u.id) && x.videoId.equals(v.id) && x.endTime > now).findFirst().orElse(null);
    }

    private boolean inCat(String cat, String id) {
        for (String c = cat; c != null; c = catParent.get(c)) if (c.equals(id)) return true;
        return false;
    }

    private void parents(List<Cat> cats, String parent) {
        if (cats == null) return;
        for (Cat c : cats) {
            c.parentId = parent;
            if (!parent.equals("0")) catParent.put(c.id, parent);
            parents(c.videoTypeList, c.id);
        }
    }

    private Video video(String id) {
        return d.videos.stream().filter(v -> v.id.equals(id)).findFirst().orElse(null);
    }

    private User user(String id) {
        return d.users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
    }

    private User byName(String loginName) {
        return d.users.stream().filter(u -> u.loginName.equals(loginName)).findFirst().orElse(null);
    }

    private String id() {
        return "" + nextId++;
    }

    /** Newest (largest key) first; among equal keys the later added first. */
    private static <T> List<T> newest(Stream<T> s, ToLongFunction<T> key) {
        List<T> l = s.collect(Collectors.toList());
        Collections.reverse(l);
        l.sort(Comparator.comparingLong(key).reversed());
        return l;
    }

    private static Res page(Map<String, String> p, List<?> all) {
        int no = num(p.get("pageNo"), 1), size = num(p.get("pageSize"), 10), from = Math.max(0, (no - 1) * size);
        if (size <= 0 || from >= all.size()) return new Res(1002, "没有更多数据", map("rows", List.of(), "total", 0));
        return ok(map("rows", all.subList(from, Math.min(all.size(), from + size)), "total", all.size()));
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Res ok(Object datas) {
        return new Res(1000, "", datas);
    }

    private static Res fail(int code, String message) {
        return new Res(code, message, null);
    }
}

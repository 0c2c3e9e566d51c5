/*
 * Serves an in-memory imitation of the app's backend: handle reads the "service" parameter,
 * dispatches to one handler, and turns a Refuse into a code-and-message reply (300 by default, 601
 * or 602 for tickets) and any other runtime failure into 500. Users, sessions, tickets, goods with
 * their batches, orders, trades, scores and chat groups live only in these maps and lists, with
 * regions and labels read from seed.json on the class path. Before each request, unpaid orders
 * past their deadline are cancelled. Verification codes and links are printed to standard output,
 * and payment signatures use a key generated in process.
 */
package backend;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The services behind POST /api and all the state they share. Every call runs under one lock. */
class Api {

    static class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refuse(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Profile, avatar and location values sit in f under their JSON names. */
    static class User {
        String uid, type, account, passwd, verify = "0", imToken;
        Map<String, String> f = new HashMap<>();
        long reviewAt;
        int point;
        Set<String> readGoods = new HashSet<>();

        String f(String key) {
            return f.getOrDefault(key, "");
        }
    }

    static class Ticket {
        String id, kind, target, code;
        long expires;
        boolean verified;
    }

    static class Goods {
        String id, host, created, verify = "3";
        Map<String, String> f = new HashMap<>();
        double weight;
        boolean cancelled;
        List<Batch> batches = new ArrayList<>();

        String f(String key) {
            String v = f.get(key);
            return v == null ? "" : v;
        }
    }

    static class Batch {
        String id, start, expired;
        Goods goods;
        double weight, surplus;
        int orderCount;
        Group group;
    }

    static class Order {
        String name, driver, created, payId = "", loadNum = "", loadPic = "", unloadNum = "", unloadPic = "";
        Batch batch;
        double weight, fee, price;
        int status, usePoint;
        long deadline;
        boolean paid;
    }

    static class Trade {
        String id, order, uidOut, uidIn, pay, desc, payInfo, outType, payType, created;
    }

    static class Score {
        String uid, type, reason, jf, time;
    }

    static class Group {
        String id, name, date, location;
        Set<String> members = new LinkedHashSet<>();
    }

    private final BackendServer srv;
    private final ObjectMapper om = new ObjectMapper();
    private final JsonNode seed;
    private final JsonNode settings;
    private final Map<Integer, JsonNode> regions = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<String, Batch> batches = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Trade> trades = new ArrayList<>();
    private final List<Score> scores = new ArrayList<>();
    private final SecureRandom rnd = new SecureRandom();
    private final String wxKey = hex(16);
    private final long reviewDelay = Long.getLong("mengma.reviewDelay", 0L) * 1000;
    private int nextUid = 10001, nextGoods = 5001, nextBatch = 8001, nextGroup = 301, nextTrade = 1, nextOrder = 1;
    private KeyPair payKey;

    Api(BackendServer srv) {
        this.srv = srv;
        try {
            seed = om.readTree(Api.class.getResourceAsStream("seed.json"));
        } catch (Exception e) {
            throw new IllegalStateException("backend/seed.json not on the class path", e);
        }
        settings = seed.get("settings");
        for (JsonNode city : seed.get("regions")) {
            regions.put(city.get("region_id").asInt(), city);
            for (JsonNode d : city.get("son_region")) {
                ((ObjectNode) d).put("parent_id", city.get("region_id").asInt());
                regions.put(d.get("region_id").asInt(), d);
            }
        }
    }

    synchronized String lastCode(String target) {
        return lastCodes.get(target);
    }

    synchronized void setInfoFee(String fee) {
        ((ObjectNode) settings).put("info_fee", fee);
    }

    synchronized Map<String, Object> handle(Map<String, String> p, Map<String, BackendServer.Upload> up) {
        String s = p.get("service");
        try {
            expireOrders();
            refuseIf(s == null, "请求缺少service参数");
            switch (s) {
                case "user.signin": return signIn(p);
                case "user.sendPhoneTicket":
                case "user.sendVerCode": return sendSms(p);
                case "user.sendMailTicket": return sendMail(p);
                case "user.signout": sessions.remove(p.get("connect_id")); return ok();
                case "user.register": return register(p);
                case "user.password": return changePassword(p);
                case "user.forgetPasswd": return forgetPassword(p);
                case "user.sendMailResetPasswd": return sendMailReset(p);
                case "user.driverInfo": return ok("driver", driverMap(user(p, "0")));
                case "user.updateDriverInfo": return updateProfile(p, up, "0");
                case "user.shipperInfo": return ok("host", hostMap(user(p, "1")));
                case "user.updateShipperInfo": return updateProfile(p, up, "1");
                case "user.headPic": return headPic(p, up);
                case "user.location": return location(p);
                case "user.userScore": return userScore(p);
                case "user.partnerList": return partnerList(p);
                case "rongyun.getToken": return imToken(p);
                case "rongyun.groupList": return groupList(p);
                case "rongyun.userList": return groupUsers(p);
                case "marketing.banner": return banner(p);
                case "marketing.config": return config();
                case "order.getPay": return payList(p);
                case "order.pay": return pay(p);
                case "order.orderPayed": return orderPayed(p);
                case "order.orderList": return orderList(p);
                case "order.orderInfo": return orderInfo(p);
                case "order.cancel": return cancelOrder(p);
                case "order.loadPic": return loadPic(p, up);
                case "order.trade": return orderTrades(p);
                case "transport.routeMatrix": return routeMatrix(p);
                case "transport.addGoods": return addGoods(p);
                case "transport.goodsList": return goodsList(p);
                case "transport.batchInfo": return batchInfo(p);
                case "transport.search": return search(p);
                case "transport.updateGoods": return updateGoods(p);
                case "transport.cancelGoods": return cancelGoods(p);
                case "transport.createOrder": return createOrder(p);
                default: throw fail("未知的服务: " + s);
            }
        } catch (Refuse r) {
            return reply(r.code, r.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return reply(500, "服务器内部错误");
        }
    }

    // ---------------------------------------------------------------- users and tickets

    private Map<String, Object> signIn(Map<String, String> p) {
        String account = need(p, "account", "请输入账号");
        String pw = need(p, "passwd", "请输入密码");
        String type = p.get("user_type");
        User u = findUser(account, type);
        if (u == null) {
            throw fail(findUser(account, "0".equals(type) ? "1" : "0") != null
                    ? "该账号不是" + ("0".equals(type) ? "司机" : "货主") + "账号" : "账号或密码错误");
        }
        refuseIf(!u.passwd.equalsIgnoreCase(pw) && !u.passwd.equalsIgnoreCase(md5(pw)), "账号或密码错误");
        return ok("uid", u.uid, "connect_id", newSession(u), "verify", verify(u));
    }

    private Map<String, Object> sendSms(Map<String, String> p) {
        String mobile = need(p, "mobile", "请输入手机号");
        refuseIf(!mobile.matches("1\\d{10}"), "手机号格式不正确");
        Ticket t = ticket("sms", mobile);
        System.out.println("[backend] SMS to " + mobile + ": 验证码 " + t.code);
        return ok("connect_id", t.id);
    }

    private Map<String, Object> sendMail(Map<String, String> p) {
        String mail = need(p, "email", "请输入邮箱地址");
        refuseIf(!mail.contains("@"), "邮箱格式不正确");
        refuseIf(findUser(mail, "1") != null, "该邮箱已注册");
        Ticket t = ticket("mail", mail);
        System.out.println("[backend] mail to " + mail + ": " + srv.getBaseUrl() + "/verify?email="
                + URLEncoder.encode(mail, StandardCharsets.UTF_8) + "&code=" + t.code);
        return ok("verify_token", t.id);
    }

    private Map<String, Object> register(Map<String, String> p) {
        String account = need(p, "account", "请输入账号");
        String pw = need(p, "passwd", "请输入密码");
        String type = p.get("user_type");
        refuseIf(!"0".equals(type) && !"1".equals(type), "用户类型错误");
        Ticket t = checkTicket(p.get("code_connect_id"), type.equals("0") ? "sms" : "mail", account,
                type.equals("0") ? p.get("register_verification_code") : null);
        refuseIf(findUser(account, type) != null, "该账号已注册");
        tickets.remove(t.id);
        User u = new User();
        u.uid = "" + nextUid++;
        u.type = type;
        u.account = account;
        u.passwd = pw;
        if (type.equals("0")) {
            u.f.put("mobile", account);
        }
        users.put(u.uid, u);
        return ok("connect_id", newSession(u), "uid", u.uid, "user", map("id", u.uid));
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        User u = user(p, null);
        String old = need(p, "old_passwd", "请输入原密码");
        refuseIf(!u.passwd.equalsIgnoreCase(old), "原密码错误");
        u.passwd = newPassword(p);
        return ok();
    }

    private Map<String, Object> forgetPassword(Map<String, String> p) {
        String mobile = need(p, "mobile", "请输入手机号");
        Ticket t = checkTicket(p.get("code_connect_id"), "sms", mobile, p.get("verification_code"));
        User u = findUser(mobile, "0");
        refuseIf(u == null, "该手机号未注册");
        u.passwd = newPassword(p);
        tickets.remove(t.id);
        return ok();
    }

    private Map<String, Object> sendMailReset(Map<String, String> p) {
        String mail = need(p, "email", "请输入邮箱地址");
        refuseIf(findUser(mail, "1") == null, "该邮箱未注册");
        Ticket t = ticket("reset", mail);
        System.out.println("[backend] mail to " + mail + ": " + srv.getBaseUrl() + "/reset?email="
                + URLEncoder.encode(mail, StandardCharsets.UTF_8) + "&code=" + t.code + "&passwd=<新密码>");
        return ok();
    }

    synchronized String verifyMail(String mail, String code) {
        Ticket t = findTicket("mail", mail, code);
        if (t == null) {
            return "验证链接无效或已过期";
        }
        t.verified = true;
        return "邮箱验证成功，请回到蒙马App点击注册";
    }

    synchronized String resetPassword(String mail, String code, String passwd) {
        Ticket t = findTicket("reset", mail, code);
        User u = findUser(mail, "1");
        if (t == null || u == null) {
            return "重置链接无效或已过期";
        }
        if (passwd == null || !passwd.matches("\\S{8,}")) {
            return "新密码至少8位";
        }
        u.passwd = md5(passwd);
        tickets.remove(t.id);
        return "密码已重置，请使用新密码登录";
    }

    private String newPassword(Map<String, String> p) {
        String pw = need(p, "passwd", "请输入新密码");
        refuseIf(!pw.equalsIgnoreCase(p.get("re_passwd")), "两次输入的密码不一致");
        return pw;
    }

    private Ticket ticket(String kind, String target) {
        Ticket t = new Ticket();
        t.id = hex(16);
        t.kind = kind;
        t.target = target;
        t.code = String.format("%06d", rnd.nextInt(1000000));
        t.expires = System.currentTimeMillis() + settings.get("code_minutes").asLong() * 60000;
        tickets.put(t.id, t);
        lastCodes.put(target, t.code);
        return t;
    }

    /** 601 for an unknown or expired ticket, 602 for a wrong target or code. */
    private Ticket checkTicket(String id, String kind, String target, String code) {
        Ticket t = id == null ? null : tickets.get(id);
        if (t == null || t.expires < System.currentTimeMillis()) {
            throw new Refuse(601, "验证码已过期，请重新获取");
        }
        if (!t.kind.equals(kind) || !t.target.equals(target) || (code != null && !t.code.equals(code.trim()))) {
            throw new Refuse(602, "验证码错误");
        }
        refuseIf(kind.equals("mail") && !t.verified, "请先到邮箱中点击验证链接");
        return t;
    }

    private Ticket findTicket(String kind, String target, String code) {
        for (Ticket t : tickets.values()) {
            if (t.kind.equals(kind) && t.target.equals(target) && t.code.equals(code)
                    && t.expires >= System.currentTimeMillis()) {
                return t;
            }
        }
        return null;
    }

    private User findUser(String account, String type) {
        for (User u : users.values()) {
            if (u.account.equals(account) && u.type.equals(type)) {
                return u;
            }
        }
        return null;
    }

    private String newSession(User u) {
        String token = hex(16);
        sessions.put(token, u.uid);
        return token;
    }

    /** The session's user; type "0"/"1" also demands that kind, null accepts both. */
    private User user(Map<String, String> p, String type) {
        String uid = sessions.get(p.get("connect_id"));
        refuseIf(uid == null, "登录已失效，请重新登录");
        User u = users.get(uid);
        refuseIf(type != null && !type.equals(u.type),
                "0".equals(type) ? "该功能仅限司机使用" : "该功能仅限货主使用");
        return u;
    }

    private User optionalUser(Map<String, String> p) {
        String uid = sessions.get(p.get("connect_id"));
        return uid == null ? null : users.get(uid);
    }

    private String verify(User u) {
        if (u.verify.equals("2") && System.currentTimeMillis() >= u.reviewAt) {
            u.verify = "1";
        }
        return u.verify;
    }

    // ---------------------------------------------------------------- profiles

    private static final String[] DRIVER_FIELDS = {"name", "certificate", "car_id", "car_type", "car_length", "car_load",
            "card_bank_id", "card_bank", "card_open_bank", "card_number", "card_owner", "van_goods"};
    private static final String[] HOST_FIELDS = {"name", "certificate", "city", "district", "address", "mobile", "company_name"};

    private Map<String, Object> driverMap(User u) {
        Map<String, Object> m = profile(u, DRIVER_FIELDS, "driver_pic", "car_head_pic");
        m.put("car_type_value", label("van_type", u.f("car_type")));
        m.put("car_length_value", label("van_length", u.f("car_length")));
        m.put("car_load_value", label("van_load", u.f("car_load")));
        List<Object> vanGoods = new ArrayList<>();
        for (String key : keys(u.f("van_goods"))) {
            vanGoods.add(map("key", key, "value", label("van_good", key)));
        }
        m.put("van_goods", vanGoods);
        return m;
    }

    private Map<String, Object> hostMap(User u) {
        Map<String, Object> m = profile(u, HOST_FIELDS, "certificate_pic", "company_licence_pic");
        m.put("user_name", u.f("name"));
        m.put("name", u.f("company_name"));
        m.put("city_name", regionName(u.f("city")));
        m.put("district_name", regionName(u.f("district")));
        return m;
    }

    private Map<String, Object> profile(User u, String[] fields, String... pics) {
        Map<String, Object> m = map("uid", u.uid, "account", u.account, "mobile", u.f("mobile"), "head_pic", u.f("head_pic"),
                "point", "" + u.point, "verify", verify(u), "verify_reason", u.f("verify_reason"));
        for (String key : fields) {
            m.put(key, u.f(key));
        }
        for (String key : pics) {
            m.put(key, u.f(key));
        }
        return m;
    }

    private Map<String, Object> updateProfile(Map<String, String> p, Map<String, BackendServer.Upload> up, String type) {
        User u = user(p, type);
        if (type.equals("1")) {
            JsonNode d = regions.get(parseInt(p.get("district")));
            refuseIf(d == null || d.get("parent_id") == null || d.get("parent_id").asInt() != parseInt(p.get("city")),
                    "地址选择错误");
        }
        for (String key : type.equals("0") ? DRIVER_FIELDS : HOST_FIELDS) {
            if (p.containsKey(key)) {
                u.f.put(key, p.get(key));
            }
        }
        String[] pics = type.equals("0") ? new String[]{"driver_pic", "car_head_pic"}
                : new String[]{"certificate_pic", "company_licence_pic"};
        String[] names = type.equals("0") ? new String[]{"驾驶证", "行驶证"} : new String[]{"身份证/驾照", "公司营业执照"};
        for (int i = 0; i < 2; i++) {
            u.f.put(pics[i], file(up, pics[i], u.f(pics[i])));
            refuseIf(u.f(pics[i]).isEmpty(), "请上传" + names[i]);
        }
        u.verify = "2";
        u.f.put("verify_reason", "");
        u.reviewAt = System.currentTimeMillis() + reviewDelay;
        return ok("verify", "2", "verify_reason", "");
    }

    private Map<String, Object> headPic(Map<String, String> p, Map<String, BackendServer.Upload> up) {
        User u = user(p, null);
        refuseIf(!up.containsKey("head_pic"), "请选择头像图片");
        u.f.put("head_pic", file(up, "head_pic", u.f("head_pic")));
        return ok("head_pic", u.f("head_pic"));
    }

    private Map<String, Object> location(Map<String, String> p) {
        User u = user(p, null);
        u.f.put("longitude", need(p, "longitude", "缺少经度"));
        u.f.put("latitude", need(p, "latitude", "缺少纬度"));
        u.f.put("time", now("yyyy-MM-dd HH:mm:ss"));
        return ok();
    }

    private Map<String, Object> userScore(Map<String, String> p) {
        User u = user(p, null);
        List<Object> list = new ArrayList<>();
        for (int i = scores.size() - 1; i >= 0; i--) {
            Score s = scores.get(i);
            if (s.uid.equals(u.uid)) {
                list.add(map("type", s.type, "reason", s.reason, "jf", s.jf, "time", s.time));
            }
        }
        return ok("data", page(list, p));
    }

    private Map<String, Object> partnerList(Map<String, String> p) {
        user(p, null);
        List<Object> list = new ArrayList<>();
        for (JsonNode partner : seed.get("partners")) {
            list.add(map("id", partner.get("id").asText(), "name", partner.get("name").asText()));
        }
        for (User u : users.values()) {
            if (u.type.equals("0")) {
                list.add(map("id", u.uid, "name", displayName(u)));
            }
        }
        return ok("userPartner", list);
    }

    private void addScore(User u, int points, String type, String reason) {
        u.point += points;
        Score s = new Score();
        s.uid = u.uid;
        s.type = type;
        s.reason = reason;
        s.jf = (points >= 0 ? "+" : "") + points;
        s.time = now("yyyy-MM-dd HH:mm");
        scores.add(s);
    }

    // ---------------------------------------------------------------- IM and marketing

    private Map<String, Object> imToken(Map<String, String> p) {
        User u = user(p, null);
        if (u.imToken == null) {
            u.imToken = hex(32);
        }
        return ok("data", map("token", u.imToken, "code", 200, "userId", u.uid));
    }

    private Map<String, Object> groupList(Map<String, String> p) {
        User u = user(p, null);
        List<Object> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(u.uid)) {
                list.add(map("group_id", g.id, "group_name", g.name, "group_date", g.date, "group_location", g.location));
            }
        }
        return ok("data", list);
    }

    private Map<String, Object> groupUsers(Map<String, String> p) {
        User me = user(p, null);
        Group g = groups.get(p.get("group_id"));
        refuseIf(g == null || !g.members.contains(me.uid), "群组不存在");
        List<Object> list = new ArrayList<>();
        for (String uid : g.members) {
            User u = users.get(uid);
            list.add(map("userId", u.uid, "userName", displayName(u), "userAvatar", avatar(u)));
        }
        return ok("data", list);
    }

    private Map<String, Object> banner(Map<String, String> p) {
        User u = optionalUser(p);
        int unread = 0;
        if (u != null && u.type.equals("0")) {
            for (Goods g : invitations(u)) {
                if (!u.readGoods.contains(g.id)) {
                    unread = 1;
                }
            }
        }
        List<Object> list = new ArrayList<>();
        int i = 0;
        for (JsonNode b : seed.get("banners")) {
            i++;
            list.add(map("rotation_image", srv.saveImage("banner" + i + ".png", b.get("color").asText(), 640, 240),
                    "rotation_url", srv.getBaseUrl() + "/banner/" + i));
        }
        return ok("data", map("has_new_msg", unread, "banner", list));
    }

    synchronized String bannerPage(String index) {
        JsonNode b = seed.get("banners").get(parseInt(index) - 1);
        return b == null ? "页面不存在" : b.get("title").asText();
    }

    private Map<String, Object> config() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.putAll(om.convertValue(seed.get("config"), new TypeReference<Map<String, Object>>() { }));
        List<Object> cities = new ArrayList<>();
        for (JsonNode city : seed.get("regions")) {
            List<Object> districts = new ArrayList<>();
            for (JsonNode d : city.get("son_region")) {
                districts.add(map("region_id", d.get("region_id").asInt(), "region_name", d.get("region_name").asText(),
                        "parent_id", city.get("region_id").asInt(), "son_region", new ArrayList<>()));
            }
            cities.add(map("region_id", city.get("region_id").asInt(), "region_name", city.get("region_name").asText(),
                    "parent_id", 0, "son_region", districts));
        }
        data.put("regions", cities);
        data.put("config_updated", seed.get("config_updated"));
        return ok("data", data);
    }

    // ---------------------------------------------------------------- orders and payment

    private Order myOrder(Map<String, String> p, User u) {
        Order o = orders.get(p.get("order_name"));
        refuseIf(o == null || !(o.driver.equals(u.uid) || o.batch.goods.host.equals(u.uid)), "运单不存在");
        return o;
    }

    private Map<String, Object> payList(Map<String, String> p) {
        myOrder(p, user(p, "0"));
        List<Object> list = new ArrayList<>();
        for (JsonNode t : seed.get("pay_types")) {
            String id = t.get("pay_id").asText();
            list.add(map("pay_id", id, "name", t.get("name").asText(),
                    "icon", srv.saveImage("pay" + id + ".png", t.get("color").asText(), 96, 96)));
        }
        return ok("data", list);
    }

    private Map<String, Object> pay(Map<String, String> p) {
        User u = user(p, "0");
        Order o = myOrder(p, u);
        refuseIf(o.status != 0, o.status == 7 ? "运单已取消" : "该运单无需支付");
        String payId = p.get("pay_id");
        refuseIf(!"1".equals(payId) && !"2".equals(payId), "不支持的支付方式");
        o.usePoint = Math.min(Math.max(parseInt(p.get("use_point")), 0), canUsePoint(o, u));
        o.price = Math.max(o.fee - o.usePoint, 0);
        o.payId = payId;
        String price = money(o.price);
        if (payId.equals("1")) {
            String text = need(p, "text", "缺少订单信息");
            String orderInfo = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
            String sign = rsaSign(orderInfo + "&total_fee=\"" + price + "\"");
            return ok("price", price, "pay_data", "sign=\"" + URLEncoder.encode(sign, StandardCharsets.UTF_8)
                    + "\"&sign_type=\"RSA\"");
        }
        String nonce = hex(16), prepay = "wx" + now("yyyyMMddHHmmss") + hex(8), time = "" + System.currentTimeMillis() / 1000;
        String partner = settings.get("wx_partner_id").asText();
        String sign = md5("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner + "&prepayid=" + prepay
                + "&timestamp=" + time + "&key=" + wxKey).toUpperCase();
        return ok("price", price, "pay_data", map("packages", "Sign=WXPay", "noncestr", nonce, "timestamp", time,
                "partnerid", partner, "prepayid", prepay, "sign", sign));
    }

    private Map<String, Object> orderPayed(Map<String, String> p) {
        User u = user(p, "0");
        Order o = myOrder(p, u);
        if (o.paid) {
            return ok();
        }
        refuseIf(o.status != 0, "运单已取消");
        if (o.payId.isEmpty()) {
            o.price = o.fee;
        }
        o.paid = true;
        o.status = 1;
        String payType = o.payId.equals("2") ? "wx" : "alipay";
        trade(o, u.uid, "0", money(o.price), "信息费", payType);
        if (o.usePoint > 0) {
            addScore(u, -o.usePoint, "2", "抵扣信息费 " + o.name);
            trade(o, u.uid, "0", money(o.usePoint), "积分抵扣信息费", "point");
        }
        return ok();
    }

    private int canUsePoint(Order o, User u) {
        return (int) Math.max(0, Math.min(u.point, Math.floor(o.fee)));
    }

    private Map<String, Object> orderList(Map<String, String> p) {
        User u = user(p, "0");
        String filter = p.getOrDefault("order_filter", "0");
        List<Object> list = new ArrayList<>();
        List<Order> all = new ArrayList<>(orders.values());
        Collections.reverse(all);
        for (Order o : all) {
            String f = o.status == 7 ? "2" : o.status == 6 ? "1" : "0";
            if (o.driver.equals(u.uid) && f.equals(filter)) {
                list.add(orderItem(o));
            }
        }
        return ok("data", page(list, p));
    }

    private Map<String, Object> orderInfo(Map<String, String> p) {
        User u = user(p, null);
        Order o = myOrder(p, u);
        Map<String, Object> m = orderItem(o);
        m.put("load_goods_num", o.loadNum);
        m.put("unload_goods_num", o.unloadNum);
        m.put("load_goods_pic", o.loadPic);
        m.put("unload_goods_pic", o.unloadPic);
        m.put("can_use_point", "" + canUsePoint(o, users.get(o.driver)));
        m.put("info_pay", o.status == 0 ? money(o.fee) : "0");
        m.put("surplus_time", o.status == 0 ? (int) Math.max(0, (o.deadline - System.currentTimeMillis()) / 1000) : 0);
        return ok("data", m);
    }

    private Map<String, Object> cancelOrder(Map<String, String> p) {
        User u = user(p, "0");
        Order o = myOrder(p, u);
        refuseIf(o.status != 0 && o.status != 1, o.status == 7 ? "运单已取消" : "司机已装货，不能取消");
        cancel(o);
        return ok();
    }

    private void cancel(Order o) {
        if (o.paid) {
            User d = users.get(o.driver);
            trade(o, "0", d.uid, money(o.price), "信息费退款", o.payId.equals("2") ? "wx" : "alipay");
            if (o.usePoint > 0) {
                addScore(d, o.usePoint, "1", "取消运单退还积分 " + o.name);
            }
        }
        o.status = 7;
        o.batch.surplus = Math.min(o.batch.weight, o.batch.surplus + o.weight);
        o.batch.orderCount--;
    }

    private void expireOrders() {
        for (Order o : orders.values()) {
            if (o.status == 0 && o.deadline < System.currentTimeMillis()) {
                cancel(o);
            }
        }
    }

    private Map<String, Object> loadPic(Map<String, String> p, Map<String, BackendServer.Upload> up) {
        User u = user(p, null);
        Order o = myOrder(p, u);
        boolean driverReports = o.batch.goods.f("driver_report").equals("1");
        String type = p.get("load_type");
        refuseIf(!"1".equals(type) && !"2".equals(type), "上报类型错误");
        boolean load = type.equals("1");
        int st = o.status;
        int to = -1;
        if (u.uid.equals(o.driver)) {
            refuseIf(!driverReports, "该货源由货主上报装卸货信息");
            to = load && st == 1 ? 2 : !load && st == 3 ? 4 : -1;
        } else if (load && st == (driverReports ? 2 : 1)) {
            to = 3;
        } else if (!load && st == (driverReports ? 4 : 3)) {
            to = 5;
        }
        refuseIf(to < 0, "运单当前状态为" + statusName(st) + "，不能" + (load ? "确认装货" : "确认卸货"));
        String num = p.getOrDefault("goods_num", "");
        if (load) {
            o.loadNum = num.isEmpty() ? o.loadNum : num;
            o.loadPic = file(up, "certificate_pic", o.loadPic);
        } else {
            o.unloadNum = num.isEmpty() ? o.unloadNum : num;
            o.unloadPic = file(up, "certificate_pic", o.unloadPic);
        }
        o.status = to;
        if (to == 5) {
            settle(o);
        }
        return ok("order_status", "" + o.status);
    }

    private void settle(Order o) {
        o.status = 6;
        User d = users.get(o.driver), h = users.get(o.batch.goods.host);
        int points = settings.get("sign_points").asInt();
        addScore(d, points, "0", "运单完成奖励 " + o.name);
        addScore(h, points, "0", "货物签收奖励 " + o.name);
        double freight = parseDouble(o.batch.goods.f("goods_price")) * o.weight;
        Trade t = trade(o, h.uid, d.uid, money(freight), "运费结算", "platform");
        t.outType = "0";
    }

    private Trade trade(Order o, String out, String in, String amount, String desc, String payType) {
        Trade t = new Trade();
        t.id = "" + nextTrade++;
        t.order = o.name;
        t.uidOut = out;
        t.uidIn = in;
        t.pay = amount;
        t.desc = desc;
        t.payType = payType;
        t.payInfo = payType.equals("point") ? "积分" : payType.equals("wx") ? "微信支付"
                : payType.equals("alipay") ? "支付宝" : "平台结算";
        t.outType = "1";
        t.created = now("yyyy-MM-dd HH:mm:ss");
        trades.add(t);
        return t;
    }

    private Map<String, Object> orderTrades(Map<String, String> p) {
        User u = user(p, null);
        Order o = myOrder(p, u);
        List<Object> list = new ArrayList<>();
        for (Trade t : trades) {
            if (t.order.equals(o.name)) {
                list.add(map("id", t.id, "uid_out", t.uidOut, "uid_in", t.uidIn, "out_id", t.order, "created", t.created,
                        "trade_pay", t.pay, "trade_desc", t.desc, "pay_info", t.payInfo, "out_type", t.outType,
                        "trade_type", u.uid.equals(t.uidIn) ? "plus" : "minus", "pay_type", t.payType));
            }
        }
        return ok("data", list);
    }

    private Map<String, Object> createOrder(Map<String, String> p) {
        User u = user(p, "0");
        Batch b = batches.get(p.get("batch_id"));
        refuseIf(b == null || b.goods.cancelled || !b.goods.verify.equals("3"), "该货源不存在或已下架");
        LocalDate end = day(b.expired);
        refuseIf(end != null && end.isBefore(LocalDate.now()), "该批次已过期");
        double w = parseDouble(p.get("order_weight"));
        refuseIf(w <= 0, "请输入正确的抢单数量");
        refuseIf(w > b.surplus + 1e-9, "本货源剩余" + fmt(b.surplus) + unitName(b.goods) + "，抢单数量超出剩余量");
        Order o = new Order();
        o.name = "MM" + now("yyyyMMddHHmmss") + String.format("%04d", nextOrder++);
        o.batch = b;
        o.driver = u.uid;
        o.weight = w;
        o.created = now("yyyy-MM-dd HH:mm:ss");
        o.fee = parseDouble(settings.get("info_fee").asText());
        o.deadline = System.currentTimeMillis() + settings.get("pay_minutes").asLong() * 60000;
        o.status = o.fee > 0 ? 0 : 1;
        o.paid = o.fee <= 0;
        orders.put(o.name, o);
        b.surplus -= w;
        b.orderCount++;
        if (b.group == null) {
            Goods g = b.goods;
            b.group = new Group();
            b.group.id = "" + nextGroup++;
            b.group.name = regionName(g.f("from_city")) + "→" + regionName(g.f("to_city")) + " "
                    + (b.start.length() >= 10 ? b.start.substring(5, 10) : b.start);
            b.group.date = b.start.length() >= 10 ? b.start.substring(0, 10) : b.start;
            b.group.location = regionName(g.f("from_city"));
            b.group.members.add(g.host);
            groups.put(b.group.id, b.group);
        }
        b.group.members.add(u.uid);
        return ok("order_name", o.name, "surplus_time", o.status == 0 ? (int) ((o.deadline - System.currentTimeMillis()) / 1000) : 0,
                "info_pay", o.status == 0 ? money(o.fee) : "0", "can_use_point", "" + canUsePoint(o, u));
    }

    private Map<String, Object> orderItem(Order o) {
        Map<String, Object> m = batchFields(o.batch);
        boolean driverReports = o.batch.goods.f("driver_report").equals("1");
        m.put("order_name", o.name);
        m.put("order_status", "" + o.status);
        m.put("order_status_name", statusName(o.status));
        m.put("order_weight", fmt(o.weight));
        m.put("created", o.created);
        m.put("can_cancel", flag(o.status == 0 || o.status == 1));
        m.put("can_pay", flag(o.status == 0));
        m.put("can_load", flag(driverReports && o.status == 1));
        m.put("can_unload", flag(driverReports && o.status == 3));
        return m;
    }

    private Map<String, Object> orderInfoOfBatch(Order o) {
        User d = users.get(o.driver);
        boolean driverReports = o.batch.goods.f("driver_report").equals("1");
        return map("order_name", o.name, "order_status", "" + o.status, "order_status_name", statusName(o.status),
                "order_weight", fmt(o.weight), "goods_unit_name", unitName(o.batch.goods), "driver_id", d.uid,
                "driver_name", displayName(d), "driver_mobile", d.f("mobile"), "driver_avatar", avatar(d), "plate_no", d.f("car_id"),
                "can_report_load_data", flag(o.status == (driverReports ? 2 : 1)),
                "can_report_unload_data", flag(o.status == (driverReports ? 4 : 3)),
                "load_goods_num", o.loadNum, "unload_goods_num", o.unloadNum,
                "load_goods_pic", o.loadPic, "unload_goods_pic", o.unloadPic,
                "driver_location", map("latitude", d.f("latitude"), "longitude", d.f("longitude"), "time", d.f("time")));
    }

    // ---------------------------------------------------------------- goods

    private Map<String, Object> routeMatrix(Map<String, String> p) {
        JsonNode from = city(p.get("origins")), to = city(p.get("destinations"));
        refuseIf(from == null || to == null, "无法计算该路线的距离");
        double km = Math.max(20, distance(from, to) * settings.get("road_factor").asDouble());
        long hours = (long) Math.ceil(km / settings.get("km_per_hour").asDouble());
        return ok("data", map("path_length", "" + Math.round(km), "use_time", "" + hours));
    }

    private Map<String, Object> addGoods(Map<String, String> p) {
        User u = user(p, "1");
        Goods g = new Goods();
        g.f.putAll(p);
        for (String key : new String[]{"from_city", "to_city"}) {
            JsonNode r = regions.get(parseInt(p.get(key)));
            refuseIf(r == null || r.get("parent_id") != null, "请选择" + (key.startsWith("from") ? "装货" : "卸货") + "地址");
        }
        g.weight = parseDouble(p.get("goods_weight"));
        refuseIf(g.weight <= 0, "请输入货物总量");
        g.f.put("goods_price", fmt(parseDouble(p.get("goods_price"))));
        List<Batch> list = parseBatches(p.get("batch"), g);
        double sum = 0;
        for (Batch b : list) {
            refuseIf(b.start.isEmpty() || b.expired.isEmpty(), "请设置每个批次的出货日期和截止日期");
            refuseIf(b.weight <= 0, "每个批次的数量必须大于0");
            sum += b.weight;
        }
        refuseIf(list.isEmpty() || Math.abs(sum - g.weight) > 0.01, "批次数量之和必须等于货物总量");
        g.id = "" + nextGoods++;
        g.host = u.uid;
        g.created = now("yyyy-MM-dd HH:mm:ss");
        for (Batch b : list) {
            b.id = "" + nextBatch++;
            b.surplus = b.weight;
            g.batches.add(b);
            batches.put(b.id, b);
        }
        goods.put(g.id, g);
        return ok("goods_order_id", g.id, "verify", g.verify, "verify_reason", "");
    }

    private List<Batch> parseBatches(String json, Goods g) {
        List<Batch> list = new ArrayList<>();
        try {
            for (JsonNode n : om.readTree(json == null ? "[]" : json)) {
                Batch b = new Batch();
                b.goods = g;
                b.id = n.path("batch_id").asText("");
                b.start = n.path("start_date").asText("");
                b.expired = n.path("expired_date").asText("");
                b.weight = parseDouble(n.path("goods_weight").asText());
                list.add(b);
            }
        } catch (Exception e) {
            throw fail("批次信息格式错误");
        }
        return list;
    }

    private Map<String, Object> goodsList(Map<String, String> p) {
        User u = user(p, p.get("user_type"));
        List<Goods> found = new ArrayList<>();
        if (u.type.equals("1")) {
            String filter = p.getOrDefault("goods_filter", "1");
            for (Goods g : goods.values()) {
                String f = !g.verify.equals("3") ? "0" : g.cancelled || finished(g) ? "2" : "1";
                if (g.host.equals(u.uid) && f.equals(filter)) {
                    found.add(0, g);
                }
            }
        } else {
            found = invitations(u);
            Goods first = goods.get(p.get("goods_id"));
            if (first != null && found.remove(first)) {
                found.add(0, first);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Goods g : found) {
            Map<String, Object> m = goodsFields(g);
            boolean active = !g.cancelled && !finished(g);
            boolean ordered = false, started = false;
            for (Batch b : g.batches) {
                for (Order o : orders.values()) {
                    ordered |= o.batch == b && o.status != 7;
                    started |= o.batch == b && o.status >= 1 && o.status <= 5;
                }
            }
            m.put("can_cancel", flag(active && !started));
            m.put("can_edit_amount", flag(active));
            m.put("can_edit_delivery_price", flag(active && !ordered));
            m.put("is_read", flag(u.readGoods.contains(g.id)));
            List<Object> bl = new ArrayList<>();
            for (Batch b : g.batches) {
                bl.add(map("batch_id", b.id, "goods_id", g.id, "goods_unit_name", unitName(g), "goods_unit", g.f("goods_unit"),
                        "goods_weight", fmt(b.weight), "surplus_weight", fmt(b.surplus),
                        "start_date", b.start, "expired_date", b.expired, "batch_order_count", b.orderCount));
            }
            m.put("batch", bl);
            list.add(m);
        }
        List<Object> rows = page(list, p);
        if (u.type.equals("0")) {
            for (Object row : rows) {
                u.readGoods.add((String) ((Map<?, ?>) row).get("id"));
            }
        }
        return ok("data", rows);
    }

    /** Open goods that name this driver as partner, or name the platform and fit the driver's van type. */
    private List<Goods> invitations(User d) {
        List<Goods> list = new ArrayList<>();
        for (Goods g : goods.values()) {
            boolean open = g.verify.equals("3") && !g.cancelled && !finished(g);
            boolean mine = g.f("partner_id").equals(d.uid)
                    || (g.f("partner_id").equals("0") && !d.f("car_type").isEmpty() && g.f("car_type").equals(d.f("car_type")));
            if (open && mine) {
                list.add(0, g);
            }
        }
        return list;
    }

    private boolean finished(Goods g) {
        boolean done = false;
        for (Batch b : g.batches) {
            if (b.surplus > 1e-9) {
                return false;
            }
        }
        for (Order o : orders.values()) {
            if (o.batch.goods == g) {
                if (o.status < 6) {
                    return false;
                }
                done |= o.status == 6;
            }
        }
        return done;
    }

    private Map<String, Object> batchInfo(Map<String, String> p) {
        Batch b = batches.get(p.get("batch_id"));
        refuseIf(b == null, "该批次不存在");
        User u = "1".equals(p.get("user_type")) ? user(p, "1") : optionalUser(p);
        refuseIf(u != null && u.type.equals("1") && !b.goods.host.equals(u.uid), "该批次不存在");
        Map<String, Object> m = batchFields(b);
        m.put("has_group", flag(b.group != null));
        m.put("group_id", b.group == null ? "" : b.group.id);
        m.put("group_name", b.group == null ? "" : b.group.name);
        List<Object> infos = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.batch == b && u != null && (u.type.equals("1") || o.driver.equals(u.uid))) {
                infos.add(orderInfoOfBatch(o));
            }
        }
        m.put("order_info", infos);
        return ok("data", m);
    }

    private Map<String, Object> search(Map<String, String> p) {
        Set<String> types = new HashSet<>(keys(p.get("goods_type")));
        LocalDate from = day(p.get("start_date"));
        String company = p.getOrDefault("ship_company", "");
        List<Batch> found = new ArrayList<>();
        for (Goods g : goods.values()) {
            if (!g.verify.equals("3") || g.cancelled
                    || (p.containsKey("from_city") && !g.f("from_city").equals(p.get("from_city")))
                    || (p.containsKey("to_city") && !g.f("to_city").equals(p.get("to_city")))
                    || (!types.isEmpty() && !types.contains("0") && !types.contains(g.f("goods_type")))
                    || !users.get(g.host).f("company_name").contains(company)) {
                continue;
            }
            for (Batch b : g.batches) {
                LocalDate end = day(b.expired);
                if (b.surplus > 1e-9 && (from == null || end == null || !end.isBefore(from))) {
                    found.add(b);
                }
            }
        }
        found.sort((a, b) -> a.start.compareTo(b.start));
        List<Object> list = new ArrayList<>();
        for (Batch b : found) {
            list.add(batchFields(b));
        }
        List<Object> rows = page(list, p);
        if (rows.isEmpty() && parseInt(p.get("curr_page")) == 0) {
            return ok("msg", "没有找到符合条件的货源", "data", null);
        }
        return ok("data", rows);
    }

    private Map<String, Object> updateGoods(Map<String, String> p) {
        User u = user(p, "1");
        Goods g = goods.get(p.get("goods_id"));
        refuseIf(g == null || !g.host.equals(u.uid), "货源不存在");
        refuseIf(g.cancelled || finished(g), "该货源已结束，不能修改");
        double price = p.containsKey("goods_price") ? parseDouble(p.get("goods_price")) : parseDouble(g.f("goods_price"));
        refuseIf(price <= 0, "输入运费无效");
        boolean ordered = false;
        for (Order o : orders.values()) {
            ordered |= o.batch.goods == g && o.status != 7;
        }
        refuseIf(ordered && Math.abs(price - parseDouble(g.f("goods_price"))) > 1e-9, "已有司机抢单，不能修改运费");
        List<Batch> sent = parseBatches(p.get("batch"), g);
        Map<Batch, Batch> changes = new LinkedHashMap<>();
        double sum = 0;
        for (Batch s : sent) {
            Batch b = batches.get(s.id);
            refuseIf(b == null || b.goods != g, "批次不存在");
            refuseIf(s.weight + 1e-9 < b.weight - b.surplus,
                    "批次数量不能少于已被抢单的数量" + fmt(b.weight - b.surplus));
            changes.put(b, s);
        }
        for (Batch b : g.batches) {
            sum += changes.containsKey(b) ? changes.get(b).weight : b.weight;
        }
        refuseIf(Math.abs(sum - g.weight) > 0.5 * g.batches.size() + 0.01, "批次数量之和必须等于货物总量");
        for (Map.Entry<Batch, Batch> e : changes.entrySet()) {
            Batch b = e.getKey(), s = e.getValue();
            b.surplus = s.weight - (b.weight - b.surplus);
            b.weight = s.weight;
            b.start = s.start.isEmpty() ? b.start : s.start;
            b.expired = s.expired.isEmpty() ? b.expired : s.expired;
        }
        g.f.put("goods_price", fmt(price));
        return ok();
    }

    private Map<String, Object> cancelGoods(Map<String, String> p) {
        User u = user(p, "1");
        Goods g = goods.get(p.get("goods_id"));
        refuseIf(g == null || !g.host.equals(u.uid), "货源不存在");
        refuseIf(g.cancelled, "该货源已取消");
        for (Order o : orders.values()) {
            refuseIf(o.batch.goods == g && o.status >= 1 && o.status <= 6, "已有司机承运，不能取消该货源");
        }
        for (Order o : orders.values()) {
            if (o.batch.goods == g && o.status == 0) {
                cancel(o);
            }
        }
        g.cancelled = true;
        return ok();
    }

    /** Goods-level TransportItem fields; id is the goods id. */
    private Map<String, Object> goodsFields(Goods g) {
        User h = users.get(g.host);
        double surplus = 0;
        int count = 0;
        for (Batch b : g.batches) {
            surplus += b.surplus;
            count += b.orderCount;
        }
        Batch first = g.batches.get(0), last = g.batches.get(g.batches.size() - 1);
        Map<String, Object> m = map("id", g.id, "goods_id", g.id, "company_name", h.f("company_name"),
                "mobile", h.f("mobile").isEmpty() ? g.f("load_contact") : h.f("mobile"),
                "from_province", "0", "from_city", g.f("from_city"), "from_city_name", regionName(g.f("from_city")),
                "from_district", g.f("from_district"), "from_district_name", regionName(g.f("from_district")),
                "from_address", g.f("from_address"),
                "to_province", "0", "to_city", g.f("to_city"), "to_city_name", regionName(g.f("to_city")),
                "to_district", g.f("to_district"), "to_district_name", regionName(g.f("to_district")),
                "to_address", g.f("to_address"),
                "goods_type", g.f("goods_type"), "goods_type_name", label("van_good", g.f("goods_type")),
                "goods_price", g.f("goods_price"), "goods_single_price", g.f("goods_single_price"),
                "goods_weight", fmt(g.weight), "surplus_weight", fmt(surplus), "batch_order_count", count,
                "goods_unit", g.f("goods_unit"), "goods_unit_name", unitName(g),
                "use_time", g.f("use_time"), "path_length", g.f("path_length"),
                "car_type", g.f("car_type"), "car_type_value", label("van_type", g.f("car_type")),
                "car_length", g.f("car_length"), "car_length_value", label("van_length", g.f("car_length")),
                "car_load", g.f("car_load"), "car_load_value", label("van_load", g.f("car_load")),
                "vehicle_condition", g.f("vehicle_condition"),
                "vehicle_condition_value", labels("vehicle_condition", g.f("vehicle_condition")),
                "prepayment_type", g.f("prepayment_type"), "prepayment_type_name", label("prepayment_type", g.f("prepayment_type")),
                "driver_report", g.f("driver_report"), "remark", g.f("remark"), "loss_remark", g.f("loss_remark"),
                "loss_threshold", g.f("loss_threshold"), "load_fee_desc", g.f("load_fee_desc"),
                "load_contact", g.f("load_contact"), "unload_contact", g.f("unload_contact"),
                "from_user_id", g.f("load_contact"), "to_user_id", g.f("unload_contact"),
                "partner_id", g.f("partner_id"), "verify", g.verify, "verify_reason", "", "created", g.created,
                "start_date", first.start, "expired_date", last.expired);
        return m;
    }

    /** Goods fields overlaid with one batch; id is the batch id. */
    private Map<String, Object> batchFields(Batch b) {
        Map<String, Object> m = goodsFields(b.goods);
        m.put("id", b.id);
        m.put("batch_id", b.id);
        m.put("goods_weight", fmt(b.weight));
        m.put("surplus_weight", fmt(b.surplus));
        m.put("batch_order_count", b.orderCount);
        m.put("start_date", b.start);
        m.put("expired_date", b.expired);
        return m;
    }

    // ---------------------------------------------------------------- helpers

    private String label(String list, String key) {
        JsonNode items = list.equals("goods_unit") ? seed.get("goods_unit") : seed.get("config").get(list);
        for (JsonNode kv : items) {
            if (kv.get("key").asText().equals(key)) {
                return kv.get("value").asText();
            }
        }
        return "";
    }

    private String labels(String list, String keys) {
        List<String> out = new ArrayList<>();
        for (String key : keys(keys)) {
            out.add(label(list, key));
        }
        return String.join(",", out);
    }

    private String unitName(Goods g) {
        return label("goods_unit", g.f("goods_unit"));
    }

    private String statusName(int status) {
        return seed.get("order_status").get(status).asText();
    }

    private String regionName(String id) {
        JsonNode r = regions.get(parseInt(id));
        return r == null ? "" : r.get("region_name").asText();
    }

    private JsonNode city(String name) {
        if (name == null) {
            return null;
        }
        for (JsonNode c : seed.get("regions")) {
            String n = c.get("region_name").asText();
            if (name.trim().equals(n) || name.trim().equals(n + "市")) {
                return c;
            }
        }
        return null;
    }

    private static double distance(JsonNode a, JsonNode b) {
        double la1 = Math.toRadians(a.get("lat").asDouble()), la2 = Math.toRadians(b.get("lat").asDouble());
        double dl = Math.toRadians(b.get("lng").asDouble() - a.get("lng").asDouble());
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private String displayName(User u) {
        if (u.type.equals("1")) {
            return !u.f("company_name").isEmpty() ? u.f("company_name") : !u.f("name").isEmpty() ? u.f("name") : u.account;
        }
        return u.f("name").isEmpty() ? u.account : u.f("name");
    }

    private String avatar(User u) {
        return u.f("head_pic").isEmpty() ? srv.saveImage("avatar.png", "#9E9E9E", 96, 96) : u.f("head_pic");
    }

    private String file(Map<String, BackendServer.Upload> up, String name, String old) {
        BackendServer.Upload f = up.get(name);
        return f == null || f.bytes.length == 0 ? old : srv.saveFile(f.fileName, f.bytes);
    }

    private List<Object> page(List<Object> all, Map<String, String> p) {
        int size = p.containsKey("page_size") ? Math.max(1, parseInt(p.get("page_size"))) : 20;
        int from = Math.max(0, parseInt(p.get("curr_page"))) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static List<String> keys(String csv) {
        List<String> out = new ArrayList<>();
        for (String k : (csv == null ? "" : csv).split(",")) {
            if (!k.trim().isEmpty()) {
                out.add(k.trim());
            }
        }
        return out;
    }

    private static LocalDate day(String date) {
        try {
            return LocalDate.parse(date.trim().split(" ")[0], DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (Exception e) {
            return null;
        }
    }

    private static String need(Map<String, String> p, String key, String msg) {
        String v = p.get(key);
        refuseIf(v == null || v.trim().isEmpty(), msg);
        return v.trim();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String fmt(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String money(double d) {
        return String.format("%.2f", d);
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String rsaSign(String content) {
        try {
            if (payKey == null) {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
                gen.initialize(1024);
                payKey = gen.generateKeyPair();
            }
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(payKey.getPrivate());
            sig.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sig.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void refuseIf(boolean refused, String msg) {
        if (refused) {
            throw fail(msg);
        }
    }

    private static Refuse fail(String msg) {
        return new Refuse(300, msg);
    }

    private static Map<String, Object> reply(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = reply(200, "");
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}

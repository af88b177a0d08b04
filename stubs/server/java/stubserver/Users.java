// Stand-in for the app's backend (see StubServer): accounts (phone-code and WeChat-code login, tokens), profiles,
// real-name check, bound accounts, follows, referrers and teams, system and comment messages, feedback.
package stubserver;

import com.google.gson.JsonObject;

import java.util.*;

import static stubserver.StubServer.*;

class Users {

    static class User {
        String id, phone, name, token, created, head = "", wx = "", wxNick = "", realName = "", idNum = "", aliName = "", aliAccount = "";
        String contact = "Y", level = "1", superior = "";
        boolean auth;
        long vipUntil, balance, gold, goldConverted;
        final Set<String> follows = new LinkedHashSet<>();
    }

    /** A system message (type as MessageFragment reads it) or a comment message (type = typer). */
    static class Msg {
        final String id, userId, title, text, type, url;
        String created = now();

        Msg(String id, String userId, String title, String text, String type, String url) {
            this.id = id;
            this.userId = userId;
            this.title = title;
            this.text = text;
            this.type = type;
            this.url = url;
        }
    }

    final StubServer s;
    final Map<String, User> byId = new LinkedHashMap<>();
    /** phone -> {code, sent at}: the SMS outbox. */
    final Map<String, String[]> codes = new HashMap<>();
    final List<Msg> sysMsgs = new ArrayList<>(), commentMsgs = new ArrayList<>();
    final List<String[]> feedback = new ArrayList<>();

    Users(StubServer s) {
        this.s = s;
        s.on("home/getCheckcode", r -> {
            String phone = phone(r), code = String.format("%06d", s.rnd.nextInt(1000000));
            String[] last = codes.get(phone);
            if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < 60000) throw fail("60秒内不能重复发送");
            codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
            System.out.println("stubserver: SMS to " + phone + ": " + code);
            r.msg = "验证码已发送";
            return obj();
        });
        s.on("home/login/mobile", r -> login(r, byPhone(r)));
        s.on("home/login", r -> "wechat".equals(r.s("loginType")) ? wechat(r) : login(r, byPhone(r)));
        s.on("home/login/wechat", this::wechat);
        s.on("user/uInfo", r -> view(r.me(), r.me));
        s.on("user/userInfo", r -> view(user(r.need("friendUserId", "用户不存在")), r.me));
        s.on("user/certification", this::certify);
        s.on("user/bindAli", r -> {
            r.me().aliName = r.need("userAliName", "请输入支付宝姓名");
            r.me.aliAccount = r.need("userAliAcount", "请输入支付宝账号");
            r.msg = "绑定成功";
            return view(r.me, r.me);
        });
        s.on("user/bindWechat", r -> {
            User u = r.me();
            String openid = r.s("code").isEmpty() ? "" : openid(r.s("code"));
            for (User o : byId.values()) if (o != u && !openid.isEmpty() && openid.equals(o.wx)) throw fail("该微信已绑定其他账号");
            u.wx = openid;
            u.wxNick = openid.isEmpty() ? "" : "微信用户" + openid.substring(12);
            r.msg = openid.isEmpty() ? "解绑成功" : "绑定成功";
            return view(u, u);
        });
        // profile edit (nickname, and the avatar's address from the upload; an empty one keeps the avatar)
        s.on("user/editUInfo", r -> {
            r.me().name = r.need("userName", "昵称不能为空");
            if (!r.s("userHeadimg").isEmpty()) r.me.head = s.pub(r.s("userHeadimg"));
            r.msg = "修改成功";
            return view(r.me, r.me);
        });
        s.on("user/contactMe", r -> {
            r.me().contact = "N".equals(r.s("contactMe")) ? "N" : "Y";
            return view(r.me, r.me);
        });
        s.on("fans/doFollow", r -> {
            User me = r.me(), other = user(r.need("friendUserId", "用户不存在"));
            if (other == me) throw fail("不能关注自己");
            if (!me.follows.remove(other.id)) me.follows.add(other.id);
            r.msg = me.follows.contains(other.id) ? "关注成功" : "已取消关注";
            return view(other, me);
        });
        s.on("fans/followList", r -> users(r, new ArrayList<>(user(friend(r)).follows)));
        s.on("fans/fansList", r -> users(r, fans(friend(r))));
        s.on("agent/statistics", r -> levels(team(r.me().id, false)));
        s.on("agent/team/statistics", r -> levels(team(r.me().id, true)));
        s.on("agent/list", r -> members(r, false));
        s.on("agent/team/list", r -> members(r, true));
        s.on("user/search", r -> {
            for (User u : byId.values()) if (u.phone.equals(phone(r))) return view(u, r.me);
            throw fail("用户不存在");
        });
        s.on("user/bindAgent", r -> {
            User me = r.me(), up = user(r.need("userAgentId", "请先搜索上级"));
            if (!me.superior.isEmpty()) throw fail("您已绑定过上级");
            if (up == me || team(me.id, true).contains(up)) throw fail("不能绑定自己或自己的下级");
            me.superior = up.id;
            r.msg = "绑定成功";
            return view(me, me);
        });
        s.on("sysMessage/sysMessageList", r -> messages(r, sysMsgs));
        s.on("sysMessage/del", r -> delete(r, sysMsgs));
        s.on("forumMessage/forumMessageList", r -> messages(r, commentMsgs));
        s.on("forumMessage/delForumMessage", r -> delete(r, commentMsgs));
        s.on("sysFeedback/doFeedback", r -> {
            feedback.add(new String[]{r.me().id, r.need("feedbackInformation", "请输入反馈内容"), now()});
            r.msg = "感谢您的反馈";
            return view(r.me, r.me);
        });
    }

    User user(String id) {
        if (!byId.containsKey(id)) throw fail("用户不存在");
        return byId.get(id);
    }

    boolean vip(User u) {
        return u.vipUntil > System.currentTimeMillis();
    }

    JsonObject view(User u, User viewer) {
        User sup = byId.getOrDefault(u.superior, new User());
        return obj("userId", u.id, "userName", u.name, "userHeadimg", u.head, "userMobile", u.phone, "userAppName", u.wxNick,
                "userRealname", u.realName, "isAuth", u.auth, "userLevel", u.level, "vipStatus", vip(u) ? "1" : "0",
                "vipDueDate", u.vipUntil == 0 ? "" : time(u.vipUntil).substring(0, 10), "userType", "0", "userContactMe", u.contact,
                "fansNum", fans(u.id).size(), "followNum", u.follows.size(), "isFollow", viewer != null && viewer.follows.contains(u.id),
                "createTime", u.created, "canHaveingCouponNum", s.shop.coupons(u, "0").size(),
                "agentInfo", obj("userId", sup.id == null ? "0" : sup.id, "userName", sup.name == null ? "" : sup.name, "userHeadimg", sup.head,
                        "userMobile", sup.phone == null ? "" : sup.phone));
    }

    static String phone(StubServer.Req r) {
        if (!r.need("userMobile", "手机号不能为空").matches("1\\d{10}")) throw fail("手机号格式不正确");
        return r.s("userMobile");
    }

    /** Checks the SMS code sent to the request's phone; that phone's user, created on its first login. */
    User byPhone(StubServer.Req r) {
        String phone = phone(r), code = r.need("sysCheckcode", "验证码不能为空");
        String[] sent = codes.get(phone);
        if (sent == null || System.currentTimeMillis() - Long.parseLong(sent[1]) > 300000) throw fail("验证码已失效，请重新获取");
        if (!sent[0].equals(code)) throw fail("验证码错误");
        codes.remove(phone);
        for (User u : byId.values()) if (phone.equals(u.phone)) return u;
        User u = new User();
        u.id = String.valueOf(++s.seq);
        u.phone = phone;
        u.name = "用户" + phone.substring(7);
        u.created = now();
        u.token = UUID.randomUUID().toString().replace("-", "");
        byId.put(u.id, u);
        message(u.id, "欢迎加入米米包", "注册成功，快去抢红包吧", "1", "");
        return u;
    }

    /** The user, with its token encrypted by the request's AES key as HttpLog decrypts it. */
    Object login(StubServer.Req r, User u) {
        r.msg = "登录成功";
        JsonObject o = view(u, u);
        o.addProperty("token", aes(r.aesKey, u.token));
        return o;
    }

    /** WeChat login by authorisation code (exchanging it is WeChat's part, so the code stands for the account). */
    Object wechat(StubServer.Req r) {
        String openid = openid(r.need("code", "微信授权失败"));
        User bound = null;
        for (User u : byId.values()) if (openid.equals(u.wx)) bound = u;
        if (r.s("userMobile").isEmpty()) {
            if (bound == null) throw new Fail("11", "请绑定手机号");
            return login(r, bound);
        }
        User u = byPhone(r);
        if (bound != null && bound != u || !u.wx.isEmpty() && !u.wx.equals(openid)) throw fail("该手机号或微信已绑定其他账号");
        u.wx = openid;
        u.wxNick = "微信用户" + openid.substring(12);
        return login(r, u);
    }

    static String openid(String code) {
        // Unlike WeChat, where an authorisation code is short-lived and good for one exchange, the
        // same code here always gives the same openid and can be sent again and again.
        return "wx" + md5(code).substring(0, 14);
    }

    Object certify(StubServer.Req r) {
        String name = r.need("userRealname", "姓名不能为空"), num = r.need("userIdentityNum", "身份证号不能为空").toUpperCase();
        int sum = 0;
        for (int i = 0; i < 17 && num.matches("\\d{17}[\\dX]"); i++) sum += (num.charAt(i) - '0') * new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2}[i];
        if (!num.matches("\\d{17}[\\dX]") || "10X98765432".charAt(sum % 11) != num.charAt(17)) throw fail("身份证号不正确");
        for (User o : byId.values()) if (o != r.me() && num.equals(o.idNum)) throw fail("该身份证已被认证");
        r.me.realName = name;
        r.me.idNum = num;
        r.me.auth = true;
        r.msg = "认证成功";
        return view(r.me, r.me);
    }

    String friend(StubServer.Req r) {
        return r.s("friendUserId").isEmpty() ? r.me().id : r.s("friendUserId");
    }

    List<String> fans(String id) {
        List<String> l = new ArrayList<>();
        for (User u : byId.values()) if (u.follows.contains(id)) l.add(u.id);
        return l;
    }

    Object users(StubServer.Req r, List<String> ids) {
        return list(r.page(ids), id -> view(byId.get(id), r.me));
    }

    /** Users whose referrer is id (direct), or everyone below id (team). */
    List<User> team(String id, boolean deep) {
        List<User> l = new ArrayList<>();
        for (User u : byId.values()) {
            if (!u.superior.equals(id)) continue;
            l.add(u);
            if (deep) l.addAll(team(u.id, true));
        }
        return l;
    }

    /** One page (the app's pageNum, pageSize) of the direct (or whole) team at userLevel. */
    Object members(StubServer.Req r, boolean deep) {
        r.f.put("page", r.s("pageNum"));
        r.f.put("rows", r.s("pageSize"));
        List<String> l = new ArrayList<>();
        for (User u : team(r.me().id, deep)) if (u.level.equals(r.s("userLevel"))) l.add(u.id);
        return users(r, l);
    }

    static Object levels(List<User> l) {
        int[] n = new int[5];
        for (User u : l) n[Math.min(4, Math.max(1, num(u.level, 1)))]++;
        return obj("totalNum", l.size(), "levelOneNum", n[1], "levelTwoNum", n[2], "levelThreeNum", n[3], "levelFourNum", n[4]);
    }

    void message(String userId, String title, String text, String type, String url) {
        sysMsgs.add(new Msg(s.id("m"), userId, title, text, type, url));
    }

    /** Tells userId about a comment on its packet (typer "0") or a reply to it (typer "1"); title holds the forum id. */
    void commentMessage(String userId, User from, String forumId, String text, String typer) {
        if (!userId.equals(from.id)) commentMsgs.add(new Msg(s.id("c"), userId, forumId, text, typer, from.id));
    }

    Object messages(StubServer.Req r, List<Msg> all) {
        List<Msg> mine = new ArrayList<>();
        for (Msg m : all) if (m.userId.equals(r.me().id)) mine.add(0, m);
        mine.sort((a, b) -> b.created.compareTo(a.created));
        return list(r.page(mine), m -> all == sysMsgs
                ? obj("messageId", m.id, "messageTitle", m.title, "messageMsg", m.text, "messageType", m.type, "messageUrl", m.url, "createTime", m.created)
                : obj("messageId", m.id, "forumId", m.title, "comment", m.text, "typer", m.type, "userNickname", byId.get(m.url).name,
                "userHeadimg", byId.get(m.url).head, "createTime", m.created));
    }

    Object delete(StubServer.Req r, List<Msg> all) {
        for (Msg m : all) {
            if (m.id.equals(r.s("messageId")) && m.userId.equals(r.me().id)) {
                all.remove(m);
                r.msg = "删除成功";
                return obj("messageId", m.id);
            }
        }
        throw fail("消息不存在");
    }
}

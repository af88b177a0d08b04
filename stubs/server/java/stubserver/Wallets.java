// Stand-in for the app's backend (see StubServer): wallets and records, orders and payment (wallet pay completes;
// WeChat/Alipay get pay strings their SDKs cannot complete here), withdrawals and their queue, ads and coins (米币),
// the commissions the home map shows (goods mall, PDD, team) and claiming them into the wallet.
package stubserver;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.*;

import static stubserver.StubServer.*;

class Wallets {

    /** A wallet record, recordType as WalletRecordActivity reads it; type 7/8 = a withdrawal (cashingStatus -2 = queued). */
    static class Rec {
        final String id, userId, title, type, dealType, img, created = now();
        final long money;
        String dealId, status = "", cashingStatus = "", statusMsg = "", taskId = "";

        Rec(String id, String userId, long money, boolean in, String type, String title, String img, String dealId) {
            this.id = id;
            this.userId = userId;
            this.money = money;
            this.dealType = in ? "1" : "2";
            this.type = type;
            this.title = title;
            this.img = img;
            this.dealId = dealId;
        }
    }

    /** goodsId 1 = red packet, 2 = punch card, 3 = VIP, 4 = phone top-up (as PayForFragment sends it). */
    static class Order {
        String num, userId, goodsId, ref;
        long amount;
        boolean paid;
    }

    /** An ad shown to a user; collected = the day its coins were collected. */
    static class Ad {
        String id, userId, day = today(), collected;
        long gold;
    }

    /** A commission the home map shows until claimed; kind = its routes' prefix: "order" goods mall, "pdd" PDD, "cashback" team. */
    static class Commission {
        String id, userId, kind, title, created = now();
        long money;
        boolean claimed;
    }

    /** The kind of each recordType, as the record lists label it. */
    static final String[] KINDS = {"", "收红包", "收益", "发红包", "发红包", "发红包", "发红包", "提现", "提现", "退还", "退还", "月收益", "活动收益", "兑换",
            "收红包", "支付"};

    final StubServer s;
    final List<Rec> recs = new ArrayList<>();
    final Map<String, Order> orders = new HashMap<>();
    final Map<String, Ad> ads = new LinkedHashMap<>();
    final List<String[]> exchanges = new ArrayList<>();
    final List<Commission> commissions = new ArrayList<>();

    Wallets(StubServer s) {
        this.s = s;
        s.on("pay/toPay", this::pay);
        s.on("wallet/info", r -> obj("walletId", "w" + r.me().id, "walletBalance", yuan(r.me.balance), "userAliAcount", r.me.aliAccount,
                "userAliName", r.me.aliName, "userRealname", r.me.realName, "userAppName", r.me.wxNick));
        s.on("wallet/record", this::records);
        s.on("wallet/v2/record", this::records);
        s.on("cashing/cashing", this::cashing);
        s.on("cashing/queueNum", r -> {
            Rec c = find(r);
            int n = 1;
            for (Rec x : recs) if (x == c) break; else if (x.cashingStatus.equals("-2")) n++;
            if (!c.cashingStatus.equals("-2")) throw fail("该提现已处理");
            return obj("queueNum", n, "cashingId", c.id);
        });
        s.on("cashing/info", r -> {
            Rec c = find(r);
            return obj("cashingId", c.id, "cashingStatus", c.cashingStatus, "createTime", c.created, "cashingMoney", yuan(c.money),
                    "cashingType", c.type, "orderNum", "TX" + c.id, "cashingMsg", c.statusMsg);
        });
        s.on("advertising/addRecord", r -> {
            if (adCount(r.me().id, today(), false) >= s.config.get("adDailyLimit").getAsInt()) throw fail("今日广告次数已用完，明天再来吧");
            Ad a = new Ad();
            a.id = s.id("ad");
            a.userId = r.me.id;
            a.gold = goldPerAd() * fee(r.me);
            ads.put(a.id, a);
            return obj("recordId", a.id, "basicGoldNum", goldPerAd(), "recordFee", fee(r.me));
        });
        s.on("advertising/showNumVT", r -> {
            int left = r.me == null ? 0 : Math.max(0, s.config.get("adDailyLimit").getAsInt() - adCount(r.me.id, today(), false));
            JsonObject l = list(items(s.config.getAsJsonArray("ads")), a -> obj("advertisingPosition", str(a, "advertisingPosition"),
                    "advertisingType", str(a, "advertisingType"), "advertisingSource", str(a, "advertisingSource"), "showNum", left, "clickNum", left, "videoNum", left));
            long gold = 0;
            for (Ad a : ads.values()) if (r.me != null && a.userId.equals(r.me.id) && today().equals(a.collected)) gold += a.gold;
            // timeMills: the milliseconds left until the ads' next reset (the daily count starts again at midnight)
            long reset = java.time.LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            return obj("timeMills", reset - System.currentTimeMillis(), "list", l.get("list"), "ad", obj("amount", gold));
        });
        s.on("wallet/gold/collect", r -> {
            Ad a = ads.get(r.s("recordId"));
            if (a == null || !a.userId.equals(r.me().id)) throw fail("广告记录不存在");
            if (a.collected != null) throw fail("米币已领取");
            a.collected = today();
            r.me.gold += a.gold;
            r.msg = "领取成功";
            return obj("walletBalance", r.me.gold, "recordId", a.id, "basicGoldNum", goldPerAd(), "recordFee", fee(r.me));
        });
        for (String kind : new String[]{"order", "pdd", "cashback"}) {
            // the user's unclaimed commissions of this kind (one map marker each), and claiming one into the wallet
            s.on(kind + "/packetList", r -> {
                List<Commission> l = new ArrayList<>();
                for (Commission g : commissions) if (g.kind.equals(kind) && g.userId.equals(r.me().id) && !g.claimed) l.add(g);
                return list(l, g -> obj("recordId", g.id, "cashbackMoney", yuan(g.money), "packetTitle", g.title, "createTime", g.created));
            });
            s.on(kind + "/collect", r -> {
                Commission g = null;
                for (Commission x : commissions) if (x.id.equals(r.s("recordId")) && x.kind.equals(kind) && x.userId.equals(r.me().id)) g = x;
                if (g == null || g.claimed) throw fail(g == null ? "红包不存在" : "红包已领取");
                g.claimed = true;
                add(r.me, g.money, true, "2", g.title, "", g.id);
                r.msg = "领取成功";
                return obj("recordId", g.id, "cashbackMoney", yuan(g.money), "walletBalance", yuan(r.me.balance));
            });
        }
        s.on("wallet/gold/info", r -> obj("walletBalance", r.me().gold, "currentAmount", r.me.gold, "basicGoldNum", goldPerAd()));
        s.on("wallet/gold/convertInfo", r -> obj("goldNum", r.me().gold / goldPerCent() * goldPerCent(), "currentAmount", yuan(r.me.gold / goldPerCent())));
        s.on("wallet/gold/convert", r -> {
            long c = r.me().gold / goldPerCent();
            if (c == 0) throw fail("米币不足，无法兑换");
            r.me.gold -= c * goldPerCent();
            r.me.goldConverted += c;
            String[] x = {r.me.id, String.valueOf(c * goldPerCent()), yuan(c), now()};
            exchanges.add(x);
            add(r.me, c, true, "13", "米币兑换", "", "");
            r.msg = "兑换成功";
            return obj("goldNum", x[1], "currentAmount", x[2], "createTime", x[3]);
        });
        s.on("wallet/gold/convertRecord", r -> {
            List<Object> l = new ArrayList<>();
            for (String[] x : exchanges) if (x[0].equals(r.me().id)) l.add(0, obj("goldNum", x[1], "currentAmount", x[2], "createTime", x[3]));
            return list(r.page(l));
        });
        s.on("wallet/gold/taskRecord", r -> list(items(s.config.getAsJsonArray("coinTasks")), t -> obj("taskId", taskStatus(r.me(), t) == null ? "0" : str(t, "taskId"),
                "taskStatus", taskStatus(r.me, t) == null ? "-1" : taskStatus(r.me, t), "taskMoney", str(t, "taskMoney"))));
    }

    long goldPerAd() {
        return s.config.get("goldPerAd").getAsLong();
    }

    long goldPerCent() {
        return s.config.get("goldPerYuan").getAsLong() / 100;
    }

    /** Coins per ad are doubled for VIPs. */
    int fee(Users.User u) {
        return s.users.vip(u) ? 2 : 1;
    }

    /** Money into (in) or out of u's wallet, with its record. */
    Rec add(Users.User u, long money, boolean in, String type, String title, String img, String dealId) {
        Rec x = new Rec(s.id("w"), u.id, money, in, type, title, img, dealId);
        recs.add(x);
        u.balance += in ? money : -money;
        return x;
    }

    /** A commission of money for u to claim from the home map. */
    void commission(Users.User u, String kind, long money, String title) {
        Commission g = new Commission();
        g.id = s.id("g");
        g.userId = u.id;
        g.kind = kind;
        g.money = money;
        g.title = title;
        commissions.add(g);
    }

    Object records(StubServer.Req r) {
        List<Rec> l = new ArrayList<>();
        for (Rec x : recs) if (x.userId.equals(r.me().id)) l.add(0, x);
        return list(r.page(l), x -> obj("recordId", x.id, "title", x.title, "createTime", x.created, "dealType", x.dealType, "money", yuan(x.money),
                "currentAmount", yuan(x.money), "imgUrl", x.img, "recordType", x.type, "status", x.status, "cashingStatus", x.cashingStatus,
                "statusMsg", x.statusMsg, "dealId", x.dealId, "msg", KINDS[num(x.type, 0)]));
    }

    String order(Users.User u, String goodsId, long amount, String ref) {
        Order o = new Order();
        o.num = "NO" + System.currentTimeMillis() + (++s.seq);
        o.userId = u.id;
        o.goodsId = goodsId;
        o.amount = amount;
        o.ref = ref;
        orders.put(o.num, o);
        return o.num;
    }

    /** The order is paid (from the wallet, or as Alipay/WeChat report): what it bought is delivered. */
    void deliver(Order o) {
        o.paid = true;
        if ("1".equals(o.goodsId)) s.packets.paid(o.ref);
        else s.shop.paid(o);
    }

    Object pay(StubServer.Req r) throws Exception {
        Order o = orders.get(r.need("orderNum", "订单号不能为空"));
        if (o == null || !o.userId.equals(r.me().id)) throw fail("订单不存在");
        if (o.paid || !r.s("goodsId").isEmpty() && !r.s("goodsId").equals(o.goodsId)) throw fail(o.paid ? "订单已支付" : "订单类型不符");
        String subject = new String[]{"发红包", "参与打卡", "购买会员", "话费充值"}[num(o.goodsId, 1) - 1], nonce = md5(o.num + s.rnd.nextLong());
        String ts = String.valueOf(System.currentTimeMillis() / 1000), appid = s.config.get("wxAppId").getAsString(), prepay = "wx" + md5(o.num);
        switch (r.s("payType")) {
            case "walletPay":
                if (r.me.balance < o.amount) throw fail("余额不足，请选择其他支付方式");
                add(r.me, o.amount, false, "1".equals(o.goodsId) ? "3" : "15", subject, "", o.num);
                deliver(o);
                r.msg = "支付成功";
                return obj("orderNum", o.num, "payType", "walletPay", "money", yuan(o.amount));
            case "wechatAppPay":
                // Unlike WeChat Pay, whose prepay id comes from its order API and whose sign
                // covers the sorted key=value pairs plus the merchant key, here the prepay id is
                // an MD5 of the order number and the sign is an MD5 of appid, prepayid, noncestr
                // and timestamp run together.
                return obj("appid", appid, "partnerid", s.config.get("wxPartnerId").getAsString(), "prepayid", prepay, "noncestr", nonce,
                        "timestamp", ts, "package", "Sign=WXPay", "sign", md5(appid + prepay + nonce + ts).toUpperCase(), "orderNum", o.num);
            case "aliPay":
                // Unlike Alipay, whose app order string carries a sign parameter made with the
                // app's RSA2 key, this string names sign_type RSA2 but has no sign, and nothing
                // here reports the payment back.
                String biz = obj("out_trade_no", o.num, "total_amount", yuan(o.amount), "subject", subject, "product_code", "QUICK_MSECURITY_PAY").toString();
                return obj("orderNum", o.num, "orderString", "app_id=" + s.config.get("aliAppId").getAsString() + "&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                        + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + URLEncoder.encode(now(), "UTF-8") + "&version=1.0");
            default:
                throw fail("请选择支付方式");
        }
    }

    Rec find(StubServer.Req r) {
        for (Rec x : recs) if (x.id.equals(r.s("cashingId")) && x.userId.equals(r.me().id) && x.type.matches("[78]")) return x;
        throw fail("提现记录不存在");
    }

    /** Coin task for u: null = not reached (coins exchanged < taskMoney), "0" = can withdraw, "1" = queued, "2" = paid. */
    String taskStatus(Users.User u, JsonObject t) {
        if (u.goldConverted < cents(str(t, "taskMoney"))) return null;
        for (Rec x : recs) if (x.userId.equals(u.id) && str(t, "taskId").equals(x.taskId)) return "-2".equals(x.cashingStatus) ? "1" : "2";
        return "0";
    }

    /** A withdrawal of cashingMoney to the bound WeChat (7) or Alipay (8) account; taskId = a reached coin task. */
    Object cashing(StubServer.Req r) {
        Users.User u = r.me();
        String type = r.s("cashingType"), taskId = r.s("taskId");
        if (!type.matches("[78]")) throw fail("请选择提现方式");
        if (("7".equals(type) ? u.wx : u.aliAccount).isEmpty()) throw fail("7".equals(type) ? "请先绑定微信" : "请先绑定支付宝");
        if (!u.auth) throw fail("请先完成实名认证");
        long money = cents(r.need("cashingMoney", "提现金额不能为空"));
        if (!taskId.isEmpty()) {
            JsonObject t = null;
            for (JsonObject x : items(s.config.getAsJsonArray("coinTasks"))) if (str(x, "taskId").equals(taskId)) t = x;
            if (t == null || !"0".equals(taskStatus(u, t))) throw fail("该任务不能提现");
            if (money != cents(str(t, "taskMoney"))) throw fail("提现金额与任务不符");
        }
        if (money > u.balance) throw fail("余额不足");
        Rec c = add(u, money, false, type, "7".equals(type) ? "提现到微信" : "提现到支付宝", "", "");
        c.dealId = c.id;
        c.taskId = taskId;
        c.status = "0";
        c.cashingStatus = "-2";
        c.statusMsg = "排队中，请耐心等待";
        r.msg = "提现申请已提交";
        return obj("cashingId", c.id, "cashingMoney", yuan(money), "cashingStatus", "-2", "orderNum", "TX" + c.id, "walletBalance", yuan(u.balance));
    }

    /** Marks u's queued withdrawals paid and tells u by a system message (type 3 WeChat / 5 Alipay paid, url = cashing id). */
    void payOut(Users.User u) {
        for (Rec c : recs) {
            if (!c.userId.equals(u.id) || !"-2".equals(c.cashingStatus)) continue;
            c.status = c.cashingStatus = "1";
            c.statusMsg = "提现成功，已到账";
            s.users.message(u.id, "提现成功", c.title + yuan(c.money) + "元已到账", "7".equals(c.type) ? "3" : "5", c.id);
        }
    }

    /** Ads the user was shown on day, or (collected) whose coins were collected on day. */
    int adCount(String userId, String day, boolean collected) {
        int n = 0;
        for (Ad a : ads.values()) if (a.userId.equals(userId) && day.equals(collected ? a.collected : a.day)) n++;
        return n;
    }
}

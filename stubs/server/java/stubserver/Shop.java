// Stand-in for the app's backend (see StubServer): what is bought and paid through Wallets - VIP membership (with
// its phone-top-up coupons), the daily punch-card challenge (stakes, ad tasks, settlement) and phone top-ups.
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;

import static stubserver.StubServer.*;

class Shop {

    /** A top-up coupon; type "0" for joining as VIP, "1" for a direct referral; status "0" unused, "1" used. */
    static class Coupon {
        String id, userId, type, created, due, status = "0", orderNum = "", mobile = "";
        long recharge, cashback;
    }

    /** A punch-card stake for one day; result "" until settled, then "3" success or "4" failure. */
    static class Entry {
        String id, userId, date, result = "";
        long stake, profit;
    }

    final StubServer s;
    final Map<String, Coupon> coupons = new LinkedHashMap<>();
    final List<Entry> entries = new ArrayList<>();
    final List<String[]> vipBuys = new ArrayList<>();

    Shop(StubServer s) {
        this.s = s;
        s.on("vip/type", r -> list(items(s.config.getAsJsonArray("vipTypes"))));
        s.on("vip/createOrder", r -> {
            JsonObject t = vipType(r.s("typeId"));
            return order(s.wallets.order(r.me(), "3", cents(str(t, "typePrice")), str(t, "typeId")));
        });
        s.on("vip/vipRecord", r -> {
            List<Object> l = new ArrayList<>();
            for (int i = vipBuys.size() - 1; i >= 0 && l.size() < 20; i--) {
                l.add(obj("userName", s.users.byId.get(vipBuys.get(i)[0]).name, "typeName", vipBuys.get(i)[1], "createTime", vipBuys.get(i)[2]));
            }
            return list(l);
        });
        s.on("phone/coupon/info", r -> obj("canUsedCouponNum", coupons(r.me(), "0").size(), "usedCouponNum", coupons(r.me, "1").size(), "userLevel", r.me.level));
        s.on("phone/coupon/list", r -> list(coupons(r.me(), r.s("recordStatus").isEmpty() ? "0" : r.s("recordStatus")), c -> obj("couponId", c.id,
                "recordType", c.type, "rechargeMoney", yuan(c.recharge), "cashbackMoney", yuan(c.cashback), "createTime", c.created, "dueTime", c.due,
                "recordStatus", status(c), "orderNum", c.orderNum)));
        s.on("phone/createOrder", r -> {
            Coupon c = coupons.get(r.s("couponId"));
            if (c == null || !c.userId.equals(r.me().id) || !"0".equals(status(c))) throw fail("该话费券不可用");
            c.mobile = Users.phone(r);
            return order(s.wallets.order(r.me, "4", c.recharge, c.id));
        });
        clock("clock/status", r -> {
            Entry t = entry(r.me(), 0), next = entry(r.me, 1);
            if (t != null && !done(t)) return obj("status", "1", "clockId", t.id, "time", 0);
            long wait = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis();
            if (next != null) return obj("status", "0", "clockId", next.id, "time", wait);
            return obj("status", t != null ? "2" : "-1", "clockId", t != null ? t.id : "", "time", 0);
        });
        clock("clock/progress", r -> {
            Entry e = own(r);
            int show = s.config.get("clockShowNum").getAsInt(), click = s.config.get("clockClickNum").getAsInt();
            return obj("clockId", e.id, "clockDate", e.date, "ctrShowNum", show, "ctrClickNum", click,
                    "showNum", Math.min(show, s.wallets.adCount(e.userId, e.date, false)), "clickNum", Math.min(click, s.wallets.adCount(e.userId, e.date, true)));
        });
        clock("clock/currentInfo", r -> day(day(1)));
        clock("clock/lastInfo", r -> {
            String last = day(-1);
            for (Entry e : entries) if (!e.result.isEmpty() && e.date.compareTo(last) > 0) last = e.date;
            return day(last);
        });
        clock("clock/yourInfo", r -> {
            int n = 0, ok = 0;
            long profit = 0;
            for (Entry e : entries) {
                if (!e.userId.equals(r.me().id)) continue;
                n++;
                ok += "3".equals(e.result) ? 1 : 0;
                profit += e.profit;
            }
            return obj("totalNum", n, "successNum", ok, "totalProfitMoney", yuan(profit));
        });
        clock("clock/record", r -> {
            List<Entry> l = new ArrayList<>();
            for (Entry e : entries) if (e.userId.equals(r.me().id)) l.add(0, e);
            return list(r.page(l), this::view);
        });
        clock("clock/statement", r -> view(own(r)));
        clock("clock/add", r -> {
            int n = num(r.s("buyNum"), 0);
            if (n < 1 || n > 99) throw fail("请选择打卡份数");
            if (entry(r.me(), 1) != null) throw fail("您已参与明日打卡");
            return order(s.wallets.order(r.me, "2", n * cents(s.config.get("clockPrice").getAsString()), ""));
        });
    }

    JsonObject order(String num) {
        return obj("orderNum", num, "orderId", num, "orderAmount", yuan(s.wallets.orders.get(num).amount));
    }

    JsonObject vipType(String id) {
        for (JsonObject t : items(s.config.getAsJsonArray("vipTypes"))) if (str(t, "typeId").equals(id)) return t;
        throw fail("会员类型不存在");
    }

    /** Wallets: an order of goods 2 (punch card), 3 (VIP) or 4 (top-up) is paid. */
    void paid(Wallets.Order o) {
        Users.User u = s.users.byId.get(o.userId);
        if ("2".equals(o.goodsId)) {
            Entry e = new Entry();
            e.id = s.id("clock");
            e.userId = u.id;
            e.date = day(1);
            e.stake = o.amount;
            entries.add(e);
        } else if ("3".equals(o.goodsId)) {
            JsonObject t = vipType(o.ref);
            LocalDate from = s.users.vip(u) ? LocalDate.parse(time(u.vipUntil).substring(0, 10)) : LocalDate.now();
            u.vipUntil = from.plusMonths(t.get("typeMonth").getAsLong()).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            if (num(str(t, "level"), 1) > num(u.level, 1)) u.level = str(t, "level");
            give(u, "0");
            Users.User referrer = s.users.byId.get(u.superior);
            if (referrer != null) {
                // a direct member's paid VIP earns the referrer coupons and a share of its price (team commission)
                give(referrer, "1");
                s.wallets.commission(referrer, "cashback", o.amount * s.config.get("vipCashbackPercent").getAsLong() / 100, "团队分成");
            }
            vipBuys.add(new String[]{u.id, str(t, "typeName"), now()});
            s.users.message(u.id, "会员开通成功", str(t, "typeName") + "已开通，有效期至" + time(u.vipUntil).substring(0, 10), "1", "");
        } else {
            Coupon c = coupons.get(o.ref);
            c.status = "1";
            c.orderNum = o.num;
            s.wallets.add(u, c.cashback, true, "12", "话费充值返现", "", o.num);
            s.users.message(u.id, "话费充值", c.mobile + "充值" + yuan(c.recharge) + "元已提交，返现" + yuan(c.cashback) + "元已到账", "1", "");
        }
    }

    /** The coupons of config.json's catalogue, to u. */
    void give(Users.User u, String type) {
        for (JsonObject t : items(s.config.getAsJsonArray("coupons"))) {
            Coupon c = new Coupon();
            c.id = s.id("cp");
            c.userId = u.id;
            c.type = type;
            c.recharge = cents(str(t, "rechargeMoney"));
            c.cashback = cents(str(t, "cashbackMoney"));
            c.created = today();
            c.due = LocalDate.now().plusDays(t.get("days").getAsLong()).toString();
            coupons.put(c.id, c);
        }
    }

    /** "0" unused, "1" used, "2" expired (CouponActivity's tabs). */
    static String status(Coupon c) {
        return "0".equals(c.status) && c.due.compareTo(today()) < 0 ? "2" : c.status;
    }

    List<Coupon> coupons(Users.User u, String status) {
        List<Coupon> l = new ArrayList<>();
        for (Coupon c : coupons.values()) if (c.userId.equals(u.id) && status.equals(status(c))) l.add(c);
        return l;
    }

    static String day(int plus) {
        return LocalDate.now().plusDays(plus).toString();
    }

    /** Pool of one day: its stakes, players, and (once settled) successes and failures. */
    JsonObject day(String date) {
        long pool = 0;
        int n = 0, ok = 0, bad = 0;
        for (Entry e : entries) {
            if (!e.date.equals(date)) continue;
            pool += e.stake;
            n++;
            ok += "3".equals(e.result) ? 1 : 0;
            bad += "4".equals(e.result) ? 1 : 0;
        }
        return obj("clockDate", date, "totalMoney", yuan(pool), "clockNum", n, "clockSuccessNum", ok, "clockFailNum", bad);
    }

    void clock(String path, StubServer.Handler h) {
        s.on(path, r -> {
            settle();
            return h.run(r);
        });
    }

    Entry entry(Users.User u, int plusDays) {
        for (Entry e : entries) if (e.userId.equals(u.id) && e.date.equals(day(plusDays))) return e;
        return null;
    }

    Entry own(StubServer.Req r) {
        for (Entry e : entries) if (e.id.equals(r.s("clockId")) && e.userId.equals(r.me().id)) return e;
        throw fail("打卡记录不存在");
    }

    /** The day's task: enough ads shown and enough of their coins collected that day. */
    boolean done(Entry e) {
        return s.wallets.adCount(e.userId, e.date, false) >= s.config.get("clockShowNum").getAsInt()
                && s.wallets.adCount(e.userId, e.date, true) >= s.config.get("clockClickNum").getAsInt();
    }

    /** Past days: failed stakes are shared among the successful ones in proportion to their stakes. */
    void settle() {
        for (Entry day : entries) {
            if (!day.result.isEmpty() || day.date.compareTo(today()) >= 0) continue;
            long lost = 0, won = 0;
            List<Entry> same = new ArrayList<>();
            for (Entry e : entries) if (e.date.equals(day.date)) same.add(e);
            for (Entry e : same) {
                e.result = done(e) ? "3" : "4";
                won += done(e) ? e.stake : 0;
                lost += done(e) ? 0 : e.stake;
            }
            for (Entry e : same) {
                if (!"3".equals(e.result)) continue;
                e.profit = lost * e.stake / won;
                s.wallets.add(s.users.byId.get(e.userId), e.stake + e.profit, true, "12", "打卡挑战奖励", "", e.id);
            }
        }
    }

    /** clockStatus: "0" not started, "1" today (task not done), "2" today done (settling), "3"/"4" settled. */
    JsonObject view(Entry e) {
        String st = !e.result.isEmpty() ? e.result : e.date.compareTo(today()) > 0 ? "0" : done(e) ? "2" : "1";
        return obj("clockId", e.id, "clockDate", e.date, "clockStatus", st, "totalClockMoney", yuan(e.stake), "totalProfitMoney", yuan(e.profit));
    }
}

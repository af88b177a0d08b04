// Stand-in for the app's backend (see StubServer): red packets (send, pay through Wallets, map and square lists,
// grab with a random split, transmit packets paying each sharer), reports, and the comment forum of each packet.
package stubserver;

import com.google.gson.JsonObject;

import java.util.*;

import static stubserver.StubServer.*;

class Packets {

    /** category "0" ordinary (type 0-3 = nationwide, city, district, nearby), "-2" transmit (paid per share), "3" banner (an advertiser's, not sent from the app), "1" a task's (dealId = the task). */
    static class Packet {
        String id, orderNum, userId, title, content, type, category, created, status = "0", address, addressRec, bannerTitle, bannerUrl, dealId;
        double lat, lng;
        final List<String> imgs = new ArrayList<>();
        long total, left;
        int num, views, forwards;
        boolean paid;
        final List<Grab> grabs = new ArrayList<>();
        final Set<String> reporters = new HashSet<>();
        final List<Forum> forums = new ArrayList<>();
        /** sharer's user id -> the WeChat users (openids) who opened the packet through that sharer's link */
        final Map<String, Set<String>> linkViews = new HashMap<>();
    }

    /** A grab of an ordinary packet, or the paid share of a transmit packet. */
    static class Grab {
        final String id, userId, packetId, created = now();
        final long money;
        boolean best;

        Grab(String id, String userId, String packetId, long money) {
            this.id = id;
            this.userId = userId;
            this.packetId = packetId;
            this.money = money;
        }
    }

    /** A forum post under a packet; its comments are Forums too (id, text, author, re = the replied comment or "0"). */
    static class Forum {
        final String id, userId, text, re, reUser, created = now();
        final List<Forum> comments = new ArrayList<>();

        Forum(String id, String userId, String text, String re, String reUser) {
            this.id = id;
            this.userId = userId;
            this.text = text;
            this.re = re;
            this.reUser = reUser;
        }
    }

    final StubServer s;
    final Map<String, Packet> byId = new LinkedHashMap<>();

    Packets(StubServer s) {
        this.s = s;
        s.on("packet/add", this::add);
        s.on("packet/listMaps", this::maps);
        s.on("packet/list", this::square);
        s.on("packet/info", r -> {
            Packet p = find(r, true);
            p.views++;
            return view(p, r.me);
        });
        s.on("packet/collect", this::grab);
        s.on("packet/collectList", r -> list(r.page(newest(find(r, true).grabs)), g -> obj("collectId", g.id, "collectMoney", yuan(g.money),
                "isBest", g.best ? "1" : "0", "createTime", g.created, "userId", g.userId, "userName", name(g.userId), "userHeadimg", head(g.userId))));
        s.on("packet/complaint", r -> {
            Packet p = find(r, false);
            r.need("complaintReason", "请选择举报原因");
            if (!p.reporters.add(r.me().id)) throw fail("您已经举报过该红包");
            if (p.reporters.size() >= s.config.get("reportLimit").getAsInt()) p.status = "1";
            r.msg = "举报成功";
            return view(p, r.me);
        });
        s.on("packet/updateForwardingNum", this::share);
        s.on("packetShare/info", r -> view(find(r, true), r.me));
        s.on("packetShare/record", r -> {
            Packet p = find(r, true);
            return list(r.page(newest(p.grabs)), g -> obj("userId", g.userId, "userName", name(g.userId), "userHeadimg", head(g.userId),
                    "collectTotalMoney", yuan(g.money), "createTime", g.created, "browseNum", p.linkViews.getOrDefault(g.userId, Collections.emptySet()).size()));
        });
        s.on("packet/receiveRecord", r -> list(r.page(received(r.me())), g -> {
            JsonObject o = view(byId.get(g.packetId), r.me);
            o.addProperty("createTime", g.created);
            return o;
        }));
        s.on("packet/receiveInfo", r -> {
            long sum = 0;
            for (Grab g : received(r.me())) sum += g.money;
            return obj("money", yuan(sum), "num", received(r.me).size());
        });
        s.on("packet/sendRecord", r -> list(r.page(sent(r.me())), p -> view(p, r.me)));
        s.on("packet/sendInfo", r -> {
            long sum = 0;
            for (Packet p : sent(r.me())) sum += p.total;
            return obj("money", yuan(sum), "num", sent(r.me).size());
        });
        s.on("forum/doForum", r -> {
            Packet p = find(r, false);
            Forum f = new Forum(s.id("f"), r.me().id, r.need("forumNews", "评论内容不能为空"), "0", p.userId);
            p.forums.add(f);
            s.users.commentMessage(p.userId, r.me, f.id, f.text, "0");
            r.msg = "评论成功";
            return forumView(f, f.comments);
        });
        s.on("forum/forumList", r -> list(r.page(newest(find(r, true).forums)), f -> forumView(f, f.comments.subList(0, Math.min(10, f.comments.size())))));
        s.on("forum/forumComm", this::comment);
        s.on("forum/forumCommInfo", r -> {
            Forum f = forum(r.s("forumId"));
            return forumView(f, r.page(f.comments));
        });
    }

    static <T> List<T> newest(List<T> l) {
        List<T> c = new ArrayList<>(l);
        Collections.reverse(c);
        return c;
    }

    /** The packet named by packetId or orderNum (the app sends either, under both names). */
    Packet find(StubServer.Req r, boolean blockedOk) {
        String id = r.s("packetId").isEmpty() ? r.s("orderNum") : r.s("packetId");
        Packet p = byId.get(id);
        for (Packet q : byId.values()) if (q.orderNum.equals(id)) p = q;
        if (p == null || !p.paid && (r.me == null || !r.me.id.equals(p.userId))) throw fail("红包不存在");
        if (!blockedOk && !"0".equals(p.status)) throw fail("此内容被多次举报，无法查看");
        return p;
    }

    static boolean transmit(Packet p) {
        return "-2".equals(p.category);
    }

    JsonObject view(Packet p, Users.User viewer) {
        Grab mine = null;
        int comments = p.forums.size();
        for (Grab g : p.grabs) if (viewer != null && g.userId.equals(viewer.id)) mine = g;
        for (Forum f : p.forums) comments += f.comments.size();
        // packetCollectMoney of a transmit packet: what one share earns (the app shows it as the commission)
        return obj("packetId", p.id, "orderNum", p.orderNum, "userId", p.userId, "userName", name(p.userId), "userHeadimg", head(p.userId), "giveHeadImg", head(p.userId),
                "packetTitle", p.title, "packetContent", p.content, "totalMoney", yuan(p.total), "packetMoney", yuan(p.total), "packetNum", p.num,
                "packetCollectNum", p.grabs.size(), "pacektCollectNum", p.grabs.size(), "packetCollectMoney", transmit(p) ? s.config.get("shareReward").getAsString() : "0",
                "packetType", p.type, "packetCategory", p.category, "packetStatus", p.status, "createTime", p.created, "pageView", p.views,
                "browseNum", p.views, "commentNum", comments, "forwardingNum", p.forwards, "shareNum", p.grabs.size(), "imgList", p.imgs,
                "packetAddress", p.address, "packetLat", p.lat, "packetLng", p.lng, "packetAddressRecommend", p.addressRec,
                "packetBannerTitle", p.bannerTitle, "packetBannerUrl", p.bannerUrl, "isCollect", mine != null, "isBest", mine != null && mine.best,
                "collectMoney", mine == null ? "0" : yuan(mine.money), "dealId", p.dealId, "btnMsg", p.dealId == null ? null : "去做任务");
    }

    /** The packet a task's sponsor put on it (catalog.json task "packet"), reached through the task only (not listed). */
    void taskPacket(JsonObject t) {
        JsonObject j = t.getAsJsonObject("packet");
        Users.User sponsor = new Users.User();
        sponsor.id = String.valueOf(++s.seq);
        sponsor.phone = "";
        sponsor.name = str(j, "sponsor");
        sponsor.token = md5(sponsor.id + s.rnd.nextLong());
        sponsor.created = now();
        s.users.byId.put(sponsor.id, sponsor);
        Packet p = new Packet();
        p.id = str(t, "packetId");
        p.orderNum = "";
        p.userId = sponsor.id;
        p.title = str(j, "title");
        p.content = str(j, "content");
        p.type = "0";
        p.category = "1";
        p.created = now();
        p.imgs.add(str(j, "img"));
        p.total = p.left = cents(str(j, "money"));
        p.num = j.get("num").getAsInt();
        p.paid = true;
        p.dealId = str(t, "taskId");
        byId.put(p.id, p);
    }

    Object add(StubServer.Req r) {
        Packet p = new Packet();
        p.category = r.s("packetCategory");
        p.title = r.need("packetTitle", "标题不能为空");
        p.content = r.s("packetContent");
        p.total = p.left = cents(r.need("totalMoney", "金额不能为空"));
        p.type = transmit(p) ? "3" : r.s("packetType");
        long reward = cents(s.config.get("shareReward").getAsString());
        p.num = transmit(p) ? (int) (p.total / reward) : num(r.s("packetNum"), 0);
        if (!p.category.matches("0|-2|3") || !p.type.matches("[0-3]")) throw fail("请选择红包类型");
        if (p.num < 1) throw fail(transmit(p) ? "转发红包金额不能低于" + yuan(reward) + "元" : "红包个数不能为空");
        if (p.total < p.num) throw fail("单个红包金额不能低于0.01元");
        try {
            p.lat = Double.parseDouble(r.s("packetLat"));
            p.lng = Double.parseDouble(r.s("packetLng"));
        } catch (NumberFormatException e) {
            throw fail("请选择红包位置");
        }
        for (String img : r.s("imgUrl").split(",")) if (!img.trim().isEmpty()) p.imgs.add(s.pub(img.trim()));
        if (p.imgs.isEmpty()) throw fail("图片不能为空");
        p.address = r.s("packetAddress");
        p.addressRec = r.s("packetAddressRecommend");
        p.bannerTitle = r.s("packetBannerTitle");
        p.bannerUrl = r.s("packetBannerUrl");
        p.id = s.id("p");
        p.userId = r.me().id;
        p.created = now();
        p.orderNum = s.wallets.order(r.me, "1", p.total, p.id);
        byId.put(p.id, p);
        return view(p, r.me);
    }

    /** Wallets: the packet's order is paid, so it goes live. */
    void paid(String id) {
        byId.get(id).paid = true;
        byId.get(id).created = now();
    }

    /** Whether a packet of range type 0-3 reaches lat/lng (NaN = anywhere); rangeKm 0 = unlimited. */
    boolean reaches(Packet p, double lat, double lng) {
        double km = s.config.getAsJsonArray("rangeKm").get(num(p.type, 0)).getAsDouble(), rad = Math.PI / 180;
        double a = Math.pow(Math.sin((lat - p.lat) * rad / 2), 2) + Math.cos(lat * rad) * Math.cos(p.lat * rad) * Math.pow(Math.sin((lng - p.lng) * rad / 2), 2);
        return km <= 0 || Double.isNaN(a) || 2 * 6371 * Math.asin(Math.sqrt(a)) <= km;
    }

    static double coord(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    List<Packet> live() {
        List<Packet> l = new ArrayList<>();
        for (Packet p : byId.values()) if (p.paid && "0".equals(p.status) && !"1".equals(p.category)) l.add(0, p);
        return l;
    }

    /** Home map: packets around userLat/userLng this user can still get, by range; nearby ones (type 3, transmit too) in list, at their own place. */
    Object maps(StubServer.Req r) {
        double lat = coord(r.s("userLat")), lng = coord(r.s("userLng"));
        List<Object> nation = new ArrayList<>(), city = new ArrayList<>(), district = new ArrayList<>(), near = new ArrayList<>();
        for (Packet p : live()) {
            boolean mine = false;
            for (Grab g : p.grabs) mine |= r.me != null && g.userId.equals(r.me.id);
            if (mine || p.grabs.size() >= p.num || !reaches(p, lat, lng)) continue;
            ("0".equals(p.type) ? nation : "1".equals(p.type) ? city : "2".equals(p.type) ? district : near).add(view(p, r.me));
        }
        return obj("nation", nation, "city", city, "district", district, "list", near);
    }

    /** packet/list: type 7 = search by keywords, 8 = one user's packets, otherwise the square (category) around lat/lng. */
    Object square(StubServer.Req r) {
        String type = r.s("type"), cat = r.s("packetCategory");
        List<Packet> found = new ArrayList<>();
        for (Packet p : live()) {
            if ("7".equals(type) ? (p.title + p.content).contains(r.s("keywords")) : "8".equals(type) ? p.userId.equals(r.s("packetUserId"))
                    : (cat.isEmpty() || cat.equals(p.category)) && reaches(p, coord(r.s("lat")), coord(r.s("lng")))) found.add(p);
        }
        return list(r.page(found), p -> view(p, r.me));
    }

    /** Grabs an ordinary packet: random cents up to twice the mean of what is left, the last grab takes the rest. */
    Object grab(StubServer.Req r) {
        Packet p = find(r, false);
        int n = p.num - p.grabs.size();
        for (Grab g : p.grabs) if (g.userId.equals(r.me().id)) throw fail("您已经领取过该红包");
        if (transmit(p)) throw fail("转发红包请分享后领取");
        if (n <= 0) throw fail("红包已被领取完");
        long cap = Math.max(1, Math.min(2 * p.left / n, p.left - (n - 1)));
        Grab g = new Grab(s.id("g"), r.me.id, p.id, n == 1 ? p.left : Math.min(cap, 1 + (long) (s.rnd.nextDouble() * cap)));
        p.left -= g.money;
        p.grabs.add(g);
        if (n == 1) Collections.max(p.grabs, Comparator.comparingLong((Grab x) -> x.money)).best = true;
        s.wallets.add(r.me, g.money, true, "1", "领取红包", head(p.userId), p.id);
        r.msg = "领取成功";
        return view(p, r.me);
    }

    /** A share of a packet (forwardingNum); a transmit packet pays each user's first share while money is left. */
    Object share(StubServer.Req r) {
        Packet p = find(r, false);
        p.forwards++;
        boolean done = r.me == null || !transmit(p) || p.left == 0;
        for (Grab g : p.grabs) done = done || g.userId.equals(r.me.id);
        if (!done) {
            Grab g = new Grab(s.id("g"), r.me.id, p.id, Math.min(p.left, cents(s.config.get("shareReward").getAsString())));
            p.left -= g.money;
            p.grabs.add(g);
            s.wallets.add(r.me, g.money, true, "14", "转发红包收益", head(p.userId), p.id);
        }
        return String.valueOf(p.forwards);
    }

    /** The page of a packet's share link (agentId = the sharer) shown to a WeChat friend (code = WeChat's authorisation): a view of the packet, the friend counted once for that sharer. */
    String linkPage(StubServer.Req r) {
        try {
            Packet p = find(r, false);
            String openid = Users.openid(r.need("code", "微信授权失败"));
            p.linkViews.computeIfAbsent(r.need("agentId", "链接无效"), k -> new HashSet<>()).add(openid);
            p.views++;
            return "<html><body><h1>" + p.title + "</h1><p>" + p.content + "</p></body></html>";
        } catch (Fail e) {
            return "<html><body>" + e.getMessage() + "</body></html>";
        }
    }

    List<Grab> received(Users.User u) {
        List<Grab> l = new ArrayList<>();
        for (Packet p : byId.values()) for (Grab g : p.grabs) if (!transmit(p) && g.userId.equals(u.id)) l.add(g);
        l.sort((a, b) -> b.created.compareTo(a.created));
        return l;
    }

    List<Packet> sent(Users.User u) {
        List<Packet> l = new ArrayList<>();
        for (Packet p : byId.values()) if (p.paid && p.userId.equals(u.id)) l.add(0, p);
        return l;
    }

    Forum forum(String id) {
        for (Packet p : byId.values()) for (Forum f : p.forums) if (f.id.equals(id)) return f;
        throw fail("评论不存在");
    }

    String name(String userId) {
        return s.users.byId.get(userId).name;
    }

    String head(String userId) {
        return s.users.byId.get(userId).head;
    }

    JsonObject forumView(Forum f, List<Forum> comments) {
        return obj("forumId", f.id, "createTime", f.created, "userId", f.userId, "userNickname", name(f.userId), "userHeadimg", head(f.userId),
                "forumNews", f.text, "list", list(comments, c -> obj("commentId", c.id, "forumId", f.id, "comment", c.text, "userId", c.userId,
                        "commUserId", c.userId, "commUserNickname", name(c.userId), "userNickname", name(c.userId), "userHeadimg", head(c.userId),
                        "reCommentId", c.re, "rcommUserNickname", name(c.reUser), "createTime", c.created)).get("list"));
    }

    /** A reply under a forum post: to the post (reCommentId "0" or none) or to one of its comments. */
    Object comment(StubServer.Req r) {
        Forum f = forum(r.s("forumId")), to = f;
        String re = r.s("reCommentId").isEmpty() ? "0" : r.s("reCommentId");
        for (Forum c : f.comments) if (c.id.equals(re)) to = c;
        if (to == f && !"0".equals(re)) throw fail("回复的评论不存在");
        Forum c = new Forum(s.id("r"), r.me().id, r.need("comment", "回复内容不能为空"), re, to.userId);
        f.comments.add(c);
        s.users.commentMessage(to.userId, r.me, f.id, c.text, "1");
        r.msg = "回复成功";
        return forumView(f, Collections.singletonList(c)).getAsJsonArray("list").get(0);
    }
}

// Stand-in for the app's backend (see StubServer): catalogues that come from outside partners, read from
// catalog.json / config.json (banners, menus, H5 games, PDD goods, how-to guide, punch-card rules, notices, versions,
// mini program); the PDD orders PDD's feed reports (StubServer.pddOrder plays the feed); the tasks (任务) users submit screenshots for, rewarded into the wallet once approved.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

import static stubserver.StubServer.*;

class Catalog {

    /** A submitted task; status "1" = under review, "2" = approved and rewarded. */
    static class TaskRec {
        String id, taskId, userId, created = now(), status = "1";
        final List<String> imgs = new ArrayList<>();
    }

    final StubServer s;
    final JsonObject c;
    final List<TaskRec> taskRecs = new ArrayList<>();
    /** PDD orders bought through a user's links: the order fields the app reads, plus userId and type. */
    final List<JsonObject> pddOrders = new ArrayList<>();

    Catalog(StubServer s) {
        this.s = s;
        c = s.catalog;
        s.on("home/banner", r -> list(items(c.getAsJsonObject("banners").getAsJsonArray(r.s("type").isEmpty() ? "0" : r.s("type")))));
        s.on("menu/list", r -> find(c, "locationId", r.s("locationId").isEmpty() ? "0" : r.s("locationId")));
        s.on("menu/url", r -> obj("url", str(find(c.get("menus"), "menuUrl", r.s("menuUrl")), "url")));
        s.on("hw/menu", r -> list(items(c.getAsJsonArray("hwMenu"))));
        s.on("hw/url", r -> obj("url", str(find(c.get("hwMenu"), "commodityId", r.s("commodityId")), "url")));
        s.on("home/howToUsed", r -> list(items(c.getAsJsonArray("howTo"))));
        s.on("clock/rule", r -> list(items(c.getAsJsonArray("clockRules"))));
        s.on("sysMessage/notice", r -> c.getAsJsonArray("notices").get(0));
        s.on("sysMessage/noticeList", r -> list(r.page(items(c.getAsJsonArray("notices")))));
        s.on("sysMessage/checkVersion", r -> {
            String latest = s.config.get("latestVersion").getAsString(), mine = r.s("version").replaceAll("\\D", "");
            boolean old = !mine.isEmpty() && (mine.length() < latest.length() || mine.length() == latest.length() && mine.compareTo(latest) < 0);
            return obj("isCheckVersion", old ? "Y" : "N", "version", latest, "describe", s.config.get("downloadUrl").getAsString());
        });
        s.on("sysMessage/getVersion", r -> obj("versionWithin", s.config.get("reviewVersion").getAsString(), "status", "1"));
        s.on("home/time", r -> obj("timeStamp", System.currentTimeMillis()));
        s.on("user/addNewUser", r -> {
            JsonObject m = s.config.getAsJsonObject("miniApp").deepCopy();
            // the share card's thumbnail, served here (the app loads it before handing the card to WeChat)
            if (!s.files.containsKey("miniapp.png")) s.files.put("miniapp.png", png(200, 160));
            m.addProperty("imgUrl", s.base + "/files/miniapp.png");
            m.addProperty("path", str(m, "path") + "?agentId=" + r.me().id);
            return m;
        });
        s.on("pdd/menu", r -> list(items(c.getAsJsonArray("pddMenu"))));
        s.on("pdd/goods/list", this::goods);
        s.on("pdd/goods/details", r -> find(c.get("pddGoods"), "goods_id", r.s("goods_id")));
        s.on("pdd/goods/share", r -> {
            JsonObject g = find(c.get("pddGoods"), "goods_id", r.s("goods_id")).deepCopy();
            g.addProperty("short_url", str(g, "short_url") + "?pid=" + r.me().id);
            return g;
        });
        s.on("pdd/statement/info", r -> {
            long[] a = new long[7];
            int[] n = new int[2];
            String today = today(), yesterday = java.time.LocalDate.now().minusDays(1).toString(), month = today.substring(0, 7),
                    lastMonth = java.time.LocalDate.now().minusMonths(1).toString().substring(0, 7);
            for (JsonObject o : orders(r.me(), "0")) {
                if ("3".equals(str(o, "type"))) continue;
                long m = Long.parseLong(str(o, "promotionAmount"));
                String day = time(Long.parseLong(str(o, "orderPayTime")) * 1000).substring(0, 10);
                a[0] += m;
                if (day.equals(today)) { a[1] += m; n[0]++; }
                if (day.equals(yesterday)) { a[2] += m; n[1]++; }
                if (day.startsWith(month)) a[3] += m;
                if (day.startsWith(lastMonth)) a[4] += m;
                if (day.startsWith(lastMonth) && "1".equals(str(o, "type"))) a[5] += m;
            }
            return obj("totalPromotionAmount", a[0], "todayPromotionAmount", a[1], "todayPayNum", n[0], "yesterdayPromotionAmount", a[2],
                    "yesterdayPayNum", n[1], "thisMonthPromotionAmount", a[3], "lastMonthPromotionAmount", a[4], "lastMonthStatementPromotionAmount", a[5]);
        });
        s.on("pdd/order/list", r -> list(r.page(orders(r.me(), r.s("type").isEmpty() ? "0" : r.s("type")))));
        s.on("pdd/order/details", r -> {
            for (JsonObject o : orders(r.me(), "0")) if (str(o, "orderId").equals(r.s("orderId"))) return o;
            throw fail("订单不存在");
        });
        for (JsonObject t : items(c.getAsJsonArray("tasks"))) if (t.has("packet")) s.packets.taskPacket(t);
        s.on("task/list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : items(c.getAsJsonArray("tasks"))) if (left(t) > 0) l.add(t);
            return list(l, t -> task(t, null));
        });
        s.on("task/record/list", r -> {
            List<TaskRec> l = new ArrayList<>();
            for (TaskRec x : taskRecs) if (x.userId.equals(r.me().id) && x.status.equals(r.s("recordStatus"))) l.add(0, x);
            return list(l, x -> task(task(x.taskId), x));
        });
        s.on("task/details", r -> task(task(r.s("taskId")), null));
        s.on("task/record/details", r -> task(task(rec(r).taskId), rec(r)));
        s.on("task/commit", this::commit);
        s.on("task/info", r -> {
            TaskRec x = rec(r);
            JsonObject t = task(x.taskId);
            return obj("recordId", x.id, "recordStatus", x.status, "orderNum", x.id, "taskTitle", str(t, "taskTitle"), "taskMoney", str(t, "taskMoney"),
                    "taskMsg", "任务奖励已发放到零钱", "createTime", x.created);
        });
    }

    /** The first object with key = value anywhere inside a catalogue part. */
    static JsonObject find(JsonElement e, String key, String value) {
        Deque<JsonElement> todo = new ArrayDeque<>(Collections.singletonList(e));
        while (!todo.isEmpty()) {
            JsonElement x = todo.poll();
            if (x.isJsonObject() && value.equals(str(x.getAsJsonObject(), key))) return x.getAsJsonObject();
            if (x.isJsonObject()) for (Map.Entry<String, JsonElement> en : x.getAsJsonObject().entrySet()) todo.add(en.getValue());
            if (x.isJsonArray()) x.getAsJsonArray().forEach(todo::add);
        }
        throw fail("内容不存在");
    }

    /** PDD goods by category (optId 0 = all), keyword and PDD's sort_type (1/2 commission, 3/4 price, 5/6 sales; up/down). */
    Object goods(StubServer.Req r) {
        String opt = r.s("optId");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : items(c.getAsJsonArray("pddGoods"))) {
            if ((opt.isEmpty() || "0".equals(opt) || opt.equals(str(g, "optId"))) && str(g, "goods_name").contains(r.s("keyword"))) l.add(g);
        }
        int sort = num(r.s("sort_type"), 0);
        String key = sort <= 2 ? "promotion_rate" : sort <= 4 ? "min_group_price" : "sold_quantity";
        Comparator<JsonObject> by = Comparator.comparingLong(g -> Long.parseLong(str(g, key)));
        if (sort >= 1 && sort <= 6) l.sort(sort % 2 == 1 ? by : by.reversed());
        return list(r.page(l));
    }

    /** u's PDD orders of a type ("0" all, "1" settled, "2" paid, "3" invalid), newest first; amounts in fen as PDD sends them. */
    List<JsonObject> orders(Users.User u, String type) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : pddOrders) if (str(o, "userId").equals(u.id) && ("0".equals(type) || type.equals(str(o, "type")))) l.add(0, o);
        return l;
    }

    /** What PDD's feed reports when someone buys goodsId through u's promotion link; once settled ("1"), its commission (PDD's fen = cents). */
    void pddOrder(Users.User u, String goodsId, String type) {
        JsonObject g = find(c.get("pddGoods"), "goods_id", goodsId);
        long paid = Long.parseLong(str(g, "min_group_price")) - Long.parseLong(str(g, "coupon_discount")), at = System.currentTimeMillis() / 1000;
        long earned = paid * Long.parseLong(str(g, "promotion_rate")) / 1000;
        String id = s.id("pdd");
        pddOrders.add(obj("userId", u.id, "type", type, "orderId", id, "orderSn", "2024" + id, "goodsId", goodsId, "goodsName", str(g, "goods_name"),
                "goodsThumbnailUrl", str(g, "goods_thumbnail_url"), "goodsQuantity", 1, "goodsPrice", str(g, "min_group_price"), "orderAmount", paid,
                "promotionAmount", earned, "orderCreateTime", at, "orderPayTime", at,
                "orderGroupSuccessTime", at, "orderVerifyTime", "1".equals(type) ? at : 0, "orderStatusDesc", new String[]{"", "已结算", "已付款", "已失效"}[num(type, 2)]));
        // a settled order's commission is the user's to claim from the home map
        if ("1".equals(type)) s.wallets.commission(u, "pdd", earned, "拼多多分成");
    }

    JsonObject task(String id) {
        return find(c.get("tasks"), "taskId", id);
    }

    int left(JsonObject t) {
        int n = t.get("taskNum").getAsInt();
        for (TaskRec x : taskRecs) n -= x.taskId.equals(str(t, "taskId")) ? 1 : 0;
        return n;
    }

    JsonObject task(JsonObject t, TaskRec x) {
        JsonObject o = t.deepCopy();
        o.remove("packet");
        o.addProperty("taskNum", String.valueOf(left(t)));
        o.addProperty("recordId", x == null ? "" : x.id);
        o.addProperty("recordStatus", x == null ? "0" : x.status);
        o.add("recordImgList", arr(x == null ? new ArrayList<>() : x.imgs));
        return o;
    }

    TaskRec rec(StubServer.Req r) {
        for (TaskRec x : taskRecs) if (x.id.equals(r.s("recordId")) && x.userId.equals(r.me().id)) return x;
        throw fail("任务记录不存在");
    }

    /** A task done with one screenshot per example step ("isExample" Y): checked, then under review until the operator approves it. */
    Object commit(StubServer.Req r) {
        JsonObject t = task(r.s("taskId"));
        TaskRec x = new TaskRec();
        for (TaskRec y : taskRecs) if (y.userId.equals(r.me().id) && y.taskId.equals(str(t, "taskId"))) throw fail("您已提交过该任务");
        if (left(t) <= 0) throw fail("任务名额已满");
        for (String img : r.s("recordImg").split(",")) if (!img.trim().isEmpty()) x.imgs.add(s.pub(img.trim()));
        int need = 0;
        for (JsonObject step : items(t.getAsJsonArray("stepDetailsList"))) need += "Y".equals(str(step, "isExample")) ? 1 : 0;
        if (x.imgs.size() < need) throw fail("请上传全部任务截图");
        x.id = s.id("t");
        x.taskId = str(t, "taskId");
        x.userId = r.me.id;
        taskRecs.add(x);
        r.msg = "提交成功";
        return task(t, x);
    }

    /** The operator approves u's submissions under review: each is rewarded into the wallet and announced. */
    void approve(Users.User u) {
        for (TaskRec x : taskRecs) {
            if (!x.userId.equals(u.id) || !"1".equals(x.status)) continue;
            JsonObject t = task(x.taskId);
            x.status = "2";
            s.wallets.add(u, cents(str(t, "taskMoney")), true, "2", "任务奖励", str(t, "taskImg"), x.id);
            s.users.message(u.id, "任务奖励", str(t, "taskTitle") + "已完成，奖励" + str(t, "taskMoney") + "元已到账", "6", x.id);
        }
    }

    /** A plain w x h PNG. */
    static byte[] png(int w, int h) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}

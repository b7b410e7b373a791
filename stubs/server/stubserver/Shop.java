// Backend stand-in, not the real server: the app shop (adverts, groups, labels, ranking, search,
// details, orders with the RSA-encrypted amount, shop codes) and the apps on the family's robots.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import static stubserver.BackendStub.*;

class Shop {

    static void register(Map<String, Handler> r) {
        r.put("shop_app_advert", q -> {
            auth(q);
            return list(toArray(rows("adverts").map(a -> obj("id", s(a, "id"), "advertname", s(a, "advertname"), "appid", s(a, "appid"),
                    "advert_img", "http://img.example:8090/advert/" + s(a, "id") + ".png"))), "暂无活动");
        });
        r.put("shop_listapp_group", q -> {
            JsonObject u = auth(q);
            return list(toArray(rows("groups").map(g -> {
                JsonArray apps = new JsonArray();
                g.getAsJsonArray("apps").forEach(id -> apps.add(app(find("apps", "appid", id.getAsString()), u)));
                return obj("id", s(g, "id"), "groupname", s(g, "groupname"), "groupapp", apps);
            })), "暂无应用");
        });
        r.put("shop_app_label", q -> {
            auth(q);
            return list(toArray(rows("labels").map(JsonObject::deepCopy)), "暂无分类");
        });
        r.put("shop_app_download", q -> apps(q, rows("apps").sorted(Comparator.comparingInt((JsonObject a) -> -a.get("down_num").getAsInt()))));
        r.put("shop_listapp_label", q -> apps(q, rows("apps").filter(a -> s(a, "labelid").equals(q.p("labelid")))));
        r.put("shop_app_search", q -> apps(q, rows("apps").filter(a -> !q.p("content").isEmpty()
                && (s(a, "appname").contains(q.p("content")) || s(a, "app_abstract").contains(q.p("content"))))));
        r.put("shop_app_info", q -> {
            JsonObject u = auth(q), a = find("apps", "appid", q.p("appid"));
            return a == null ? reply(0, "该应用不存在", null) : ok("获取成功", detail(a, u));
        });
        r.put("shop_app_makeorder", q -> {
            JsonObject u = auth(q), a = find("apps", "appid", q.p("appid"));
            if (a == null || !isfree(a, u).equals("1")) return reply(0, a == null ? "该应用不存在" : "该应用无需购买", null);
            if (s(a, "part").equals("2") && ownAddress(u, q.p("addressid")) == null) return reply(0, "请选择收货地址", null);
            JsonObject o = newOrder("shop", u, s(a, "app_price"), "appid", s(a, "appid"), "addressid", q.p("addressid"), "remark", q.p("remark"));
            return ok("下单成功", obj("result", "1", "ordernum", s(o, "ordernum"), "order_allmoney", rsa(s(o, "amount"))));
        });
        r.put("shop_app_payverify", BackendStub::payverify);
        r.put("shop_app_payverify2", BackendStub::payverify);
        r.put("shop_pay_synchron_callback", BackendStub::sync);
        r.put("shop_app_orderverify", q -> {
            authAny(q);
            JsonObject o = order(q.p("ordernum"));
            return o != null && paid(o) ? result("1", "订单已支付") : reply(0, "订单未支付", null);
        });
        // a shop code (scanned) names one app; its order is paid for like any other
        r.put("shop_code_show", q -> {
            JsonObject u = auth(q), c = find("shopcodes", "codenum", q.p("codenum"));
            if (c == null) return reply(0, "无效的应用码", null);
            if (used(c)) return reply(0, "该应用码已使用", null);
            return ok("获取成功", detail(find("apps", "appid", s(c, "appid")), u));
        });
        r.put("shop_code_makeorder", q -> {
            JsonObject u = auth(q), c = find("shopcodes", "codenum", q.p("codenum"));
            if (c == null || used(c)) return reply(0, c == null ? "无效的应用码" : "该应用码已使用", null);
            JsonObject a = find("apps", "appid", s(c, "appid"));
            JsonObject o = newOrder("code", u, s(a, "app_price"), "appid", s(a, "appid"), "codenum", s(c, "codenum"), "remark", q.p("remark"));
            return ok("下单成功", obj("result", "1", "ordernum", s(o, "ordernum")));
        });

        // apps on the family's robots: install "1" bought but not installed, "2" installed, "3" older version
        r.put("parent_installedapp", q -> {
            JsonObject u = auth(q);
            return list(toArray(Devices.robots(u).map(d -> {
                JsonObject installed = d.getAsJsonObject("apps");
                JsonArray apps = new JsonArray();
                rows("apps").forEach(a -> {
                    String id = s(a, "appid"), v = s(installed, id);
                    String install = v.isEmpty() ? (bought(a, u) ? "1" : "") : v.equals(s(a, "app_version")) ? "2" : "3";
                    if (install.isEmpty()) return;
                    JsonObject o = app(a, u);
                    o.addProperty("install", install);
                    apps.add(o);
                });
                JsonObject c = find("children", "childid", s(d, "childid"));
                return obj("deviceid", s(d, "deviceid"), "childname", c == null ? s(d, "deviceid") : s(c, "username"), "groupapp", apps);
            })), "暂无绑定的机器人");
        });
        // msgtype 1 install, 3 update, 4 remove: the robot does it (printed as PUSH ...)
        r.put("parent_pushappmsg", q -> {
            JsonObject u = auth(q), d = find("robots", "deviceid", q.p("deviceid")), a = find("apps", "appid", q.p("appid"));
            if (!sameFamily(u, d)) return reply(0, "设备不存在或未绑定", null);
            if (a == null) return reply(0, "该应用不存在", null);
            JsonObject installed = d.getAsJsonObject("apps");
            switch (q.p("msgtype")) {
                case "1":
                case "3":
                    if (isfree(a, u).equals("1")) return reply(0, "请先购买该应用", null);
                    installed.addProperty(s(a, "appid"), s(a, "app_version"));
                    break;
                case "4":
                    installed.remove(s(a, "appid"));
                    break;
                default:
                    return reply(0, "指令类型错误", null);
            }
            System.out.println("PUSH " + s(d, "deviceid") + " " + q.p("msgtype") + " " + s(a, "appid"));
            return reply(1, "指令发送成功", null);
        });
    }

    static JsonObject apps(Req q, Stream<JsonObject> apps) {
        JsonObject u = auth(q);
        return list(page(q, toArray(apps.map(a -> app(a, u))), 8), "暂无更多数据");
    }

    /** isfree: "1" to buy, "2" free, "3" bought by the family. */
    static String isfree(JsonObject a, JsonObject u) {
        return s(a, "app_price").equals("0") ? "2" : bought(a, u) ? "3" : "1";
    }

    static boolean bought(JsonObject a, JsonObject u) {
        return rows("orders").anyMatch(o -> s(o, "appid").equals(s(a, "appid")) && paid(o) && sameFamily(u, find("users", "userid", s(o, "userid"))));
    }

    static boolean used(JsonObject code) {
        return rows("orders").anyMatch(o -> s(o, "codenum").equals(s(code, "codenum")) && paid(o));
    }

    static JsonObject ownAddress(JsonObject u, String addressid) {
        JsonObject a = find("addresses", "addressid", addressid);
        return a != null && s(a, "userid").equals(s(u, "userid")) ? a : null;
    }

    static JsonObject app(JsonObject a, JsonObject u) {
        String id = s(a, "appid"), icon = "http://img.example:8090/app/" + id + ".png";
        return obj("appid", id, "id", id, "appname", s(a, "appname"), "labelname", s(find("labels", "id", s(a, "labelid")), "labelname"),
                "down_num", s(a, "down_num"), "app_price", s(a, "app_price"), "app_version", s(a, "app_version"),
                "app_icon", icon, "app_icon_thumb", icon, "isfree", isfree(a, u));
    }

    static JsonObject detail(JsonObject a, JsonObject u) {
        JsonObject o = app(a, u);
        String id = s(a, "appid");
        JsonArray images = a.has("img_path") ? a.getAsJsonArray("img_path").deepCopy() : new JsonArray();
        if (images.size() == 0) for (int i = 1; i <= 2; i++) images.add(obj("img_path", "http://img.example:8090/app/" + id + "_" + i + ".png", "img_type", "1"));
        o.add("img_path", images);
        for (String k : new String[]{"app_abstract", "app_describe"}) o.addProperty(k, s(a, k));
        o.addProperty("company_name", "酷宝科技");
        o.addProperty("dateline", "2024-03-01");
        o.addProperty("file_length", "12.5M");
        o.addProperty("part", s(a, "part").isEmpty() ? "1" : s(a, "part"));
        o.addProperty("goodstype", s(a, "goodstype").isEmpty() ? "1" : s(a, "goodstype"));
        return o;
    }
}

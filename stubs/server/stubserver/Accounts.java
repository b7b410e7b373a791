// Backend stand-in, not the real server: accounts, SMS codes, family, children, bind requests,
// addresses and regions, the update check.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static stubserver.BackendStub.*;

class Accounts {

    static void register(Map<String, Handler> r) {
        r.put("login_parent", q -> {
            JsonObject u = find("users", "loginname", q.p("loginname"));
            if (u == null) return reply(2, "该账号不存在", null);
            if (!s(u, "loginpwd").equals(q.p("loginpwd"))) return reply(3, "密码错误", null);
            String uid = s(u, "userid"), dev = q.p("deviceid");
            boolean elsewhere = sessions.values().stream().anyMatch(x -> x[0].equals(uid) && !x[1].equals(dev));
            if (elsewhere && !q.p("login").equals("1")) return reply(1003, "该账号已在其他设备登录", null);
            sessions.entrySet().removeIf(e -> {
                if (!e.getValue()[0].equals(uid)) return false;
                if (!e.getValue()[1].equals(dev)) kicked.add(e.getKey());
                return true;
            });
            return ok("登录成功", obj("userid", uid, "nickname", s(u, "nickname"), "sessionid", sessionFor(uid, dev),
                    "schoolid", s(u, "schoolid"), "isopen", isopen(u), "borrowbooknum", Library.bookLimit(u),
                    "headpic", s(u, "headpic"), "huanxinpwd", s(u, "huanxinpwd")));
        });
        r.put("loginout_parent", q -> {
            String[] s = sessions.get(q.p("sessionid"));
            if (s != null && s[0].equals(q.p("userid"))) sessions.remove(q.p("sessionid"));
            return reply(1, "已退出登录", null);
        });
        r.put("message_code", q -> {
            String phone = q.p("phone");
            boolean known = find("users", "loginname", phone) != null;
            if (!phone.matches("1\\d{10}")) return result(0, "手机号格式不对");
            if (q.p("pdr").equals("1") && !known) return result(0, "该手机号未注册");
            if (!q.p("pdr").equals("1") && known) return result(0, "该手机号已注册");
            String code = digits(6);
            sms.put(phone, code);
            // The code is only printed to the server's standard output and kept in the sms map; no
            // text message goes to the phone, though the reply still says it was sent.
            System.out.println("SMS " + phone + " " + code);
            return result(1, "验证码已发送");
        });
        r.put("message_compare", q -> {
            String code = sms.get(q.p("phone"));
            if (code == null) return result(2, "请先获取验证码");
            return code.equals(q.p("message_code")) ? result(1, "验证成功") : result(0, "验证码错误");
        });
        r.put("register_parent", q -> {
            String phone = q.p("loginname");
            if (find("users", "loginname", phone) != null) return reply(0, "该手机号已注册", null);
            if (!q.p("message_code").equals(sms.get(phone))) return reply(0, "验证码错误", null);
            if (q.p("loginpwd").isEmpty() || q.p("nickname").isEmpty()) return reply(0, "注册信息不完整", null);
            sms.remove(phone);
            String uid = nextId();
            arr("users").add(obj("userid", uid, "loginname", phone, "loginpwd", q.p("loginpwd"), "nickname", q.p("nickname"),
                    "username", "", "relateid", q.i("relateid", 1), "birthday", q.p("birthday"), "address", "", "headpic", "",
                    "familyid", "F" + uid, "ismain", 1, "isopen", "0", "huanxinpwd", "hx" + digits(8)));
            return reply(1, "注册成功，请登录", null);
        });
        r.put("passwordreset", q -> {
            String phone = q.p("phone");
            JsonObject u = find("users", "loginname", phone);
            if (u == null) return result(2, "该手机号未注册");
            if (!q.p("message_code").equals(sms.get(phone))) return result(0, "验证码错误");
            if (q.p("newpwd_one").isEmpty() || !q.p("newpwd_one").equals(q.p("newpwd_two"))) return result(2, "两次输入的密码不一致");
            sms.remove(phone);
            u.addProperty("loginpwd", q.p("newpwd_one"));
            sessions.values().removeIf(x -> x[0].equals(s(u, "userid")));
            return result(1, "密码重置成功");
        });
        r.put("parent_listrelate", q -> {
            JsonArray a = new JsonArray();
            for (int i = 0; i < arr("relations").size(); i++) a.add(obj("relateid", i + 1, "relatename", arr("relations").get(i).getAsString()));
            return reply(1, "获取成功", a);
        });
        r.put("parent_info", q -> {
            JsonObject u = auth(q);
            return ok("获取成功", obj("schoolid", s(u, "schoolid"), "isopen", isopen(u), "borrowbooknum", Library.bookLimit(u)));
        });
        r.put("xjkb_app_upgraded", q -> {
            JsonObject v = db.getAsJsonObject("version");
            boolean newer = v.get("versioncode").getAsInt() > q.i("versioncode", 0);
            return ok(newer ? "发现新版本" : "已经是最新版本", obj("result", newer ? 1 : 0, "url", s(v, "url"), "versioncode", s(v, "versioncode")));
        });

        // family
        r.put("parent_familyparent", q -> {
            JsonObject u = auth(q);
            return list(toArray(family(u).map(p -> obj("userid", s(p, "userid"), "ismain", p.get("ismain").getAsInt(),
                    "headpic", s(p, "headpic"), "nickname", s(p, "nickname"), "username", s(p, "username"), "relateid", p.get("relateid").getAsInt(),
                    "relatename", relation(p), "birthday", s(p, "birthday"), "address", s(p, "address")))), "暂无家庭成员");
        });
        r.put("parent_updateinfo", q -> {
            JsonObject p = member(q);
            for (String k : new String[]{"nickname", "username", "birthday", "address"}) if (q.p.containsKey(k)) p.addProperty(k, q.p(k));
            if (q.i("relateid", 0) > 0) p.addProperty("relateid", q.i("relateid", 0));
            return reply(1, "修改成功", null);
        });
        r.put("parent_uploadheadpic", q -> {
            JsonObject p = member(q);
            p.addProperty("headpic", upload(q));
            return ok("上传成功", obj("result", 1, "headpic", s(p, "headpic")));
        });

        // children
        r.put("parent_familychild2", q -> {
            JsonObject u = auth(q);
            return list(toArray(rows("children").filter(c -> sameFamily(u, c)).map(c -> {
                JsonObject o = child(c);
                o.add("device", toArray(rows("robots").filter(d -> s(d, "childid").equals(s(c, "childid"))).map(d -> obj("devicename", s(d, "deviceid")))));
                return o;
            })), "暂无孩子信息");
        });
        r.put("parent_own_child", q -> {
            JsonObject u = auth(q);
            return list(toArray(rows("children").filter(c -> s(c, "parentid").equals(s(u, "userid")) && sameFamily(u, c)).map(Accounts::child)), "暂无孩子信息");
        });
        r.put("parent_addchild", q -> {
            JsonObject u = auth(q);
            if (q.p("username").isEmpty() || q.p("sex").isEmpty() || q.p("birthday").isEmpty()) return reply(0, "孩子信息不完整", null);
            String cid = nextId();
            arr("children").add(obj("childid", cid, "familyid", s(u, "familyid"), "parentid", s(u, "userid"), "username", q.p("username"),
                    "sex", q.p("sex"), "birthday", q.p("birthday"), "headpic", ""));
            JsonObject robot = find("robots", "machineid", q.p("machineid"));
            if (!q.p("machineid").isEmpty() && sameFamily(u, robot)) robot.addProperty("childid", cid);
            return ok("添加成功", obj("childid", cid));
        });
        r.put("parent_updatechildinfo", q -> {
            JsonObject c = familyChild(auth(q), q);
            for (String k : new String[]{"username", "sex", "birthday"}) if (!q.p(k).isEmpty()) c.addProperty(k, q.p(k));
            return reply(1, "修改成功", null);
        });
        r.put("parent_child_uploadheadpic", q -> {
            JsonObject c = familyChild(authAny(q), q);
            c.addProperty("headpic", upload(q));
            return ok("上传成功", obj("result", 1, "headpic", s(c, "headpic")));
        });

        // requests to bind one's robot, sent by other parents (parent_send_bindrequest); ignored ones (4) leave the history
        r.put("parent_bind_history", q -> {
            JsonObject u = auth(q);
            return list(page(q, newestFirst(rows("bindrequests").filter(b -> owns(u, s(b, "deviceid")) && !s(b, "request_result").equals("4")).map(b -> {
                JsonObject from = find("users", "userid", s(b, "userid"));
                return obj("id", s(b, "id"), "deviceid", s(b, "deviceid"), "request_phone", s(from, "loginname"),
                        "request_username", s(from, "nickname"), "dateline", s(b, "dateline"), "request_result", s(b, "request_result"));
            })), 10), "暂无消息");
        });
        r.put("parent_opt_bindrequest", q -> {
            JsonObject u = authAny(q), b = find("bindrequests", "id", q.p("requestid"));
            String opt = q.p("opt");
            if (b == null || !owns(u, s(b, "deviceid"))) return result(0, "请求不存在");
            if (!s(b, "request_result").equals("1")) return result(0, "该请求已处理");
            if (!opt.equals("3") && !opt.equals("4")) return result(0, "操作无效");
            b.addProperty("request_result", opt);
            if (opt.equals("3")) {
                JsonObject from = find("users", "userid", s(b, "userid"));
                from.addProperty("familyid", s(u, "familyid"));
                from.addProperty("ismain", 0);
            }
            return result(1, opt.equals("3") ? "已同意" : "已忽略");
        });

        // addresses (ismain "2" is the default one) and regions
        r.put("parent_addressmanage", q -> {
            JsonObject u = auth(q);
            return reply(1, "获取成功", toArray(rows("addresses").filter(a -> s(a, "userid").equals(s(u, "userid"))).map(Accounts::address)));
        });
        r.put("parent_addressadd", q -> {
            JsonObject u = auth(q), a = obj("addressid", nextId(), "userid", s(u, "userid"),
                    "ismain", rows("addresses").anyMatch(x -> s(x, "userid").equals(s(u, "userid"))) ? "1" : "2");
            fill(a, q);
            arr("addresses").add(a);
            return ok("保存成功", address(a));
        });
        r.put("parent_addressupdate", q -> ok("保存成功", address(fill(ownAddress(q), q))));
        r.put("parent_addressdelte", q -> {
            JsonObject a = ownAddress(q);
            arr("addresses").remove(a);
            JsonObject next = find("addresses", "userid", s(a, "userid"));
            if (s(a, "ismain").equals("2") && next != null) next.addProperty("ismain", "2");
            return reply(1, "删除成功", null);
        });
        r.put("parent_addressmain", q -> {
            JsonObject a = ownAddress(q);
            rows("addresses").filter(x -> s(x, "userid").equals(s(a, "userid"))).forEach(x -> x.addProperty("ismain", "1"));
            a.addProperty("ismain", "2");
            return reply(1, "设置成功", null);
        });
        r.put("parent_addrprovince", q -> regions(q, "provinces", null));
        r.put("parent_addrcity", q -> regions(q, "cities", "provinceid"));
        r.put("parent_addrarea", q -> regions(q, "areas", "cityid"));
    }

    static String isopen(JsonObject u) {
        return s(u, "isopen").isEmpty() ? "0" : s(u, "isopen");
    }

    static String relation(JsonObject u) {
        int i = u.get("relateid").getAsInt() - 1;
        return i >= 0 && i < arr("relations").size() ? arr("relations").get(i).getAsString() : "";
    }

    /** The family member named by userid (the session's user or another member). */
    static JsonObject member(Req q) {
        JsonObject u = authAny(q), p = find("users", "userid", q.p("userid"));
        if (!sameFamily(u, p)) throw fail(0, "不是您的家庭成员");
        return p;
    }

    static JsonObject familyChild(JsonObject u, Req q) {
        JsonObject c = find("children", "childid", q.p("childid"));
        if (!sameFamily(u, c)) throw fail(0, "没有找到该孩子");
        return c;
    }

    static JsonObject child(JsonObject c) {
        return obj("childid", s(c, "childid"), "parentid", s(c, "parentid"), "username", s(c, "username"), "sex", s(c, "sex"),
                "birthday", s(c, "birthday"), "headpic", s(c, "headpic"));
    }

    static String upload(Req q) {
        byte[] image = q.files.get("image");
        if (image == null || image.length == 0) throw fail(0, "请选择图片");
        return saveFile(image);
    }

    static boolean owns(JsonObject u, String deviceid) {
        JsonObject robot = find("robots", "deviceid", deviceid);
        return robot != null && s(robot, "ownuserid").equals(s(u, "userid"));
    }

    static JsonObject ownAddress(Req q) {
        JsonObject u = auth(q), a = find("addresses", "addressid", q.p("addressid"));
        if (a == null || !s(a, "userid").equals(s(u, "userid"))) throw fail(0, "地址不存在");
        return a;
    }

    static JsonObject fill(JsonObject a, Req q) {
        if (q.p("contactname").isEmpty() || q.p("contactphone").isEmpty() || q.p("address").isEmpty() || find("provinces", "id", q.p("provinceid")) == null)
            throw fail(0, "请填写完整的地址信息");
        for (String[] k : new String[][]{{"contact_name", "contactname"}, {"contact_phone", "contactphone"}, {"address", "address"},
                {"provinceid", "provinceid"}, {"cityid", "cityid"}, {"areaid", "areaid"}}) a.addProperty(k[0], q.p(k[1]));
        return a;
    }

    static JsonObject address(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.addProperty("provincename", s(find("provinces", "id", s(a, "provinceid")), "name"));
        o.addProperty("cityname", s(find("cities", "id", s(a, "cityid")), "name"));
        o.addProperty("areaname", s(find("areas", "id", s(a, "areaid")), "name"));
        return o;
    }

    static JsonObject regions(Req q, String table, String parent) {
        auth(q);
        return reply(1, "获取成功", toArray(rows(table).filter(x -> parent == null || s(x, parent).equals(q.p(parent)))
                .map(x -> obj("id", s(x, "id"), "code", s(x, "code"), "name", s(x, "name")))));
    }
}

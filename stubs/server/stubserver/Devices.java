// Backend stand-in, not the real server: robots, their binding to a family, bind requests, the
// robots' children, the robot fee order.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.stream.Stream;

import static stubserver.BackendStub.*;

class Devices {

    static void register(Map<String, Handler> r) {
        r.put("parent_listmachine", q -> {
            JsonObject u = auth(q);
            return list(toArray(robots(u).map(d -> {
                JsonObject c = find("children", "childid", s(d, "childid"));
                return obj("deviceid", s(d, "deviceid"), "machineid", s(d, "machineid"), "bluetooth", s(d, "bluetooth"),
                        "ownuserid", s(d, "ownuserid"), "childid", s(d, "childid"), "username", s(c, "username"), "headpic", s(c, "headpic"));
            })), "暂无绑定的机器人");
        });
        // data[0].result: 1 bind, 2 free robot but the family has robots (new or existing family),
        // 3 owned by another family: ask its main parent, 4/5 the same for a parent with a family,
        // 6 no such robot, 7 already in one's family
        r.put("parent_bind_tips", q -> {
            JsonObject u = auth(q), d = find("robots", "deviceid", q.p("deviceid"));
            if (d == null) return result(6, "未找到该机器，请检查机身码");
            if (sameFamily(u, d)) return result(7, "该机器已绑定在您的家庭中");
            boolean hasRobots = robots(u).findAny().isPresent();
            if (s(d, "familyid").isEmpty()) return result(hasRobots ? 2 : 1, hasRobots ? "新建家庭或者把机器加入现有家庭" : "可以绑定");
            if (!hasRobots && family(u).count() == 1) return result(3, "该机器已有主家长");
            return result(s(u, "ismain").equals("1") ? 4 : 5, "该机器属于其他家庭");
        });
        // tips "1" puts the robot in a new family of its own, "2" or none in the parent's family
        r.put("parent_bind_machine", q -> {
            JsonObject u = auth(q), d = find("robots", "deviceid", q.p("deviceid"));
            if (d == null) return result(0, "未找到该机器");
            if (!s(d, "familyid").isEmpty()) return result(0, "该机器已被绑定");
            if (q.p("tips").equals("1") && robots(u).findAny().isPresent()) {
                u.addProperty("familyid", "F" + nextId());
                u.addProperty("ismain", 1);
            }
            d.addProperty("familyid", s(u, "familyid"));
            d.addProperty("ownuserid", s(u, "userid"));
            return result(1, "绑定成功");
        });
        r.put("parent_send_bindrequest", q -> {
            JsonObject u = auth(q), d = find("robots", "deviceid", q.p("deviceid"));
            String uid = s(u, "userid");
            if (d == null || s(d, "familyid").isEmpty() || sameFamily(u, d)) return result(0, "该机器无需申请");
            if (rows("bindrequests").anyMatch(b -> s(b, "deviceid").equals(s(d, "deviceid")) && s(b, "userid").equals(uid) && s(b, "request_result").equals("1")))
                return result(2, "已发送过申请，请等待主家长同意");
            arr("bindrequests").add(obj("id", nextId(), "deviceid", s(d, "deviceid"), "userid", uid, "dateline", now(), "request_result", "1"));
            return result(1, "申请已发送，请等待主家长同意");
        });
        r.put("parent_bindchildmachine", q -> {
            JsonObject u = auth(q), d = find("robots", "deviceid", q.p("deviceid")), c = find("children", "childid", q.p("childid"));
            if (!sameFamily(u, d) || !sameFamily(u, c)) return reply(0, "机器或孩子不存在", null);
            d.addProperty("childid", s(c, "childid"));
            return reply(1, "绑定成功", null);
        });
        r.put("parent_childheadpic", q -> {
            JsonObject u = auth(q), d = find("robots", "machineid", q.p("machineid"));
            JsonObject c = sameFamily(u, d) ? find("children", "childid", s(d, "childid")) : null;
            return c == null ? reply(6, "暂无孩子信息", null) : ok("获取成功", obj("headpic", s(c, "headpic"), "username", s(c, "username")));
        });
        // sent with userid only (no session)
        r.put("parent_machine_makeorder", q -> {
            JsonObject u = find("users", "userid", q.p("userid")), d = find("robots", "deviceid", q.p("deviceid"));
            if (u == null || d == null) return reply(0, "机器不存在", null);
            String fee = s(d, "fee").isEmpty() ? "0" : s(d, "fee");
            JsonObject o = newOrder("machine", u, fee, "deviceid", s(d, "deviceid"));
            return ok("下单成功", obj("result", 1, "ordernum", s(o, "ordernum"), "all_money", fee));
        });
        r.put("parent_machine_payverify", BackendStub::payverify);
    }

    static Stream<JsonObject> robots(JsonObject u) {
        return rows("robots").filter(d -> sameFamily(u, d));
    }
}

// Backend stand-in, not the real server: the school library (schools, classes, the parent's school
// data, the deposit order, books, borrow records with their codes, the school's loan robot).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import static stubserver.BackendStub.*;

class Library {

    static void register(Map<String, Handler> r) {
        // matches a child of the family on a class list when the parent has no school yet
        r.put("library_parent_databind_automatic", q -> {
            JsonObject u = auth(q);
            rows("classes").filter(c -> s(u, "schoolid").isEmpty()).forEach(c -> rows("children")
                    .filter(k -> sameFamily(u, k) && c.getAsJsonArray("children").contains(k.get("username"))).findFirst()
                    .ifPresent(k -> bind(u, c, s(k, "username"))));
            if (s(u, "schoolid").isEmpty()) return reply(6, "未匹配到孩子的资料，请手动填写", null);
            JsonObject school = school(u), c = find("classes", "classid", s(u, "classid"));
            return ok("匹配成功", obj("schoolid", s(u, "schoolid"), "schoolname", s(school, "schoolname"), "classname", s(c, "classname"),
                    "childname", s(u, "childname"), "result", Accounts.isopen(u).equals("1") ? 1 : 0, "borrowdeposit", s(school, "borrowdeposit")));
        });
        r.put("library_listschool", q -> {
            auth(q);
            return list(toArray(rows("schools").filter(x -> Stream.of("provincecode", "citycode", "areacode").allMatch(k -> q.p(k).isEmpty() || q.p(k).equals(s(x, k))))
                    .map(x -> obj("schoolid", s(x, "schoolid"), "schoolname", s(x, "schoolname")))), "该地区暂无幼儿园");
        });
        r.put("library_listschoolclass", q -> {
            auth(q);
            return list(toArray(rows("classes").filter(c -> s(c, "schoolid").equals(q.p("schoolid")))
                    .map(c -> obj("classid", s(c, "classid"), "classname", s(c, "classname")))), "该幼儿园暂无班级");
        });
        r.put("library_parent_databind", q -> {
            JsonObject u = auth(q), c = find("classes", "classid", q.p("classid"));
            if (c == null || !s(c, "schoolid").equals(q.p("schoolid"))) return reply(0, "请选择幼儿园和班级", null);
            if (q.p("childname").isEmpty()) return reply(0, "请填写孩子姓名", null);
            bind(u, c, q.p("childname"));
            return ok("提交成功", obj("result", Accounts.isopen(u).equals("1") ? 1 : 0, "borrowdeposit", s(school(u), "borrowdeposit"), "schoolid", s(u, "schoolid")));
        });
        r.put("library_deposit_makeorder", q -> {
            JsonObject u = auth(q), school = find("schools", "schoolid", q.p("schoolid"));
            if (school == null) return reply(0, "请先确认幼儿园资料", null);
            if (Accounts.isopen(u).equals("1")) return reply(0, "您已开通借阅服务", null);
            JsonObject o = newOrder("deposit", u, s(school, "borrowdeposit"), "schoolid", s(school, "schoolid"), "remark", q.p("remark"));
            return ok("下单成功", obj("result", "1", "ordernum", s(o, "ordernum")));
        });
        r.put("library_deposit_payverify", BackendStub::payverify);
        r.put("library_deposit_synchron_callback", BackendStub::sync);

        // books; booktype 0 hot (most read first), 1 borrowable now; pages of 10 (the list pages on only past 8 rows)
        r.put("library_school_havebook", q -> {
            auth(q);
            Stream<JsonObject> books = rows("books").filter(b -> s(b, "schoolid").equals(q.p("schoolid")));
            books = q.p("booktype").equals("1") ? books.filter(b -> isborrow(b) == 1) : books.sorted(Comparator.comparingInt((JsonObject b) -> -b.get("read").getAsInt()));
            return list(page(q, toArray(books.map(Library::book)), 10), "没有更多书籍了");
        });
        r.put("library_school_havebooksearch", q -> {
            auth(q);
            return list(toArray(rows("books").filter(b -> s(b, "schoolid").equals(q.p("schoolid")) && !q.p("content").isEmpty()
                    && (s(b, "bookname").contains(q.p("content")) || s(b, "book_abstract").contains(q.p("content")))).map(Library::book)), "没有找到相关书籍");
        });
        r.put("library_bookinfo", q -> {
            authAny(q);
            JsonObject b = find("books", "bookid", q.p("bookid"));
            return b == null ? reply(6, "没有找到该书", null) : ok("获取成功", book(b));
        });
        r.put("library_borrow_book", q -> {
            JsonObject u = open(auth(q));
            String[] ids = q.p("bookid").split(",");
            int limit = Integer.parseInt(bookLimit(u));
            long holding = active(u, 1).mapToInt(x -> x.getAsJsonArray("books").size()).sum();
            if (ids.length + holding > limit) return reply(0, "最多可同时借" + limit + "本书", null);
            JsonArray books = new JsonArray();
            for (String id : ids) {
                JsonObject b = find("books", "bookid", id);
                if (b == null || !s(b, "schoolid").equals(s(u, "schoolid")) || isborrow(b) != 1) return reply(0, "《" + s(b, "bookname") + "》暂不可借", null);
                books.add(id);
            }
            JsonObject rec = record(u, 1, books);
            return ok("借阅成功", obj("borrowcode", s(rec, "borrowcode"), "ordernum", s(rec, "ordernum")));
        });
        r.put("library_machineinfo", q -> {
            JsonObject school = school(authAny(q)), m = school == null ? null : school.getAsJsonObject("machine");
            if (m == null) return reply(6, "暂无可借的机器人", null);
            JsonObject o = m.deepCopy();
            o.remove("stock");
            return ok("获取成功", o);
        });
        r.put("library_borrow_machine", q -> {
            JsonObject u = open(auth(q)), m = school(u) == null ? null : school(u).getAsJsonObject("machine");
            if (m == null) return reply(0, "暂无可借的机器人", null);
            if (active(u, 6).findAny().isPresent()) return reply(0, "您已借用机器人，请先归还", null);
            long out = rows("records").filter(x -> live(x) && x.get("ordertype").getAsInt() == 6 && s(x, "schoolid").equals(s(u, "schoolid"))).count();
            if (out >= m.get("stock").getAsInt()) return reply(0, "机器人已全部借出", null);
            return ok("借用成功", obj("borrowcode", s(record(u, 6, new JsonArray()), "borrowcode")));
        });
        r.put("library_borrow_code", q -> code(auth(q), 1));
        r.put("library_borrow_machine_code", q -> code(auth(q), 6));
        r.put("library_borrow_record", q -> {
            JsonObject u = auth(q);
            return list(page(q, newestFirst(rows("records").filter(x -> s(x, "userid").equals(s(u, "userid"))).map(Library::recordRow)), 10), "暂无借阅记录");
        });
        r.put("library_borrow_ordercancel", q -> {
            JsonObject u = authAny(q), rec = find("records", "ordernum", q.p("ordernum"));
            if (rec == null || !s(rec, "userid").equals(s(u, "userid")) || !s(rec, "orderstatus").equals("0")) return reply(0, "该订单不能取消", null);
            rec.addProperty("orderstatus", "4");
            return reply(1, "订单已取消", null);
        });
        r.put("library_borrow_payverify", BackendStub::payverify);
        r.put("library_borrow_synchron_callback", BackendStub::sync);
    }

    static String bookLimit(JsonObject u) {
        String n = s(school(u), "borrowbooknum");
        return n.isEmpty() ? "0" : n;
    }

    static JsonObject school(JsonObject u) {
        return find("schools", "schoolid", s(u, "schoolid"));
    }

    static void bind(JsonObject u, JsonObject c, String childname) {
        u.addProperty("schoolid", s(c, "schoolid"));
        u.addProperty("classid", s(c, "classid"));
        u.addProperty("childname", childname);
    }

    static JsonObject open(JsonObject u) {
        if (!Accounts.isopen(u).equals("1")) throw fail(0, "请先开通借阅服务");
        return u;
    }

    /** Placed ("0") and borrowing ("1") records hold their books or robot. */
    static boolean live(JsonObject rec) {
        return s(rec, "orderstatus").equals("0") || s(rec, "orderstatus").equals("1");
    }

    static Stream<JsonObject> active(JsonObject u, int ordertype) {
        return rows("records").filter(x -> live(x) && s(x, "userid").equals(s(u, "userid")) && x.get("ordertype").getAsInt() == ordertype);
    }

    /** 0 not available now, 1 borrowable, 2 announced (from the seed). */
    static int isborrow(JsonObject b) {
        if (b.has("isborrow")) return b.get("isborrow").getAsInt();
        long out = rows("records").filter(x -> live(x) && x.getAsJsonArray("books").contains(b.get("bookid"))).count();
        return b.get("stock").getAsInt() > out ? 1 : 0;
    }

    static JsonObject book(JsonObject b) {
        return obj("bookid", s(b, "bookid"), "bookname", s(b, "bookname"), "icon_path", "http://img.example:8090/book/" + s(b, "bookid") + ".png",
                "book_abstract", s(b, "book_abstract"), "read", b.get("read").getAsInt(), "isborrow", isborrow(b), "isvip", b.get("isvip").getAsInt());
    }

    static JsonObject record(JsonObject u, int ordertype, JsonArray books) {
        JsonObject rec = obj("ordernum", "L" + nextId(), "userid", s(u, "userid"), "schoolid", s(u, "schoolid"), "ordertype", ordertype,
                "orderstatus", "0", "all_money", "0.00", "book_late_money", "0.00", "book_damage_money", "0.00",
                "borrow_time", now(), "return_time", "", "borrowcode", digits(8), "books", books);
        arr("records").add(rec);
        return rec;
    }

    static JsonObject recordRow(JsonObject rec) {
        JsonObject o = rec.deepCopy();
        JsonArray books = new JsonArray();
        if (rec.get("ordertype").getAsInt() == 6) {
            JsonObject m = find("schools", "schoolid", s(rec, "schoolid")).getAsJsonObject("machine");
            books.add(obj("bookname", s(m, "machine_name"), "bookprice", s(m, "price"), "icon_path_thumb", s(m, "machine_icon_thumb")));
        }
        for (JsonElement id : rec.getAsJsonArray("books")) {
            JsonObject b = find("books", "bookid", id.getAsString());
            books.add(obj("bookname", s(b, "bookname"), "bookprice", s(b, "bookprice"), "icon_path_thumb", "http://img.example:8090/book/" + id.getAsString() + ".png"));
        }
        o.add("books", books);
        o.remove("userid");
        return o;
    }

    static JsonObject code(JsonObject u, int ordertype) {
        JsonArray recs = newestFirst(active(u, ordertype));
        if (recs.size() == 0) return reply(6, "暂无借阅码", null);
        JsonObject rec = recs.get(0).getAsJsonObject();
        return ok("获取成功", obj("borrowcode", s(rec, "borrowcode"), "ordernum", s(rec, "ordernum")));
    }
}

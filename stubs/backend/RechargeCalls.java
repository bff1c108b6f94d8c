/*
 * Stand-in back-end (see BackEnd): the functions of mobile and DTH recharge, their reports, disputes and status
 * checks, and the passbook. Operators, circles, number prefixes, offers and plans are the data file
 * stubs/backend/recharge.json. A recharge is checked against what the server keeps, debits the wallet and is kept as
 * a "recharges" record; a queued operator's recharge stays "Request Accepted" until a status check settles it.
 * Every wallet movement is a "wallet" record, which the passbook reads back.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class RechargeCalls {

    static final String DATA = "stubs/backend/recharge.json";
    static final String PENDING = "Request Accepted";
    /** How the server stamps records, and how the recharge reports show the time. */
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US);

    private RechargeCalls() {
    }

    static void register(BackEnd be) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        be.on("getoperatordetails", a -> {
            String number = a.optString("number");
            for (JSONObject n : list(data, "numbers")) {
                if (number.startsWith(n.getString("prefix"))) {
                    return number + "~" + n.getString("operator") + "~mobile~" + n.getString("prefix") + "~" + n.getString("circle");
                }
            }
            return number + "~~~~";
        });
        be.on("getCirclelist", a -> {
            List<String> circles = new ArrayList<>();
            JSONArray all = data.getJSONArray("circles");
            for (int i = 0; i < all.length(); i++) {
                circles.add(all.getString(i));
            }
            return String.join("~", circles);
        });
        be.on("getspecialOffer", a -> {
            JSONArray offers = new JSONArray();
            for (JSONObject o : list(data, "offers")) {
                if (same(o, "operator", a, "operatorN") && same(o, "circle", a, "circle")) {
                    offers.put(new JSONObject().put("price", o.getString("price")).put("ofrtext", o.getString("ofrtext")));
                }
            }
            return offers.length() == 0 ? "" : new JSONObject().put("RDATA", offers).toString();
        });
        be.on("getAllOffer", a -> {
            JSONArray plans = new JSONArray();
            for (JSONObject p : list(data, "plans")) {
                if (same(p, "operator", a, "operatorN") && same(p, "circle", a, "circle") && same(p, "type", a, "type")) {
                    plans.put(new JSONObject().put("amount", p.getString("amount")).put("validity", p.getString("validity"))
                            .put("talktime", p.getString("talktime")).put("detail", p.getString("detail")));
                }
            }
            return plans.length() == 0 ? "" : plans.toString();
        });
        be.on("dthrechargeplane", a -> {
            JSONArray plans = new JSONArray();
            for (JSONObject p : list(data, "dthplans")) {
                if (same(p, "operator", a, "operatorx")) {
                    plans.put(new JSONObject().put("Amount", p.getString("Amount")).put("Validity", p.getString("Validity"))
                            .put("PlanName", p.getString("PlanName")).put("Description", p.getString("Description")));
                }
            }
            return plans.length() == 0 ? "" : plans.toString();
        });
        be.on("rechargeNumber", a -> recharge(be, data, "mobile", a));
        be.on("rechargeNumberdth", a -> recharge(be, data, "dth", a));
        be.on("getRechargeStatus", a -> check(be, a));
        be.on("getRechargeStatusdth", a -> check(be, a));
        be.on("getRechargeStatusInstant", a -> {
            JSONObject t = find(be, a.optString("agent_id"), null);
            if (t == null || check(be, a).equals(PENDING)) {
                return "";
            }
            return new JSONObject().put("STATUS", t.getString("status")).put("MOBILE", t.getString("number"))
                    .put("Amount", t.getString("amount")).put("OPID", t.getString("opid"))
                    .put("AGENTID", t.getString("agentid")).put("MSG", t.getString("msg")).toString();
        });
        be.on("getRechargeReport", a -> report(be, "mobile", a));
        be.on("getRechargeReportdth", a -> report(be, "dth", a));
        be.on("getDisputeData", a -> {
            JSONObject t = find(be, a.optString("agent_id"), a.optString("uid"));
            if (t == null) {
                return "No recharge found with agent id " + a.optString("agent_id");
            }
            JSONObject d = dispute(be, t);
            return d == null ? "" : "Dispute already raised: " + d.getString("message") + " (" + d.getString("status") + ")";
        });
        be.on("updateDisputeData", a -> {
            JSONObject t = find(be, a.optString("agent_id"), a.optString("uid"));
            if (t == null) {
                return "No recharge found with agent id " + a.optString("agent_id");
            }
            if (dispute(be, t) != null) {
                return "Dispute already raised for agent id " + t.getString("agentid");
            }
            be.record("disputes", new JSONObject().put("uid", t.getString("uid")).put("agent_id", t.getString("agentid"))
                    .put("amount", a.optString("amount")).put("rechargetype", a.optString("rechargetype"))
                    .put("message", a.optString("message")).put("status", "Open"));
            return "Dispute raised for agent id " + t.getString("agentid") + ". Dispute no. " + be.records("disputes").size();
        });
        be.on("getMypassbookFilteredByDate", a -> {
            String from = a.optString("DateTime_From"), to = a.optString("DateTime_To");
            String kind = a.optString("walletTyle").equals("tread") ? "trade" : a.optString("walletTyle");
            JSONArray rows = new JSONArray();
            List<JSONObject> moves = be.records(kind);
            Collections.reverse(moves);
            for (JSONObject m : moves) {
                String day = m.getString("date").substring(0, 10);
                if (m.getString("uid").equals(a.optString("userid")) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                    BigDecimal amount = new BigDecimal(m.getString("amount"));
                    rows.put(new JSONObject().put("DEBIT", amount.signum() < 0 ? BackEnd.money(amount.negate()) : "0")
                            .put("CREDIT", amount.signum() > 0 ? BackEnd.money(amount) : "0").put("DATE", m.getString("date"))
                            .put("TBALANCE", m.getString("balance")).put("PURPOSE", m.getString("remark")));
                }
            }
            return rows.toString();
        });
    }

    /**
     * One recharge: the wallet must cover the amount, the operator must be one the server keeps and take the amount.
     * A taken recharge debits the wallet; it succeeds at once or, for a queued operator, waits for a status check.
     * The reply is "STATUS:status~balance~agent id~operator id~message".
     */
    static String recharge(BackEnd be, JSONObject data, String kind, JSONObject a) throws Exception {
        JSONObject r = be.retailer(a.optString("uid"));
        if (r == null) {
            return "STATUS:wallet not found~~~~";
        }
        BigDecimal wallet = BackEnd.money(r, "wallet");
        BigDecimal amount;
        try {
            amount = new BigDecimal(a.optString("amount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.compareTo(wallet) > 0) {
            return "STATUS:insufficient fund~" + BackEnd.money(wallet) + "~~~";
        }
        JSONObject op = null;
        for (JSONObject o : list(data, "operators")) {
            JSONArray codes = o.optJSONArray("recharge");
            boolean named = o.getString("name").equalsIgnoreCase(a.optString("operatorN"));
            for (int i = 0; codes != null && i < codes.length(); i++) {
                named |= codes.getString(i).equals(a.optString("operatorN"));
            }
            if (o.getString("kind").equals(kind) && named) {
                op = o;
            }
        }
        String now = LocalDateTime.now().format(STAMP);
        String agent = "AG" + (1001 + be.records("recharges").size());
        JSONObject t = new JSONObject().put("uid", r.getString("uid")).put("kind", kind).put("number", a.optString("number"))
                .put("operator", a.optString("operatorN")).put("circle", a.optString("circle", "N/A"))
                .put("type", a.optString("isspeacial")).put("amount", a.optString("amount")).put("agentid", agent)
                .put("opid", "").put("date", now);
        if (op == null || amount.compareTo(new BigDecimal(op.getString("min"))) < 0
                || amount.compareTo(new BigDecimal(op.getString("max"))) > 0) {
            t.put("status", "Failed").put("msg", op == null ? "unknown operator"
                    : "amount not between " + op.getString("min") + " and " + op.getString("max"));
        } else {
            be.move("wallet", r, amount.negate(), (kind.equals("dth") ? "DTH" : "Mobile") + " recharge "
                    + t.getString("number") + " " + t.getString("operator") + " (" + agent + ")");
            t.put("status", PENDING).put("msg", "Recharge request accepted");
            if (!op.getBoolean("queued")) {
                settle(t);
            }
        }
        be.record("recharges", t);
        return "STATUS:" + t.getString("status") + "~" + r.getString("wallet") + "~" + agent + "~" + t.getString("opid")
                + "~" + t.getString("msg");
    }

    /** The operator confirms a recharge it had queued. */
    static void settle(JSONObject t) throws Exception {
        if (t.getString("status").equals(PENDING)) {
            t.put("status", "Success").put("msg", "Recharge successful")
                    .put("opid", "OP" + t.getString("agentid").substring(2));
        }
    }

    /** A status check: settles a queued recharge and answers its status ("" for none). */
    static String check(BackEnd be, JSONObject a) throws Exception {
        JSONObject t = find(be, a.optString("agent_id"), null);
        if (t == null) {
            return "";
        }
        settle(t);
        return t.getString("status");
    }

    /** The retailer's recharges of a kind, newest first; date_phrase "blank" for all, else a yyyy-MM-dd day. */
    static String report(BackEnd be, String kind, JSONObject a) throws Exception {
        String day = a.optString("date_phrase");
        JSONArray rows = new JSONArray();
        List<JSONObject> all = be.records("recharges");
        Collections.reverse(all);
        for (JSONObject t : all) {
            if (t.getString("uid").equals(a.optString("uid")) && t.getString("kind").equals(kind)
                    && (day.equals("blank") || t.getString("date").startsWith(day))) {
                rows.put(new JSONObject().put("status", t.getString("status")).put("phno", t.getString("number"))
                        .put("amount", t.getString("amount")).put("agentid", t.getString("agentid"))
                        .put("opid", t.getString("opid")).put("operator", t.getString("operator"))
                        .put("datetime", LocalDateTime.parse(t.getString("date"), STAMP).format(SHOWN)));
            }
        }
        return rows.toString();
    }

    static JSONObject find(BackEnd be, String agent, String uid) throws Exception {
        for (JSONObject t : be.records("recharges")) {
            if (t.getString("agentid").equals(agent) && (uid == null || t.getString("uid").equals(uid))) {
                return t;
            }
        }
        return null;
    }

    static JSONObject dispute(BackEnd be, JSONObject t) throws Exception {
        for (JSONObject d : be.records("disputes")) {
            if (d.getString("agent_id").equals(t.getString("agentid"))) {
                return d;
            }
        }
        return null;
    }

    static boolean same(JSONObject kept, String key, JSONObject args, String arg) {
        return kept.optString(key).equalsIgnoreCase(args.optString(arg));
    }

    static List<JSONObject> list(JSONObject data, String key) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = data.getJSONArray(key);
        for (int i = 0; i < all.length(); i++) {
            out.add(all.getJSONObject(i));
        }
        return out;
    }
}

/*
 * Stand-in back-end (see BackEnd): the functions of AEPS onboarding (apply, OTPs, the agent's e-KYC) and of the AEPS
 * reports (transactions, balance sheet, move-to-bank requests, pending re-check, the mini-statement slip page),
 * computed from what the server keeps. AEPS transactions are the "aeps" records {uid, aadhaar, bank, type BE|CW|MS,
 * amount, rrn, txnid, status Success|Pending|Failed, date yyyy-MM-dd HH:mm:ss, balance}; move-to-bank requests the
 * "movetobank" records {uid, id, amount, date, status pending|cleared}; applications the "aepsonboard" records and
 * e-KYCs the "ekyc" records.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class AepsAccountCalls {

    static final String STORED = "yyyy-MM-dd HH:mm:ss";

    private AepsAccountCalls() {
    }

    static void register(BackEnd be) {
        be.on("HasAppliedForAEPS", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            // RegisterAEPS and RegisterDMT both ask this: a pending AEPS application or a DMT joining request
            return r != null && (r.optString("marchent_key").isEmpty() && application(be, r) != null
                    || !mine(be.records("dmtjoining"), r).isEmpty()) ? "applied" : "notapplied";
        });
        be.on("Onboard", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            String status;
            if (r == null) {
                status = "Unknown retailer";
            } else if (!r.optString("marchent_key").isEmpty()) {
                status = "You are already on boarded for AEPS";
            } else if (application(be, r) != null) {
                status = "Your AEPS application is already received";
            } else {
                String id = "MK" + r.getString("uid").replaceAll("\\D", "");
                be.record("aepsonboard", new JSONObject().put("uid", r.getString("uid")).put("merchantLoginId", id)
                        .put("date", BackEnd.now()));
                return result(new JSONObject().put("status", "success").put("comission", r.optString("comission"))
                        .put("merchantLoginId", id));
            }
            return result(new JSONObject().put("status", status));
        });
        be.on("sendFingPayOtp", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return result(new JSONObject().put("status", false).put("message", "Unknown retailer"));
            }
            be.sendOtp("fingpay", r.getString("phone"));
            return result(new JSONObject().put("status", true).put("message", "OTP sent to your registered mobile number"));
        });
        be.on("VerifyFingPayOtp", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            boolean ok = r != null && be.useOtp("fingpay", r.getString("phone"), a.optString("otp"));
            return result(new JSONObject().put("status", ok).put("message", ok ? "OTP verified" : "Invalid OTP"));
        });
        be.on("getDetailsFromUid", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return "";
            }
            return new JSONObject().put("contact_person", r.optString("contact_person")).put("agentId", merchant(be, r))
                    .put("pan", r.optString("pan")).put("adhar", r.optString("adhar"))
                    .put("business_name", r.optString("business_name")).toString();
        });
        be.on("biometricEkycRequest", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            String message;
            if (r == null || merchant(be, r).isEmpty() || !merchant(be, r).equals(a.optString("subMerchantId"))) {
                message = "Merchant not found";
            } else if (!r.optString("adhar").equals(a.optString("govtid"))) {
                message = "Aadhaar number does not match the agent's";
            } else if (!a.optString("errCode").equals("0")) {
                message = "Capture failed: " + a.optString("errInfo");
            } else if (a.optString("SessionData").isEmpty() || a.optString("SKey").isEmpty() || a.optString("Hmac").isEmpty()) {
                message = "Biometric data is incomplete";
            } else {
                be.record("ekyc", new JSONObject().put("uid", r.getString("uid")).put("subMerchantId", a.optString("subMerchantId"))
                        .put("aadhaar", a.optString("govtid")).put("dpId", a.optString("dpId")).put("rdsId", a.optString("rdsId"))
                        .put("mi", a.optString("mi")).put("dc", a.optString("dc")).put("date", BackEnd.now()));
                r.put("fingpayekyc", "done");
                r.put("marchent_key", merchant(be, r));
                return result(new JSONObject().put("status", true).put("message", "E-KYC completed successfully"));
            }
            return result(new JSONObject().put("status", false).put("message", message));
        });
        be.on("fetchaepstransactions", a -> {
            JSONObject r = byMerchant(be, a.optString("marchent_key"));
            if (r == null) {
                return "";
            }
            String phrase = a.optString("searchPhrase").toLowerCase(Locale.ROOT);
            JSONArray rows = new JSONArray();
            List<JSONObject> txns = within(be.records("aeps"), r, a);
            Collections.reverse(txns);
            for (JSONObject t : txns) {
                String seen = (t.optString("txnid") + " " + t.optString("rrn") + " " + t.optString("aadhaar") + " "
                        + t.optString("bank") + " " + t.optString("status")).toLowerCase(Locale.ROOT);
                if (seen.contains(phrase)) {
                    rows.put(new JSONObject().put("txnid", t.optString("txnid")).put("txnsts", t.optString("status"))
                            .put("txnamt", t.optString("amount")).put("bankrrn", t.optString("rrn"))
                            .put("datetime", shown(t.optString("date"), "M/d/yyyy h:mm:ss a"))
                            .put("aadharno", t.optString("aadhaar")).put("bankname", t.optString("bank")));
                }
            }
            return rows.length() == 0 ? "" : rows.toString();
        });
        be.on("getbalanceSheet", a -> {
            JSONObject r = byMerchant(be, a.optString("marchent_key"));
            return r == null ? "" : String.join("~", balanceSheet(be, r, a));
        });
        be.on("pendingMoveToBankRequest", a -> requests(be, a, "pending"));
        be.on("clearedMoveToBankRequest", a -> requests(be, a, "cleared"));
        be.on("refreshaepsdisput", a -> {
            JSONObject r = byMerchant(be, a.optString("marchent_key"));
            JSONObject t = r == null ? null : find(be, r, "txnid", a.optString("merchantTxnId"));
            if (t == null || !t.optString("type").equals("CW")) {
                return "";
            }
            switch (t.optString("status")) {
                case "Success":
                    return "success~Rs " + t.optString("amount") + " withdrawn, RRN " + t.optString("rrn");
                case "Failed":
                    return "failed~The bank declined the withdrawal";
                default:
                    return "pending~The bank has not confirmed the withdrawal yet";
            }
        });
        be.on("generateurl", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            JSONObject t = r == null || a.optString("bankrrn").isEmpty() ? null : find(be, r, "rrn", a.optString("bankrrn"));
            if (t == null) {
                return "";
            }
            String id = "MS" + (be.records("slips").size() + 1);
            be.record("slips", new JSONObject().put("id", id).put("uid", r.getString("uid")).put("rrn", t.optString("rrn")));
            return id;
        });
        be.page("MiniSatementSlip.aspx", a -> {
            for (JSONObject slip : be.records("slips")) {
                if (slip.optString("id").equals(a.optString("rm")) && slip.optString("uid").equals(a.optString("xm"))) {
                    JSONObject r = be.retailer(slip.getString("uid"));
                    JSONObject t = find(be, r, "rrn", slip.getString("rrn"));
                    return "<html><body><h3>Mini Statement</h3><p>" + r.optString("business_name") + "</p><table>"
                            + row("Bank", t.optString("bank")) + row("Aadhaar", mask(t.optString("aadhaar")))
                            + row("Bank RRN", t.optString("rrn")) + row("Date", t.optString("date"))
                            + row("Status", t.optString("status")) + row("Balance", "Rs " + t.optString("balance"))
                            + "</table></body></html>";
                }
            }
            return null;
        });
    }

    /** The trade-balance rows amount`before`after`purpose`datetime, oldest first: withdrawals credit it when they
     * succeed (a failed or pending one leaves it unchanged) and move-to-bank requests debit it with their fee. The
     * balances are worked back from the balance the retailer has now. */
    static List<String> balanceSheet(BackEnd be, JSONObject r, JSONObject a) throws Exception {
        List<JSONObject> moves = new ArrayList<>();
        for (JSONObject t : mine(be.records("aeps"), r)) {
            if (t.optString("type").equals("CW")) {
                BigDecimal amount = new BigDecimal(t.optString("amount", "0"));
                moves.add(new JSONObject().put("date", t.optString("date")).put("amount", amount)
                        .put("change", t.optString("status").equals("Success") ? amount : BigDecimal.ZERO)
                        .put("purpose", "AEPS Cash Withdrawal " + t.optString("bank") + " RRN " + t.optString("rrn")));
            }
        }
        for (JSONObject m : mine(be.records("movetobank"), r)) {
            BigDecimal amount = new BigDecimal(m.optString("amount", "0"));
            BigDecimal debited = amount.add(new BigDecimal(m.optString("fee", "0")));
            moves.add(new JSONObject().put("date", m.optString("date")).put("amount", amount).put("change", debited.negate())
                    .put("purpose", "Move To Bank request " + m.optString("id")));
        }
        moves.sort((x, y) -> x.optString("date").compareTo(y.optString("date")));
        List<String> rows = new ArrayList<>();
        BigDecimal after = BackEnd.money(r, "trade");
        for (int i = moves.size() - 1; i >= 0; i--) {
            JSONObject m = moves.get(i);
            BigDecimal before = after.subtract(new BigDecimal(m.get("change").toString()));
            if (inRange(m.optString("date"), a)) {
                rows.add(0, BackEnd.money(new BigDecimal(m.get("amount").toString())) + "`" + BackEnd.money(before) + "`"
                        + BackEnd.money(after) + "`" + m.optString("purpose") + "`" + m.optString("date"));
            }
            after = before;
        }
        return rows;
    }

    static String requests(BackEnd be, JSONObject a, String status) throws Exception {
        JSONObject r = byMerchant(be, a.optString("marchent_key"));
        List<String> rows = new ArrayList<>();
        if (r != null) {
            for (JSONObject m : within(be.records("movetobank"), r, a)) {
                if (m.optString("status").equalsIgnoreCase(status)) {
                    rows.add(m.optString("id") + "`" + m.optString("amount") + "`" + m.optString("date"));
                }
            }
        }
        return String.join("~", rows);
    }

    /** The retailer's onboarding application, or null. */
    static JSONObject application(BackEnd be, JSONObject r) {
        List<JSONObject> applied = mine(be.records("aepsonboard"), r);
        return applied.isEmpty() ? null : applied.get(0);
    }

    /** The merchant id: the active key, else the one given on applying. */
    static String merchant(BackEnd be, JSONObject r) {
        JSONObject o = application(be, r);
        return !r.optString("marchent_key").isEmpty() ? r.optString("marchent_key") : o == null ? "" : o.optString("merchantLoginId");
    }

    static JSONObject byMerchant(BackEnd be, String key) {
        synchronized (be) {
            for (JSONObject r : be.retailers.values()) {
                if (!key.isEmpty() && r.optString("marchent_key").equals(key)) {
                    return r;
                }
            }
        }
        return null;
    }

    static List<JSONObject> mine(List<JSONObject> records, JSONObject r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : records) {
            if (t.optString("uid").equals(r.optString("uid"))) {
                out.add(t);
            }
        }
        return out;
    }

    /** The retailer's records dated from dateF to dateT (yyyy-MM-dd, either may be empty). */
    static List<JSONObject> within(List<JSONObject> records, JSONObject r, JSONObject a) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : mine(records, r)) {
            if (inRange(t.optString("date"), a)) {
                out.add(t);
            }
        }
        return out;
    }

    static boolean inRange(String date, JSONObject a) {
        String day = date.length() >= 10 ? date.substring(0, 10) : date;
        String from = a.optString("dateF"), to = a.optString("dateT");
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    static JSONObject find(BackEnd be, JSONObject r, String key, String value) {
        for (JSONObject t : mine(be.records("aeps"), r)) {
            if (t.optString(key).equals(value)) {
                return t;
            }
        }
        return null;
    }

    static String shown(String stored, String pattern) throws Exception {
        return new SimpleDateFormat(pattern, Locale.US).format(new SimpleDateFormat(STORED, Locale.US).parse(stored));
    }

    static String mask(String id) {
        return id.length() > 4 ? id.substring(0, id.length() - 4).replaceAll(".", "X") + id.substring(id.length() - 4) : id;
    }

    static String row(String name, String value) {
        return "<tr><td>" + name + "</td><td>" + value.replace("&", "&amp;").replace("<", "&lt;") + "</td></tr>";
    }

    static String result(JSONObject result) throws Exception {
        return new JSONObject().put("Result", result.toString()).toString();
    }
}

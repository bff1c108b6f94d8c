/*
 * Stand-in back-end (see BackEnd): the functions of payouts, computed from what the server keeps. The retailer's
 * trade balance ("trade") goes to saved payees (instant transfer, with its ledger and status re-checks), to the
 * wallet, or as a request to the registered bank (the older trade-balance screen); payees are stored after a paid
 * name check; ABCD money transfer checks the sender's phone and the retailer by OTP and sends wallet money to a
 * bank account, with its report and receipt page. The banks are a directory of accounts (openAccount) that name
 * checks, IFSC look-ups and beneficiary look-ups read; bank payouts by IMPS/UPI settle at once, NEFT/RTGS are
 * queued until their status is re-checked.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PayoutCalls {

    static final BigDecimal NAME_CHECK = new BigDecimal(5);
    static final BigDecimal BANK_REQUEST_FEE = new BigDecimal(5);
    static final BigDecimal PAN_FREE_LIMIT = new BigDecimal(25000);
    static final int MAX_PAYEES = 3;
    static final int PAGE = 10;
    static final String[] LEDGER = {"payout_id", "amount", "status", "utr", "mode", "datetime", "accno", "bankname",
            "name", "ifsc", "opening_balance", "closing_balance"};
    static final String[] ABCD = {"txnid", "amount", "transfermode", "accountnumber", "ifsc", "bankname", "branchname",
            "beneficiaryname", "status", "datetime", "senderphone", "pan", "bankrrn", "charge", "igst", "sgst", "cgst"};

    private PayoutCalls() {
    }

    /** Opens an account at a bank (a VPA when ifsc is ""), as the bank's own customers do outside the app. */
    public static void openAccount(BackEnd be, String accno, String ifsc, String holder, String bank, String branch)
            throws Exception {
        synchronized (be) {
            be.record("bankaccounts", new JSONObject().put("accno", accno).put("ifsc", ifsc).put("name", holder)
                    .put("bank", bank).put("branch", branch));
        }
    }

    static void register(BackEnd be) {
        be.on("searchAccount", a -> {
            JSONArray list = new JSONArray();
            for (JSONObject p : all(be, "payees", "uid", a.optString("uid"))) {
                list.put(new JSONObject().put("bankame", p.getString("bankame")).put("name", p.getString("name"))
                        .put("accno", p.getString("accno")).put("ifsc", p.getString("ifsc"))
                        .put("payoutid", p.getString("payoutid")));
            }
            return be.retailer(a.optString("uid")) == null ? "" : list.toString();
        });
        be.on("TransferTradeFund", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return "";
            }
            JSONObject p = one(be, "payees", "payoutid", a.optString("fund_account_id"));
            BigDecimal amount = amount(a.optString("amount"));
            BigDecimal trade = BackEnd.money(r, "trade");
            String mode = a.optString("mode").toUpperCase(Locale.ROOT);
            String status;
            if (p == null || !p.getString("uid").equals(r.getString("uid"))) {
                status = "Payee not found";
            } else if (amount == null || amount.compareTo(new BigDecimal(6)) < 0 || amount.compareTo(new BigDecimal(100000)) > 0) {
                status = "Invalid amount";
            } else if (amount.compareTo(trade) > 0) {
                status = "Insufficient balance";
            } else if (p.getString("ifsc").isEmpty() != mode.equals("UPI")) {
                status = "Mode and bank combination is not correct";
            } else {
                boolean now = mode.equals("IMPS") || mode.equals("UPI");
                status = now ? "processed" : "queued";
                int n = be.records("payouts").size() + 1;
                be.move("trade", r, amount.negate(), "Payout by " + mode + " to " + p.getString("accno"));
                be.record("payouts", new JSONObject().put("uid", r.getString("uid")).put("payout_id", "pout_" + n)
                        .put("amount", BackEnd.money(amount)).put("status", status).put("utr", now ? utr(n) : "")
                        .put("mode", mode).put("datetime", BackEnd.now()).put("accno", p.getString("accno"))
                        .put("bankname", p.getString("bankame")).put("name", p.getString("name"))
                        .put("ifsc", p.getString("ifsc")).put("opening_balance", BackEnd.money(trade))
                        .put("closing_balance", r.getString("trade")));
            }
            return new JSONObject().put("status", status).put("balance", r.getString("trade")).toString();
        });
        be.on("refreshpout", a -> {
            JSONObject p = one(be, "payouts", "payout_id", a.optString("pout_id"));
            if (p == null || !p.getString("amount").equals(money(a.optString("amount")))) {
                return "";
            }
            if (p.getString("status").equals("queued")) {
                p.put("status", "processed").put("utr", utr(Integer.parseInt(p.getString("payout_id").substring(5))));
            }
            JSONObject r = be.retailer(p.getString("uid"));
            return new JSONObject().put("status", p.getString("status")).put("balance", r.getString("trade")).toString();
        });
        be.on("SearchInstantTransaction", a -> ledger(be, a));
        be.on("SearchInstantTransactionNext", a -> ledger(be, a));
        be.on("TransferTradeToWallet", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            BigDecimal amount = amount(a.optString("amount"));
            if (r == null) {
                return "Unknown retailer";
            }
            if (amount == null || amount.signum() <= 0) {
                return "Invalid amount";
            }
            amount = amount.setScale(2, RoundingMode.UP);
            BigDecimal trade = BackEnd.money(r, "trade");
            if (amount.compareTo(trade) > 0) {
                return "Insufficient trade balance";
            }
            be.move("trade", r, amount.negate(), "Trade balance to wallet");
            be.move("wallet", r, amount, "Trade balance to wallet");
            return r.getString("trade") + "~" + r.getString("wallet");
        });
        be.on("getaccountdetais", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            return r == null || r.optString("bank_account_number").isEmpty() ? ""
                    : r.getString("bank_account_number") + "~" + r.optString("ifsc");
        });
        be.on("MoveToBankRequest", a -> {
            JSONObject r = null;
            for (JSONObject x : be.retailers.values()) {
                if (!a.optString("marchent_key").isEmpty() && x.optString("marchent_key").equals(a.optString("marchent_key"))) {
                    r = x;
                }
            }
            BigDecimal amount = amount(a.optString("amount"));
            if (r == null || r.optString("bank_account_number").isEmpty()) {
                return "Your Account is not verified~";
            }
            BigDecimal trade = BackEnd.money(r, "trade");
            if (amount == null || amount.compareTo(new BigDecimal(100)) < 0) {
                return "Minimum transferable amount is 100~";
            }
            if (amount.add(BANK_REQUEST_FEE).compareTo(trade) > 0) {
                return "Insufficient trade balance~";
            }
            be.move("trade", r, amount.add(BANK_REQUEST_FEE).negate(), "Move to bank request with fee");
            // the AEPS balance sheet and its pending requests (AepsAccountCalls) read these
            be.record("movetobank", new JSONObject().put("uid", r.getString("uid"))
                    .put("id", "MB" + (be.records("movetobank").size() + 1)).put("amount", BackEnd.money(amount))
                    .put("fee", BackEnd.money(BANK_REQUEST_FEE)).put("accno", r.getString("bank_account_number"))
                    .put("ifsc", r.optString("ifsc")).put("date", BackEnd.now()).put("status", "pending"));
            return "success~" + r.getString("trade");
        });
        be.on("verifynameforretialer", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            JSONObject x = account(be, a.optString("beneficiaryacc"), a.optString("ifsccode"));
            String fail = check(be, r, x, a.optString("beneficiaryacc"));
            return new JSONObject().put("sts", fail == null ? "success" : "failed")
                    .put("Massage", fail == null ? x.getString("name") : fail).toString();
        });
        be.on("validatevpa", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            JSONObject x = account(be, a.optString("vpa"), "");
            String fail = check(be, r, x, a.optString("vpa"));
            return new JSONObject().put("sts", fail == null ? "success" : "failed")
                    .put("customer_name", fail == null ? x.getString("name") : fail).toString();
        });
        be.on("storeBankdataretailer", a -> {
            JSONObject x = account(be, a.optString("accno"), a.optString("ifsc"));
            return store(be, a.optString("uid"), x == null ? null : x.getString("bank"), a.optString("accno"),
                    a.optString("ifsc").toUpperCase(Locale.ROOT), a.optString("name"));
        });
        be.on("storeVpadataretailer", a -> {
            JSONObject v = null;
            for (JSONObject c : all(be, "namechecks", "uid", a.optString("uid"))) {
                v = c.getString("accno").equals(a.optString("vpa")) ? c : v;
            }
            return store(be, a.optString("uid"), "UPI", a.optString("vpa"), "", v == null ? "" : v.getString("name"));
        });
        be.on("sendAbcdVerificationCode", a -> {
            String phone = a.optString("phone");
            if (!phone.matches("(\\+91)?[0-9]{10}")) {
                return "Please enter valid phone number";
            }
            be.sendOtp("abcd", phone);
            return "success";
        });
        be.on("VerifyABCDVerificationCode", a -> {
            String phone = a.optString("phone");
            if (!be.useOtp("abcd", phone, a.optString("vericode"))) {
                return new JSONObject().put("responce", "OTP does't match").put("limit", "0").toString();
            }
            be.record("abcdsenders", new JSONObject().put("phone", phone).put("datetime", BackEnd.now()));
            return new JSONObject().put("responce", "success").put("limit", BackEnd.money(limit(be, phone))).toString();
        });
        be.on("VerifyBeniDetails", a -> {
            JSONObject x = account(be, a.optString("accno"), a.optString("ifsc"));
            if (x == null || a.optString("ifsc").isEmpty()) {
                return new JSONObject().put("status", "failed").put("reason", "the account was not found at the bank").toString();
            }
            String id = "fa_" + (be.records("fundaccounts").size() + 1);
            be.record("fundaccounts", new JSONObject().put("fundaccount_id", id).put("accno", x.getString("accno"))
                    .put("ifsc", x.getString("ifsc")).put("name", x.getString("name")));
            return new JSONObject().put("status", "success").put("fundaccount_id", id).put("name", x.getString("name"))
                    .put("bank", x.getString("bank")).put("branch", x.getString("branch")).toString();
        });
        be.on("confotpforabcd", a -> abcd(be, a));
        be.on("getABCDReport", a -> {
            JSONArray list = new JSONArray().put(new JSONArray(ABCD));
            String status = a.optString("status"), text = a.optString("searchText").toLowerCase(Locale.ROOT);
            List<JSONObject> rows = all(be, "abcd", "uid", a.optString("uid"));
            for (int i = rows.size() - 1; i >= 0; i--) {
                JSONObject t = rows.get(i);
                if ((status.equalsIgnoreCase("all") || t.getString("status").equalsIgnoreCase(status))
                        && within(t.getString("datetime"), a.optString("dateFrom"), a.optString("dateTo"))
                        && matches(t, ABCD, text)) {
                    list.put(row(t, ABCD));
                }
            }
            return list.toString();
        });
        be.on("getrequestkeyAbcd", a -> {
            JSONObject t = one(be, "abcd", "txnid", a.optString("TxnId"));
            if (t == null || !t.getString("uid").equals(a.optString("uid")) || !t.getString("status").equals("processed")) {
                return "";
            }
            String key = Long.toHexString(Double.doubleToLongBits(Math.random()));
            t.put("printkey", key);
            return key;
        });
        be.page("PrintABCD.aspx", a -> {
            JSONObject t = one(be, "abcd", "printkey", a.optString("rm"));
            if (t == null || a.optString("rm").isEmpty() || !t.getString("uid").equals(a.optString("xm"))) {
                return "<html><body>Receipt not found</body></html>";
            }
            StringBuilder html = new StringBuilder("<html><body><h3>ABCD money transfer receipt</h3><table>");
            for (String k : ABCD) {
                html.append("<tr><td>").append(k).append("</td><td>").append(t.getString(k)).append("</td></tr>");
            }
            return html.append("</table></body></html>").toString();
        });
    }

    /** The ABCD transfer: the retailer's OTP, the looked-up beneficiary, the PAN rule, then wallet to bank. */
    static String abcd(BackEnd be, JSONObject a) throws Exception {
        JSONObject r = be.retailer(a.optString("uid"));
        JSONObject f = one(be, "fundaccounts", "fundaccount_id", a.optString("fund_account_id"));
        BigDecimal amount = amount(a.optString("amount"));
        String mode = a.optString("modex"), phone = a.optString("senderphone"), fail = null;
        if (r == null || !be.useOtp("retailer", r.getString("phone"), a.optString("otp"))) {
            fail = "OTP does't match";
        } else if (f == null || !f.getString("accno").equals(a.optString("account_no"))) {
            fail = "Beneficiary not verified";
        } else if (!mode.matches("IMPS|NEFT|RTGS")) {
            fail = "Invalid mode";
        } else if (amount == null || amount.compareTo(BigDecimal.ONE) < 0 || amount.compareTo(new BigDecimal(500000)) > 0) {
            fail = "Invalid amount";
        } else if (amount.compareTo(limit(be, phone)) >= 0 && a.optString("pan").isEmpty()) {
            fail = "PAN No. required";
        }
        if (fail != null) {
            return new JSONObject().put("status", "failed").put("responce", fail).toString();
        }
        BigDecimal charge = amount.compareTo(new BigDecimal(1000)) < 0 ? BigDecimal.TEN : amount.divide(new BigDecimal(100));
        charge = charge.setScale(2, RoundingMode.HALF_UP);
        if (amount.add(charge).compareTo(BackEnd.money(r, "wallet")) > 0) {
            return new JSONObject().put("status", "failed").put("responce", "Insufficient wallet balance").toString();
        }
        be.move("wallet", r, amount.add(charge).negate(), "ABCD transfer to " + f.getString("accno"));
        int n = be.records("abcd").size() + 1;
        boolean now = mode.equals("IMPS");
        BigDecimal gst = charge.multiply(new BigDecimal(18)).divide(new BigDecimal(118), 2, RoundingMode.HALF_UP);
        BigDecimal half = gst.divide(new BigDecimal(2), 2, RoundingMode.HALF_UP);
        be.record("abcd", new JSONObject().put("uid", r.getString("uid")).put("txnid", "ABCD" + (100000 + n))
                .put("amount", BackEnd.money(amount)).put("transfermode", mode).put("accountnumber", f.getString("accno"))
                .put("ifsc", f.getString("ifsc")).put("bankname", a.optString("bankname"))
                .put("branchname", a.optString("branchname")).put("beneficiaryname", f.getString("name"))
                .put("status", now ? "processed" : "pending").put("datetime", BackEnd.now()).put("senderphone", phone)
                .put("pan", a.optString("pan")).put("bankrrn", now ? utr(n) : "").put("charge", BackEnd.money(charge))
                .put("igst", "0.00").put("sgst", BackEnd.money(half)).put("cgst", BackEnd.money(gst.subtract(half))));
        return new JSONObject().put("status", "success").put("responce", now ? utr(n) : "pending")
                .put("presentbalance", r.getString("wallet")).toString();
    }

    /** What a sender may still send this month without a PAN. */
    static BigDecimal limit(BackEnd be, String phone) {
        BigDecimal sent = BigDecimal.ZERO;
        String month = BackEnd.now().substring(0, 7);
        for (JSONObject t : be.records("abcd")) {
            if (t.optString("senderphone").equals(phone) && t.optString("pan").isEmpty() && t.optString("datetime").startsWith(month)) {
                sent = sent.add(new BigDecimal(t.optString("amount")));
            }
        }
        return PAN_FREE_LIMIT.subtract(sent).max(BigDecimal.ZERO);
    }

    /** One page of the payout ledger: a header and up to PAGE rows, newest first. RAZLOC counts what was sent
     * before, one header per page included. */
    static String ledger(BackEnd be, JSONObject a) throws Exception {
        int sent = Integer.parseInt(a.optString("RAZLOC", "0"));
        int skip = sent - (sent + PAGE) / (PAGE + 1);
        String text = a.optString("phrease").toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> rows = all(be, "payouts", "uid", a.optString("uid"));
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject p = rows.get(i);
            if (within(p.getString("datetime"), a.optString("datetime_from"), a.optString("datetime_to")) && matches(p, LEDGER, text)) {
                found.add(p);
            }
        }
        JSONArray list = new JSONArray().put(new JSONArray(LEDGER));
        for (int i = skip; i < Math.min(found.size(), skip + PAGE); i++) {
            list.put(row(found.get(i), LEDGER));
        }
        return list.toString();
    }

    /** The paid name check: ₹5 from the trade balance when the bank knows the account; the failure or null. */
    static String check(BackEnd be, JSONObject r, JSONObject x, String accno) throws Exception {
        if (r == null) {
            return "Unknown retailer";
        }
        BigDecimal trade = BackEnd.money(r, "trade");
        if (trade.compareTo(NAME_CHECK) < 0) {
            return "Insufficient trade balance";
        }
        if (x == null) {
            return "Account not found";
        }
        be.move("trade", r, NAME_CHECK.negate(), "Name check of " + accno);
        be.record("namechecks", new JSONObject().put("uid", r.getString("uid")).put("accno", accno)
                .put("name", x.getString("name")).put("datetime", BackEnd.now()));
        return null;
    }

    static String store(BackEnd be, String uid, String bank, String accno, String ifsc, String name) throws Exception {
        JSONObject r = be.retailer(uid);
        List<JSONObject> payees = all(be, "payees", "uid", uid);
        boolean checked = false;
        for (JSONObject c : all(be, "namechecks", "uid", uid)) {
            checked |= c.getString("accno").equals(accno) && c.getString("name").equals(name);
        }
        String fail = r == null ? "Unknown retailer" : bank == null || !checked ? "Please verify the account first"
                : payees.size() >= MAX_PAYEES ? "You can keep at most " + MAX_PAYEES + " accounts" : null;
        for (JSONObject p : payees) {
            fail = p.getString("accno").equalsIgnoreCase(accno) ? "This account is already added" : fail;
        }
        if (fail != null) {
            return new JSONObject().put("status", "Failed").put("code", "400").put("description", fail).toString();
        }
        be.record("payees", new JSONObject().put("uid", uid).put("payoutid", "fa_p" + (be.records("payees").size() + 1))
                .put("bankame", bank).put("name", name).put("accno", accno).put("ifsc", ifsc));
        return new JSONObject().put("status", "Success").put("code", "200").put("description", "Stored").toString();
    }

    static JSONObject account(BackEnd be, String accno, String ifsc) {
        for (JSONObject x : be.records("bankaccounts")) {
            if (!accno.isEmpty() && x.optString("accno").equals(accno) && (ifsc.isEmpty() || x.optString("ifsc").equalsIgnoreCase(ifsc))) {
                return x;
            }
        }
        return null;
    }

    static List<JSONObject> all(BackEnd be, String kind, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : be.records(kind)) {
            if (x.optString(key).equals(value)) {
                out.add(x);
            }
        }
        return out;
    }

    static JSONObject one(BackEnd be, String kind, String key, String value) {
        List<JSONObject> found = all(be, kind, key, value);
        return value.isEmpty() || found.isEmpty() ? null : found.get(0);
    }

    static JSONArray row(JSONObject x, String[] columns) {
        JSONArray row = new JSONArray();
        for (String c : columns) {
            row.put(x.optString(c));
        }
        return row;
    }

    static boolean matches(JSONObject x, String[] columns, String text) {
        for (String c : columns) {
            if (x.optString(c).toLowerCase(Locale.ROOT).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** True when the day of datetime lies between from and to (yyyy-MM-dd; an empty bound is open). */
    static boolean within(String datetime, String from, String to) {
        String day = datetime.substring(0, 10);
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    /** The branch of an IFSC among the accounts the banks hold (validateifsc reads it), or null. */
    static JSONObject branch(BackEnd be, String ifsc) throws Exception {
        for (JSONObject x : be.records("bankaccounts")) {
            if (!ifsc.isEmpty() && x.getString("ifsc").equalsIgnoreCase(ifsc)) {
                return new JSONObject().put("BANK", x.getString("bank")).put("BANKCODE", ifsc.substring(0, 4).toUpperCase(Locale.ROOT))
                        .put("BRANCH", x.getString("branch"));
            }
        }
        return null;
    }

    static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String money(String text) {
        BigDecimal amount = amount(text);
        return amount == null ? "" : BackEnd.money(amount);
    }

    static String utr(int n) {
        return "UTR" + (700000000L + n);
    }
}

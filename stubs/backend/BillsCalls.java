/*
 * Stand-in back-end (see BackEnd): the functions of electricity bills (boards per state, bills per consumer number,
 * online and instalment payments, their report and receipts), wallet top-ups (offline fund requests and their
 * history, Paytm and Razorpay orders), Smart Collect virtual accounts, PAN coupons and the insurance portal.
 * Every reply is computed from the request and what the server keeps; wallet movements go to records("wallet").
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Registers request handlers on the BackEnd by function name; each handler reads request fields
 * from the JSON `a` and returns a reply string. A bill is computed from the consumer number's
 * digits and a BOARDS row the first time it is fetched, then kept in records("bills"). Payments
 * debit the wallet through move, lower that bill's dueAmount and are kept in
 * records("electricity"): an online payment must equal the amount due, while a manual one may be
 * less. Each status check counts one enquiry, and a pending payment turns "success" once the count
 * reaches its board's last column. Paytm and Razorpay top-ups credit the wallet only for the
 * caller's own order whose status is still "created", and then change that status, so an order
 * credits once. Fund requests need an account from the method's list and an unused transaction id,
 * PAN coupons cost 107 each and need a PSA id, and order numbers come from a synchronized counter
 * starting at 1001.
 */
final class BillsCalls {

    /** The boards the server serves: state, board name, rate per unit, fixed charge, enquiries until it confirms. */
    static final String[][] BOARDS = {
            {"Rajasthan", "Jaipur Vidyut Vitran Nigam", "7.95", "250", "1"},
            {"Rajasthan", "Ajmer Vidyut Vitran Nigam", "7.50", "230", "2"},
            {"Delhi", "Delhi Power Distribution", "6.20", "125", "1"},
            {"Maharashtra", "Maharashtra State Electricity Board", "8.40", "110", "2"},
    };

    /** The company's accounts retailers pay into, per method: banks, third-party apps, UPI, QR. */
    static final String BANKS = "[{bankName:'Union Trade Bank',accno:'501002003004',ifsc:'UTBK0000412',"
            + "accountHolderName:'Softpay Services',branch_name:'Jaipur Main'},{bankName:'City Cooperative Bank',"
            + "accno:'20040060080',ifsc:'CCBK0000077',accountHolderName:'Softpay Services',branch_name:'C-Scheme'}]";
    static final String APPS = "[{application_name:'PayWallet',mob_number:'9811100011',account_holder_name:'Softpay Services'}]";
    static final String UPIS = "[{upi_id:'softpay@unionbank',account_name:'Softpay Services'}]";
    static final String QRS = "[{account_holder_name:'Softpay Services QR',file_name:'qr_collect.png'}]";

    static final String PAN_COUPON_COST = "107";
    static final String RAZORPAY_KEY = "rzp_key_softpay";
    static final BigDecimal TOP_UP_LIMIT = new BigDecimal(2000);

    private static final SecureRandom random = new SecureRandom();
    private static int serial = 1000;

    private BillsCalls() {
    }

    static void register(BackEnd be) {
        be.on("getBoards", a -> {
            JSONArray boards = new JSONArray();
            for (String[] b : BOARDS) {
                if (b[0].equalsIgnoreCase(a.optString("state"))) {
                    boards.put(new JSONObject().put("boardname", b[1]));
                }
            }
            return boards.toString();
        });
        be.on("getBill", a -> {
            JSONObject bill = bill(be, a.optString("state"), a.optString("board"), a.optString("custoId"));
            if (bill == null) {
                return "";
            }
            JSONObject reply = new JSONObject();
            for (String key : new String[]{"operator", "status", "message", "dueAmount", "dueDate", "customerName",
                    "billNumber", "billDate", "billPeriod", "refId"}) {
                reply.put(key, bill.getString(key));
            }
            return reply.toString();
        });
        be.on("balanceCheck", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            return r == null ? "" : r.optString("wallet");
        });
        be.on("detectElectricityBillPayComission", a -> commission(be, a));
        be.on("detectElectricityBillPayComissionManual", a -> commission(be, a));
        be.on("payBillOnLine", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            JSONObject bill = kept(be, a.optString("board"), a.optString("custoId"));
            BigDecimal amount = amount(a.optString("amount"));
            if (r == null || bill == null || amount == null) {
                return "Failed";
            }
            if (amount.compareTo(BackEnd.money(r, "wallet")) > 0 || amount.compareTo(due(bill)) != 0) {
                return new JSONObject().put("operation", "Failed").toString();
            }
            JSONObject p = pay(be, r, bill, amount, "Online", "pending");
            return new JSONObject().put("operation", "Successful").put("paneloperation", "Successful")
                    .put("orderId", p.getString("orderid")).put("status", p.getString("status"))
                    .put("mobile", p.getString("consumernumber")).put("Amount", p.getString("amount"))
                    .put("TransId", p.getString("transid")).put("service", "Electricity")
                    .put("resText", "Bill payment accepted by " + p.getString("board")).put("creditUsed", p.getString("amount"))
                    .put("board", p.getString("board")).put("billAmount", p.getString("billamount"))
                    .put("walletBalance", r.getString("wallet")).toString();
        });
        be.on("payBillManual", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            JSONObject bill = kept(be, a.optString("operatorN"), a.optString("consumerNo"));
            BigDecimal total = amount(a.optString("totalamount"));
            if (r == null || bill == null || total == null || total.compareTo(BackEnd.money(r, "wallet")) > 0
                    || total.compareTo(due(bill)) > 0) {
                return "failed";
            }
            JSONObject p = pay(be, r, bill, total, "Offline", "requested");
            p.put("cycles", a.optString("cycleone") + "~" + a.optString("cycletwo") + "~" + a.optString("cyclethree"))
                    .put("customerphone", a.optString("consumerP"));
            return r.getString("wallet");
        });
        be.on("checkStatusElectricityBillInstantRefresh", a -> {
            JSONObject p = payment(be, a.optString("txnId"), null);
            if (p == null || !p.getString("type").equals("Online")) {
                return new JSONObject().put("sts", "failed").put("resp", "Transaction not found").toString();
            }
            enquire(p);
            return new JSONObject().put("sts", "success").put("orderId", p.getString("orderid"))
                    .put("status", p.getString("status")).put("mobile", p.getString("consumernumber"))
                    .put("Amount", p.getString("amount")).put("TransId", p.getString("transid"))
                    .put("service", "Electricity").put("resText", "Bill payment " + p.getString("status") + " at " + p.getString("board"))
                    .put("wallet_balance", be.retailer(p.getString("uid")).getString("wallet")).toString();
        });
        be.on("checkStatusElectricityBill", a -> {
            JSONObject p = payment(be, a.optString("txnId"), null);
            if (p == null || !p.getString("type").equals("Online")) {
                return new JSONObject().put("sts", "failed").put("resp", "Transaction not found").toString();
            }
            enquire(p);
            return new JSONObject().put("sts", "success").put("status", p.getString("status"))
                    .put("wallet_balance", be.retailer(p.getString("uid")).getString("wallet")).toString();
        });
        be.on("generatePrintingLinkForElectricity", a -> {
            JSONObject p = payment(be, a.optString("orderid"), a.optString("uid"));
            if (p == null) {
                return "";
            }
            if (!p.has("printkey")) {
                p.put("printkey", token(8));
            }
            return p.getString("printkey");
        });
        be.page("ElectricBillPayReport.aspx", a -> {
            JSONObject p = PayoutCalls.one(be, "electricity", "printkey", a.optString("rm"));
            if (p == null || !p.getString("uid").equals(a.optString("xm"))) {
                return "<html><body><p>Receipt not found</p></body></html>";
            }
            StringBuilder html = new StringBuilder("<html><body><h3>").append(be.retailer(p.getString("uid")).optString("business_name"))
                    .append("</h3><p>Electricity bill receipt</p><table>");
            for (String k : new String[]{"orderid", "transid", "board", "consumernumber", "customername", "amount", "date", "status"}) {
                html.append("<tr><td>").append(k).append("</td><td>").append(p.getString(k)).append("</td></tr>");
            }
            return html.append("</table></body></html>").toString();
        });
        be.on("getElectricityReport", a -> {
            String phrase = a.optString("phrase").toLowerCase(Locale.ROOT);
            JSONArray rows = new JSONArray();
            for (JSONObject p : be.records("electricity")) {
                boolean match = phrase.matches("\\d{4}-\\d{2}-\\d{2}") ? p.getString("date").startsWith(phrase)
                        : (p.getString("orderid") + " " + p.getString("consumernumber") + " " + p.getString("customername"))
                        .toLowerCase(Locale.ROOT).contains(phrase);
                if (match && p.getString("uid").equals(a.optString("uid")) && p.getString("type").equals(a.optString("reportType"))) {
                    rows.put(new JSONObject().put("orderid", p.getString("orderid")).put("consumernumber", p.getString("consumernumber"))
                            .put("customername", p.getString("customername")).put("amount", p.getString("amount"))
                            .put("datetime", new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH).format(parse(p.getString("date"))))
                            .put("status", p.getString("status")));
                }
            }
            return rows.toString();
        });

        be.on("getAllBanksAndThirdPartyAppNames", a -> be.retailer(a.optString("useridmy")) == null ? ""
                : new JSONArray().put(new JSONArray(BANKS)).put(new JSONArray(APPS)).put(new JSONArray(UPIS)).put(new JSONArray(QRS)).toString());
        be.on("makePaymentRequestNew", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            BigDecimal amount = amount(a.optString("amountRequested"));
            if (r == null || amount == null || !account(a.optString("methordName"), a.optString("bankN"), a.optString("accnoNo"))) {
                return "failed";
            }
            for (JSONObject f : be.records("fundrequests")) {
                if (f.getString("TRANSACTION_ID").equalsIgnoreCase(a.optString("transactionId"))) {
                    return "Transaction id is already used";
                }
            }
            be.record("fundrequests", new JSONObject().put("uid", r.getString("uid"))
                    .put("REQUEST_ID", String.valueOf(be.records("fundrequests").size() + 1)).put("AMOUNT", BackEnd.money(amount))
                    .put("TRANSACTION_ID", a.optString("transactionId")).put("METHORD_NAME", a.optString("methordName"))
                    .put("BANK_NAME", a.optString("bankN")).put("ACCNO", a.optString("accnoNo"))
                    .put("REQUESTED_DATE", a.optString("requesteddate") + " " + new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date()))
                    .put("FEEDBACK_DATE", "").put("REQUEST_STATUS", "pending").put("USER_REMARKS", a.optString("remar"))
                    .put("COMMENT_ADMIN", "").put("REJECT_PURPOSE", ""));
            return "success";
        });
        be.on("Showaddfundrequests", a -> {
            String from = a.optString("df"), to = a.optString("dt"), phrase = a.optString("searchT").toLowerCase(Locale.ROOT);
            JSONArray rows = new JSONArray();
            for (JSONObject f : be.records("fundrequests")) {
                String day = f.getString("REQUESTED_DATE").substring(0, 10);
                boolean inDates = from.isEmpty() || (day.compareTo(from) >= 0 && day.compareTo(to) <= 0);
                String text = (f.getString("TRANSACTION_ID") + " " + f.getString("BANK_NAME") + " " + f.getString("METHORD_NAME")
                        + " " + f.getString("REQUEST_STATUS")).toLowerCase(Locale.ROOT);
                if (f.getString("uid").equals(a.optString("userid")) && inDates && text.contains(phrase)) {
                    JSONObject row = new JSONObject(f.toString());
                    row.remove("uid");
                    rows.put(row);
                }
            }
            return rows.toString();
        });
        be.on("generateorderid", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return "";
            }
            String id = "ORD" + next();
            be.record("paytmorders", new JSONObject().put("uid", r.getString("uid")).put("orderid", id).put("status", "created"));
            return id;
        });
        be.on("GenerateCheckSum", a -> {
            JSONObject o = order(be, "paytmorders", a.optString("orderid"), a.optString("CUST_ID"));
            if (o == null) {
                return "";
            }
            StringBuilder text = new StringBuilder();
            for (String key : new String[]{"MID", "WEBSITE", "INDUSTRY_TYPE_ID", "CHANNEL_ID", "orderid", "CUST_ID",
                    "MOBILE_NO", "EMAIL", "deduvtable_amount", "CALLBACK_URL"}) {
                text.append(a.optString(key)).append('|');
            }
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            o.put("amount", a.optString("deduvtable_amount")).put("checksum", hex.toString());
            return hex.toString();
        });
        be.on("addbalance", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            JSONObject o = order(be, "paytmorders", a.optString("ORDERID"), a.optString("uid"));
            BigDecimal amount = amount(a.optString("amount"));
            if (r == null || o == null || amount == null || !o.getString("status").equals("created") || a.optString("TXNID").isEmpty()) {
                return "";
            }
            o.put("status", "paid").put("txnid", a.optString("TXNID"));
            be.move("wallet", r, amount, "Wallet top-up by Paytm, order " + o.getString("orderid"));
            return r.getString("wallet");
        });

        be.on("applyforvirtualaccount", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null || r.optJSONObject("virtualaccount") != null) {
                return new JSONObject().put("status", "failed").put("reason", r == null ? "Unknown retailer"
                        : "A virtual account already exists").toString();
            }
            String digits = r.getString("uid").replaceAll("\\D", "");
            String user = "softpay" + digits;
            JSONObject account = new JSONObject().put("virtual_account_id", "va_" + r.getString("uid"))
                    .put("accno", "2223330" + String.format("%06d", Long.parseLong("0" + digits))).put("ifsc", "CLCT0000001")
                    .put("bankname", "Collect Bank").put("accholderName", r.optString("business_name"))
                    .put("vpa_id", "vpa_" + r.getString("uid")).put("user_name", user).put("handel", "collect")
                    .put("address", user + "@collect");
            r.put("virtualaccount", account);
            return new JSONObject().put("status", "success").put("virtual_accont_umber", account.getString("accno"))
                    .put("ifsc", account.getString("ifsc")).put("bank_name", account.getString("bankname"))
                    .put("username", user).put("handle", account.getString("handel"))
                    .put("address", account.getString("address")).toString();
        });
        be.on("createorderrazore", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            BigDecimal amount = amount(a.optString("amount"));
            if (r == null || amount == null || amount.compareTo(TOP_UP_LIMIT) > 0) {
                return new JSONObject().put("status", "failed").put("reason", "Amount must be from 1 to 2000").toString();
            }
            String id = "order_" + next();
            be.record("razorpayorders", new JSONObject().put("uid", r.getString("uid")).put("orderid", id)
                    .put("amount", BackEnd.money(amount)).put("status", "created").put("paymentid", "").put("date", BackEnd.now()));
            return new JSONObject().put("status", "success").put("orderid", id).put("note", RAZORPAY_KEY)
                    .put("name", r.optString("business_name")).put("email", r.optString("email"))
                    .put("mob", r.optString("phone")).toString();
        });
        be.on("processBalance", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            JSONObject o = order(be, "razorpayorders", a.optString("razorpay_order_id"), a.optString("uid"));
            if (r == null || o == null || !o.getString("status").equals("created") || a.optString("razorpay_payment_id").isEmpty()) {
                return new JSONObject().put("status", "failed").put("description", "Payment not found for this order")
                        .put("balance", r == null ? "" : r.getString("wallet")).toString();
            }
            o.put("status", "captured").put("paymentid", a.optString("razorpay_payment_id"));
            be.move("wallet", r, new BigDecimal(o.getString("amount")), "Wallet top-up by Razorpay, order " + o.getString("orderid"));
            return new JSONObject().put("status", "success").put("description", "Payment captured")
                    .put("balance", r.getString("wallet")).toString();
        });
        be.on("getSmartPaymentReport", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            JSONArray rows = new JSONArray().put(new JSONArray().put("paymentid").put("customerid").put("amount").put("accountid")
                    .put("status").put("method").put("contact").put("bankrrn").put("datetime"));
            if (r == null) {
                return rows.toString();
            }
            JSONObject account = r.optJSONObject("virtualaccount");
            for (JSONObject o : be.records("razorpayorders")) {
                String day = o.getString("date").substring(0, 10);
                if (o.getString("uid").equals(r.getString("uid")) && day.compareTo(a.optString("datefrom")) >= 0
                        && day.compareTo(a.optString("dateto")) <= 0) {
                    String pay = o.getString("paymentid");
                    rows.put(new JSONArray().put(pay).put(r.getString("uid")).put(o.getString("amount"))
                            .put(account == null ? "" : account.getString("virtual_account_id")).put(o.getString("status"))
                            .put("razorpay").put(r.optString("phone")).put(pay.isEmpty() ? "" : "RRN" + Math.floorMod(pay.hashCode(), 100000000))
                            .put(o.getString("date")));
                }
            }
            return rows.toString();
        });

        be.on("getPSADeialFunction", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            return r == null ? "" : new JSONObject().put("psa", r.optString("psa")).put("percouponcost", PAN_COUPON_COST).toString();
        });
        be.on("requestForPanUser", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return "Unknown retailer";
            }
            if (!r.optString("psa").isEmpty()) {
                return "You already have PSA ID " + r.getString("psa");
            }
            for (JSONObject q : be.records("psarequests")) {
                if (q.getString("uid").equals(r.getString("uid"))) {
                    return "Your PSA ID request is already pending";
                }
            }
            be.record("psarequests", new JSONObject().put("uid", r.getString("uid")).put("date", BackEnd.now()));
            return "PSA ID request placed. Request no. " + be.records("psarequests").size();
        });
        be.on("RequestForPanCOUponHy", a -> {
            JSONObject r = be.retailer(a.optString("userid"));
            if (r == null) {
                return new JSONObject().put("responce", "failed").put("walletbalance", "0").toString();
            }
            int count;
            try {
                count = Integer.parseInt(a.optString("number_of_pan"));
            } catch (NumberFormatException e) {
                count = 0;
            }
            BigDecimal cost = new BigDecimal(PAN_COUPON_COST).multiply(new BigDecimal(count));
            if (count <= 0 || r.optString("psa").isEmpty() || cost.compareTo(BackEnd.money(r, "wallet")) > 0) {
                return new JSONObject().put("responce", "failed").put("walletbalance", r.getString("wallet")).toString();
            }
            be.move("wallet", r, cost.negate(), count + " PAN coupons for PSA " + r.getString("psa"));
            be.record("pancoupons", new JSONObject().put("uid", r.getString("uid")).put("psa", r.getString("psa"))
                    .put("coupons", count).put("amount", BackEnd.money(cost)).put("date", BackEnd.now()));
            return new JSONObject().put("responce", "success").put("walletbalance", r.getString("wallet")).toString();
        });
        be.on("insu", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return "";
            }
            String token = token(12);
            be.record("insurance", new JSONObject().put("uid", r.getString("uid")).put("token", token).put("date", BackEnd.now()));
            return token;
        });
    }

    /** The bill of a consumer of a board, computed on the first fetch and kept; null for an unknown board or number. */
    static JSONObject bill(BackEnd be, String state, String board, String consumer) throws Exception {
        String[] b = null;
        for (String[] row : BOARDS) {
            if (row[0].equalsIgnoreCase(state) && row[1].equalsIgnoreCase(board)) {
                b = row;
            }
        }
        if (b == null || !consumer.matches("\\d{8,12}")) {
            return null;
        }
        if (kept(be, b[1], consumer) == null) {
            int units = 0;
            for (int i = 0; i < consumer.length(); i++) {
                units += (consumer.charAt(i) - '0') * (i + 7);
            }
            units = 60 + units % 240;
            BigDecimal due = new BigDecimal(b[2]).multiply(new BigDecimal(units)).add(new BigDecimal(b[3]))
                    .setScale(0, RoundingMode.HALF_UP);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            long now = System.currentTimeMillis(), dayMs = 86400000L;
            be.record("bills", new JSONObject().put("operator", b[1]).put("consumer", consumer).put("status", "unpaid")
                    .put("message", units + " units at " + b[2] + " per unit").put("dueAmount", BackEnd.money(due))
                    .put("dueDate", day.format(new Date(now + 15 * dayMs))).put("customerName", "Consumer " + consumer)
                    .put("billNumber", "BN" + consumer.substring(consumer.length() - 6) + units)
                    .put("billDate", day.format(new Date(now))).put("billPeriod", day.format(new Date(now - 30 * dayMs))
                            + " to " + day.format(new Date(now))).put("refId", "REF" + next()).put("confirm", b[4]));
        }
        return kept(be, b[1], consumer);
    }

    /** The bill the server keeps for a board's consumer, or null. */
    private static JSONObject kept(BackEnd be, String board, String consumer) {
        for (JSONObject bill : be.records("bills")) {
            if (bill.optString("operator").equals(board) && bill.optString("consumer").equals(consumer)) {
                return bill;
            }
        }
        return null;
    }

    private static String commission(BackEnd be, JSONObject a) {
        JSONObject r = be.retailer(a.optString("uid"));
        return r != null && r.optString("comission").equalsIgnoreCase("set") ? "ok" : "Commission is not set";
    }

    private static BigDecimal due(JSONObject bill) {
        return new BigDecimal(bill.optString("dueAmount"));
    }

    /** Debits the wallet for a bill, lowers what the bill still owes and keeps the payment with its status. */
    private static JSONObject pay(BackEnd be, JSONObject r, JSONObject bill, BigDecimal amount, String type, String status)
            throws Exception {
        String n = next();
        String left = BackEnd.money(due(bill).subtract(amount));
        be.move("wallet", r, amount.negate(), "Electricity bill " + bill.getString("operator") + " consumer " + bill.getString("consumer"));
        JSONObject p = new JSONObject().put("uid", r.getString("uid")).put("orderid", "EB" + n).put("transid", "ETX" + n)
                .put("type", type).put("status", status).put("board", bill.getString("operator"))
                .put("consumernumber", bill.getString("consumer"))
                .put("customername", bill.getString("customerName")).put("amount", BackEnd.money(amount))
                .put("billamount", bill.getString("dueAmount")).put("confirm", bill.getString("confirm"))
                .put("enquiries", 0).put("date", BackEnd.now());
        bill.put("dueAmount", left).put("status", new BigDecimal(left).signum() == 0 ? "paid" : "partpaid");
        be.record("electricity", p);
        return p;
    }

    /** The board answers an enquiry: a pending payment is confirmed once it has been asked as often as it needs. */
    private static void enquire(JSONObject p) throws Exception {
        p.put("enquiries", p.getInt("enquiries") + 1);
        if (p.getString("status").equals("pending") && p.getInt("enquiries") >= Integer.parseInt(p.getString("confirm"))) {
            p.put("status", "success");
        }
    }

    /** A bill payment by its order id or transaction id (of the retailer, when one is given). */
    private static JSONObject payment(BackEnd be, String id, String uid) {
        for (JSONObject p : be.records("electricity")) {
            if ((p.optString("orderid").equals(id) || p.optString("transid").equals(id)) && (uid == null || p.optString("uid").equals(uid))) {
                return p;
            }
        }
        return null;
    }

    private static JSONObject order(BackEnd be, String kind, String id, String uid) {
        for (JSONObject o : be.records(kind)) {
            if (o.optString("orderid").equals(id) && o.optString("uid").equals(uid)) {
                return o;
            }
        }
        return null;
    }

    /** True when the account is one of the company's accounts for the method, as MyAccount fills name and number. */
    private static boolean account(String method, String name, String number) throws Exception {
        String list = method.equals("Bank") ? BANKS : method.equals("3rd Party Application") ? APPS
                : method.equals("UPI") ? UPIS : method.equals("QR") ? QRS : "[]";
        String[] keys = method.equals("Bank") ? new String[]{"bankName", "accno"} : method.equals("3rd Party Application")
                ? new String[]{"application_name", "mob_number"} : method.equals("UPI") ? new String[]{"upi_id", "upi_id"}
                : new String[]{"account_holder_name", "account_holder_name"};
        JSONArray accounts = new JSONArray(list);
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject o = accounts.getJSONObject(i);
            if (o.getString(keys[0]).equals(name) && o.getString(keys[1]).equals(number)) {
                return true;
            }
        }
        return false;
    }

    /** A positive money amount, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal a = new BigDecimal(text.trim());
            return a.signum() > 0 ? a : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date parse(String date) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(date);
    }

    private static synchronized String next() {
        return String.valueOf(++serial);
    }

    private static String token(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02x", random.nextInt(256)));
        }
        return hex.toString();
    }
}

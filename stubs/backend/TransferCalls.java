/*
 * Stand-in back-end (see BackEnd): the money-transfer functions. DMT: the joining request, customers registered by
 * an agent (marchent_key) with an OTP sent to the customer, their recipients, transfers confirmed by an OTP sent to
 * the retailer that debit the wallet by the amount plus 1%, the report and the print page of the slips. IMT: the
 * retailer's beneficiaries, IFSC look-up, paid name check, transfers confirmed by the retailer's OTP, the report,
 * retry and status refresh. The DMT checksum is checked with the merchant id, DMT key and salt the app reads from
 * src/main/res/values/strings.xml. The banks (branches by IFSC, with their IMPS state, and the accounts they hold)
 * are the data file stubs/backend/transfer-banks.json: "up" credits at once, "down" keeps a transfer PENDING until
 * it is sent again, "slow" leaves it PENDING_BANK until the bank is asked for its status.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class TransferCalls {

    static final String BANKS = "stubs/backend/transfer-banks.json";
    static final String STRINGS = "src/main/res/values/strings.xml";
    static final BigDecimal DMT_CHARGE = new BigDecimal("0.01");
    static final BigDecimal NAME_CHECK = new BigDecimal(5);
    static final int PAGE = 10;

    private final BackEnd be;
    private final Map<String, String> strings = new HashMap<>();
    private final Map<String, JSONObject> branches = new HashMap<>();
    private final List<JSONObject> accounts = new ArrayList<>();
    private final List<JSONObject> customers = new ArrayList<>();
    private final List<JSONObject> recipients = new ArrayList<>();
    private final List<JSONObject> dmtTransfers = new ArrayList<>();
    private final Map<String, JSONObject> slipKeys = new HashMap<>();
    private final List<JSONObject> beneficiaries = new ArrayList<>();
    private final List<JSONObject> imtTransfers = new ArrayList<>();
    private final Set<String> imtConfirmed = new HashSet<>();
    private int serial = 1000;

    private TransferCalls(BackEnd be) throws Exception {
        this.be = be;
        Matcher m = Pattern.compile("<string name=\"(\\w+)\">([^<]*)</string>")
                .matcher(new String(Files.readAllBytes(Paths.get(STRINGS)), StandardCharsets.UTF_8));
        while (m.find()) {
            strings.put(m.group(1), m.group(2));
        }
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(BANKS)), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("branches");
        for (int i = 0; i < list.length(); i++) {
            branches.put(list.getJSONObject(i).getString("IFSC"), list.getJSONObject(i));
        }
        list = data.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            accounts.add(list.getJSONObject(i));
        }
    }

    static void register(BackEnd be) throws Exception {
        TransferCalls t = new TransferCalls(be);
        t.dmt();
        t.imt();
    }

    private void dmt() {
        be.on("DMT_JOINING_REQUEST", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return "Unknown retailer";
            }
            if (!AepsAccountCalls.mine(be.records("dmtjoining"), r).isEmpty()) {
                return "You have already applied for DMT";
            }
            be.record("dmtjoining", new JSONObject().put("uid", r.getString("uid")));
            return "Your DMT joining request is submitted";
        });
        be.on("getRegisteredDmtUser", a -> {
            String phone = a.optString("phone");
            if (agent(a) == null || !signed(a, a.optString("agentid") + phone)) {
                return new JSONObject().put("sts", "false").toString();
            }
            JSONObject c = customer(a.optString("agentid"), phone);
            if (c == null) {
                be.sendOtp("dmtcustomer", phone);
                return new JSONObject().put("sts", "true").toString();
            }
            return new JSONObject(c.toString()).put("sts", "selfData").toString();
        });
        be.on("registerCustomer", a -> {
            String agentId = a.optString("agentid"), phone = a.optString("phone"), otp = a.optString("onetimepass");
            if (agent(a) == null || !signed(a, agentId + phone + a.optString("name") + otp)) {
                return "failed:Checksum does not match";
            }
            if (customer(agentId, phone) != null) {
                return "failed:Customer is already registered";
            }
            if (!be.useOtp("dmtcustomer", phone, otp)) {
                return "failed:OTP does't match";
            }
            JSONObject c = new JSONObject().put("customer_id", "C" + (++serial)).put("agentid", agentId)
                    .put("mobile", phone).put("custName", a.optString("name")).put("custAddrs", a.optString("address"))
                    .put("dob", a.optString("dateofbirth"));
            customers.add(c);
            return "success:" + c.getString("customer_id");
        });
        be.on("fetchRecipieants", a -> {
            String phone = a.optString("phone");
            JSONObject c = customer(a.optString("agentid"), phone);
            if (agent(a) == null || !signed(a, a.optString("agentid") + phone) || c == null) {
                return new JSONObject().put("sts", "false").put("errMsg", "E01")
                        .put("msg", c == null ? "Customer not found" : "Checksum does not match").toString();
            }
            JSONArray list = new JSONArray();
            for (JSONObject p : recipients) {
                if (p.getString("cust_id").equals(c.getString("customer_id"))) {
                    list.put(p);
                }
            }
            return new JSONObject().put("sts", "true").put("senderId", c.getString("customer_id"))
                    .put("msg", list.length() + " recipients").put("recepList", list).toString();
        });
        be.on("createRecipieants", a -> {
            String phone = a.optString("phone"), accno = a.optString("accno"), ifsc = a.optString("ifscN").toUpperCase();
            JSONObject c = customer(a.optString("agentid"), phone);
            if (agent(a) == null || !signed(a, a.optString("agentid") + phone + a.optString("recpmobile") + accno
                    + a.optString("ifscN"))) {
                return "Checksum does not match";
            }
            if (c == null || !c.getString("customer_id").equals(a.optString("customerid"))) {
                return "Customer not found";
            }
            JSONObject branch = branches.get(ifsc);
            if (branch == null) {
                return "Invalid IFSC";
            }
            for (JSONObject p : recipients) {
                if (p.getString("cust_id").equals(c.getString("customer_id")) && p.getString("accnt_no").equals(accno)) {
                    return "Recipient already exists";
                }
            }
            recipients.add(new JSONObject().put("recp_id", "RP" + (++serial)).put("accnt_name", a.optString("Name"))
                    .put("bank", branch.getString("BANK")).put("accnt_no", accno).put("ifsc", ifsc)
                    .put("cust_id", c.getString("customer_id")));
            return "success";
        });
        be.on("sendconfotpdmt", a -> {
            JSONObject r = be.byPhone(a.optString("phone"));
            if (r == null) {
                return "Mobile number is not registered:";
            }
            return "OTP sent to your registered mobile number:" + be.sendOtp("dmtsend", r.getString("phone"));
        });
        be.on("InitiateDMTTransfer", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null || !r.optString("marchent_key").equals(a.optString("agntid"))
                    || !a.optString("marchentid").equals(strings.get("marchentid"))
                    || !a.optString("dmtkey").equals(strings.get("dmtkey"))
                    || !a.optString("saultKey").equals(strings.get("saultkey"))) {
                return failed("Agent is not authorised for DMT");
            }
            JSONObject p = null;
            for (JSONObject q : recipients) {
                if (q.getString("recp_id").equals(a.optString("recipiantId")) && q.getString("cust_id").equals(a.optString("phone"))
                        && q.getString("accnt_no").equals(a.optString("accno"))) {
                    p = q;
                }
            }
            if (p == null) {
                return failed("Recipient not found");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(a.optString("amt")).setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                return failed("Invalid amount");
            }
            BigDecimal debit = amount.add(amount.multiply(DMT_CHARGE)).setScale(2, RoundingMode.HALF_UP);
            if (amount.signum() <= 0) {
                return failed("Invalid amount");
            }
            BigDecimal wallet = BackEnd.money(r, "wallet");
            if (wallet.compareTo(debit) < 0) {
                return failed("Insufficient Balance");
            }
            String now = BackEnd.now();
            JSONObject t = new JSONObject().put("recpName", p.getString("accnt_name")).put("accNo", p.getString("accnt_no"))
                    .put("amount", BackEnd.money(amount)).put("impstxn", "IMPS" + System.currentTimeMillis() % 100000000 + (++serial))
                    .put("timestamp", now);
            be.move("wallet", r, debit.negate(), "DMT to " + p.getString("accnt_name") + " A/c " + p.getString("accnt_no") + " "
                    + t.getString("impstxn"));
            dmtTransfers.add(new JSONObject(t.toString()).put("uid", r.getString("uid")).put("agentid", a.optString("agntid"))
                    .put("customer_id", p.getString("cust_id")).put("ifsc", p.getString("ifsc")).put("bank", p.getString("bank"))
                    .put("charge", BackEnd.money(debit.subtract(amount))).put("status", "success"));
            return new JSONObject().put("status", "success").put("presentbalance", r.getString("wallet"))
                    .put("transactiondetail", new JSONArray().put(t)).toString();
        });
        be.on("getuid", a -> {
            JSONObject r = byKey(a.optString("marchent_key"));
            return r == null ? "" : r.getString("uid");
        });
        be.on("getrequestkeydmt", a -> slipKey(a.optString("uid"), a.optString("impstxn").split("`")));
        be.on("getrequestkeyfordmt", a -> slipKey(a.optString("uid"), a.optString("impstxnid")));
        be.on("getdmtreport", a -> {
            String phrase = a.optString("searchphrease").toLowerCase();
            JSONArray list = new JSONArray();
            for (JSONObject t : dmtTransfers) {
                boolean match = phrase.matches("\\d{4}-\\d{2}-\\d{2}") ? t.getString("timestamp").startsWith(phrase)
                        : (t.getString("recpName") + " " + t.getString("accNo") + " " + t.getString("impstxn") + " "
                        + t.getString("status")).toLowerCase().contains(phrase);
                if (t.getString("agentid").equals(a.optString("agentid")) && !a.optString("agentid").isEmpty() && match) {
                    list.put(new JSONObject().put("recpname", t.getString("recpName")).put("recpaccno", t.getString("accNo"))
                            .put("impstxn", t.getString("impstxn")).put("amount", t.getString("amount"))
                            .put("datetime", t.getString("timestamp")).put("status", t.getString("status")));
                }
            }
            return list.toString();
        });
        be.page("PrintDMTReport.aspx", a -> {
            JSONObject slip = slipKeys.get(a.optString("rm"));
            if (slip == null || !slip.getString("uid").equals(a.optString("xm"))) {
                return "<html><body><p>Receipt not found</p></body></html>";
            }
            JSONObject r = be.retailer(slip.getString("uid"));
            StringBuilder page = new StringBuilder("<html><body><h3>").append(r.optString("business_name"))
                    .append("</h3><p>DMT receipt</p><table><tr><th>Name</th><th>Account</th><th>IFSC</th><th>Txn Id</th>"
                            + "<th>Amount</th><th>Charge</th><th>Date</th><th>Status</th></tr>");
            JSONArray ids = slip.getJSONArray("impstxn");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject t = dmt(ids.getString(i));
                page.append("<tr><td>").append(t.getString("recpName")).append("</td><td>").append(t.getString("accNo"))
                        .append("</td><td>").append(t.getString("ifsc")).append("</td><td>").append(t.getString("impstxn"))
                        .append("</td><td>").append(t.getString("amount")).append("</td><td>").append(t.getString("charge"))
                        .append("</td><td>").append(t.getString("timestamp")).append("</td><td>").append(t.getString("status"))
                        .append("</td></tr>");
            }
            return page.append("</table></body></html>").toString();
        });
    }

    private void imt() {
        be.on("getbeneficiary", a -> {
            JSONArray list = new JSONArray();
            String phrase = a.optString("searchphrease").toLowerCase();
            for (JSONObject b : beneficiaries) {
                if (b.getString("uid").equals(a.optString("uid")) && (b.getString("personname") + " " + b.getString("accountno")
                        + " " + b.getString("ifsc") + " " + b.getString("phonenumber") + " " + b.getString("bankame"))
                        .toLowerCase().contains(phrase)) {
                    list.put(shown(b));
                }
            }
            return list.length() == 0 ? "nodatafound" : list.toString();
        });
        be.on("getbeneficiarygen", a -> {
            JSONArray list = new JSONArray();
            int from = Integer.parseInt(a.optString("location", "0"));
            int n = 0;
            for (JSONObject b : beneficiaries) {
                if (b.getString("uid").equals(a.optString("uid")) && n++ >= from && list.length() < PAGE) {
                    list.put(shown(b));
                }
            }
            return list.toString();
        });
        be.on("deletebenificiary", a -> beneficiaries.removeIf(b -> b.optString("beneficiaryid")
                .equals(a.optString("beneficiaryid"))) ? "success" : "failed");
        be.on("validateifsc", a -> {
            JSONObject branch = branches.get(a.optString("ifsc").trim().toUpperCase());
            if (branch == null) {
                branch = PayoutCalls.branch(be, a.optString("ifsc").trim());
            }
            if (branch == null) {
                return "\"Not Found\"";
            }
            return new JSONObject().put("BANK", branch.getString("BANK")).put("BRANCH", branch.getString("BRANCH"))
                    .put("BANKCODE", branch.getString("BANKCODE")).toString();
        });
        be.on("verifyname", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return new JSONObject().put("sts", "failed").put("Massage", "Retailer not found").put("wallet_balance", "0").toString();
            }
            BigDecimal wallet = BackEnd.money(r, "wallet");
            JSONObject account = account(a.optString("beneficiaryacc"), a.optString("ifsccode"));
            String message = wallet.compareTo(NAME_CHECK) < 0 ? "Insufficient wallet balance"
                    : !branches.containsKey(a.optString("ifsccode").toUpperCase()) ? "Invalid IFSC"
                    : account == null ? "Account not found at the bank" : null;
            if (message != null) {
                return new JSONObject().put("sts", "failed").put("Massage", message).put("wallet_balance", r.getString("wallet")).toString();
            }
            be.move("wallet", r, NAME_CHECK.negate(), "Name verification A/c " + a.optString("beneficiaryacc"));
            return new JSONObject().put("sts", "success").put("Name", account.getString("name"))
                    .put("wallet_balance", r.getString("wallet")).toString();
        });
        be.on("createbeneficiary", a -> {
            String uid = a.optString("uid"), accno = a.optString("accno");
            if (be.retailer(uid) == null || accno.isEmpty() || !branches.containsKey(a.optString("ifsc").toUpperCase())) {
                return "failed";
            }
            JSONObject b = null;
            for (JSONObject q : beneficiaries) {
                if (q.getString("uid").equals(uid) && q.getString("accountno").equals(accno)) {
                    b = q;
                }
            }
            if (b == null) {
                b = new JSONObject().put("beneficiaryid", "B" + (++serial)).put("uid", uid).put("accountno", accno);
                beneficiaries.add(b);
            }
            b.put("personname", a.optString("name")).put("ifsc", a.optString("ifsc").toUpperCase())
                    .put("phonenumber", a.optString("mobile")).put("bankame", a.optString("bnk_name"))
                    .put("branchname", a.optString("branch")).put("email", a.optString("email"))
                    .put("isvarified", a.optString("isverified"));
            return "success";
        });
        be.on("sendotptoverifyretailer", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return "Unknown retailer";
            }
            be.sendOtp("retailer", r.getString("phone"));
            return "ok";
        });
        be.on("confotpforimt", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null || !be.useOtp("retailer", r.getString("phone"), a.optString("otp"))) {
                return "failed";
            }
            imtConfirmed.add(r.getString("uid"));
            return "success";
        });
        be.on("executeimttransaction", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return imtReply("Wallet not found", "0", null);
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(a.optString("amount")).setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                amount = BigDecimal.ZERO;
            }
            BigDecimal wallet = BackEnd.money(r, "wallet");
            if (amount.signum() <= 0) {
                return imtReply("Amount should be greater than zero", r.getString("wallet"), null);
            }
            if (wallet.compareTo(amount) < 0) {
                return imtReply("Insufficient balance", r.getString("wallet"), null);
            }
            if (!imtConfirmed.remove(r.getString("uid"))) {
                return imtReply("OTP is not verified", r.getString("wallet"), new JSONObject().put("txnId", "").put("transid", "")
                        .put("status", "FAILED"));
            }
            JSONObject t = new JSONObject().put("txnId", "IMT" + (++serial)).put("transid", "").put("uid", r.getString("uid"))
                    .put("personname", a.optString("beneficiaryname")).put("accountno", a.optString("beneficiaryacc"))
                    .put("ifsc", a.optString("ifsccode")).put("phonenumber", a.optString("phone"))
                    .put("bankame", a.optString("bank_name")).put("branchname", a.optString("branch_name"))
                    .put("amout", BackEnd.money(amount)).put("beniId", a.optString("beneficiaryid")).put("date_time", BackEnd.now());
            imtTransfers.add(t);
            be.move("wallet", r, amount.negate(), "IMT to " + t.getString("personname") + " A/c " + t.getString("accountno") + " "
                    + t.getString("txnId"));
            return imtReply(send(r, t), r.getString("wallet"), t);
        });
        be.on("reexecuteimttransaction", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            JSONObject t = imt(a.optString("txnId"));
            if (r == null || t == null || !t.getString("uid").equals(r.getString("uid"))) {
                return imtReply("Wallet not found", r == null ? "0" : r.getString("wallet"), null);
            }
            if (!t.getString("status").equals("PENDING")) {
                return imtReply("Transaction is not pending", r.getString("wallet"), t);
            }
            return imtReply(send(r, t), r.getString("wallet"), t);
        });
        be.on("refreshImtTransaction", a -> {
            JSONObject t = imt(a.optString("txnId"));
            JSONObject r = t == null ? null : be.retailer(t.getString("uid"));
            if (r == null || !t.getString("status").equals("PENDING_BANK")) {
                return new JSONObject().put("resp", "Transaction is not pending at bank").put("balance", r == null ? "0" : r.getString("wallet")).toString();
            }
            String status = account(t.getString("accountno"), t.getString("ifsc")) == null ? "FAILED" : "SUCCESS";
            settle(r, t, status);
            return new JSONObject().put("resp", "success").put("balance", r.getString("wallet")).toString();
        });
        be.on("getimtreport", a -> {
            String from = a.optString("dateFrom"), to = a.optString("dateTo"), phrase = a.optString("phrease").toLowerCase();
            int skip = Integer.parseInt(a.optString("location", "0"));
            JSONArray list = new JSONArray();
            for (JSONObject t : imtTransfers) {
                String day = t.getString("date_time").substring(0, 10);
                if (t.getString("uid").equals(a.optString("uid")) && (from.isEmpty() || day.compareTo(from) >= 0)
                        && (to.isEmpty() || day.compareTo(to) <= 0) && (t.getString("personname") + " " + t.getString("accountno")
                        + " " + t.getString("phonenumber") + " " + t.getString("txnId") + " " + t.getString("status"))
                        .toLowerCase().contains(phrase) && skip-- <= 0 && list.length() < PAGE) {
                    list.put(t);
                }
            }
            return list.toString();
        });
    }

    /** Sends an IMT transfer to the bank; returns the message for the retailer. */
    private String send(JSONObject r, JSONObject t) throws Exception {
        JSONObject branch = branches.get(t.getString("ifsc").toUpperCase());
        if (branch == null || account(t.getString("accountno"), t.getString("ifsc")) == null) {
            settle(r, t, "FAILED");
            return "Beneficiary account not found at the bank, amount refunded";
        }
        switch (branch.getString("imps")) {
            case "down":
                t.put("status", "PENDING");
                return "Bank is not reachable, transaction is pending";
            case "slow":
                t.put("status", "PENDING_BANK");
                return "Transaction sent to bank, awaiting confirmation";
            default:
                settle(r, t, "SUCCESS");
                return "Transaction successful";
        }
    }

    /** Gives a transfer its final status: the bank's reference on success, the amount back to the wallet on failure. */
    private void settle(JSONObject r, JSONObject t, String status) throws Exception {
        t.put("status", status);
        if (status.equals("SUCCESS")) {
            t.put("transid", String.valueOf(100000000000L + (++serial)));
        } else {
            be.move("wallet", r, new BigDecimal(t.getString("amout")), "IMT refund " + t.getString("txnId"));
        }
    }

    private static String imtReply(String resp, String balance, JSONObject t) throws Exception {
        return new JSONObject().put("resp", resp).put("balance", balance).put("TxnId", t == null ? "" : t.getString("txnId"))
                .put("status", t == null ? "" : t.getString("status")).put("TransId", t == null ? "" : t.getString("transid")).toString();
    }

    private static JSONObject shown(JSONObject b) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"personname", "accountno", "ifsc", "phonenumber", "bankame", "branchname", "isvarified",
                "email", "beneficiaryid"}) {
            out.put(key, b.getString(key));
        }
        return out;
    }

    private static String failed(String msg) throws Exception {
        return new JSONObject().put("status", "failed").put("msg", msg).toString();
    }

    /** A request key for the print page of these DMT transfers of the retailer uid, or "" when one is not theirs. */
    private String slipKey(String uid, String... ids) throws Exception {
        JSONArray list = new JSONArray();
        for (String id : ids) {
            JSONObject t = dmt(id);
            if (t == null || !t.getString("uid").equals(uid)) {
                return "";
            }
            list.put(id);
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        slipKeys.put(key, new JSONObject().put("uid", uid).put("impstxn", list));
        return key;
    }

    private JSONObject dmt(String impstxn) throws Exception {
        for (JSONObject t : dmtTransfers) {
            if (t.getString("impstxn").equals(impstxn)) {
                return t;
            }
        }
        return null;
    }

    private JSONObject imt(String txnId) throws Exception {
        for (JSONObject t : imtTransfers) {
            if (t.getString("txnId").equals(txnId)) {
                return t;
            }
        }
        return null;
    }

    private JSONObject account(String accno, String ifsc) throws Exception {
        for (JSONObject a : accounts) {
            if (a.getString("accno").equals(accno) && a.getString("ifsc").equalsIgnoreCase(ifsc)) {
                return a;
            }
        }
        return null;
    }

    private JSONObject customer(String agentId, String phone) throws Exception {
        for (JSONObject c : customers) {
            if (c.getString("agentid").equals(agentId) && c.getString("mobile").equals(phone)) {
                return c;
            }
        }
        return null;
    }

    private JSONObject byKey(String key) {
        for (JSONObject r : be.retailers.values()) {
            if (!key.isEmpty() && r.optString("marchent_key").equals(key)) {
                return r;
            }
        }
        return null;
    }

    /** The agent (retailer) of a DMT call, when the merchant id and DMT key are this merchant's. */
    private JSONObject agent(JSONObject a) {
        if (!a.optString("marchentid").equals(strings.get("marchentid")) || !a.optString("dmtkey").equals(strings.get("dmtkey"))) {
            return null;
        }
        return byKey(a.optString("agentid"));
    }

    /** True when checkSum is the HMAC-SHA256 (keyed with the salt) of merchant id + DMT key + rest, as the app makes it. */
    private boolean signed(JSONObject a, String rest) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(strings.get("saultkey").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] sum = mac.doFinal((strings.get("marchentid") + strings.get("dmtkey") + rest).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(sum).equals(a.optString("checkSum"));
    }
}

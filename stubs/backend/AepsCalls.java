/*
 * Stand-in back-end (see BackEnd): the AEPS banking functions of the fingerprint and iris screens (balance enquiry,
 * cash withdrawal, mini statement) and the withdrawal slip's print key and page. The server keeps one bank account
 * per id (Aadhaar number or virtual id) and bank (IIN): it is opened on first use with an opening balance worked out
 * from the id, and moved by withdrawals, which credit the retailer's trade balance. Every transaction is stored as
 * an "aeps" record with its RRN and status, and with its bank named from the IIN by the bank list the app ships.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class AepsCalls {
    static final String BANKS = "src/main/assets/aepsbanks.json";

    private final BackEnd be;
    /** Bank accounts by "id:IIN": balance and statement rows (oldest first). */
    private final Map<String, JSONObject> accounts = new HashMap<>();
    /** Print keys handed out by getrequestkeyApp: key to merchant transaction id. */
    private final Map<String, String> printKeys = new HashMap<>();
    /** Bank names by IIN, from the list the app picks the IIN from (balance enquiries and statements send no name). */
    private final Map<String, String> banks = new HashMap<>();
    private int sequence;

    private AepsCalls(BackEnd be) throws Exception {
        this.be = be;
        JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get(BANKS)), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            banks.put(list.getJSONObject(i).getString("iin"), list.getJSONObject(i).getString("name"));
        }
    }

    static void register(BackEnd be) throws Exception {
        AepsCalls aeps = new AepsCalls(be);
        for (String f : new String[]{"BalanceInquary", "BalanceInquaryIris"}) {
            be.on(f, aeps::balance);
        }
        for (String f : new String[]{"executeAepsTransaction", "executeAepsTransactionIris"}) {
            be.on(f, aeps::withdraw);
        }
        for (String f : new String[]{"MiniStatement", "MiniStatementIrish"}) {
            be.on(f, aeps::statement);
        }
        be.on("getrequestkeyApp", aeps::printKey);
        be.page("PrintReport.aspx", aeps::printPage);
    }

    private String balance(JSONObject a) throws Exception {
        String refused = refused(a);
        if (refused != null) {
            store(a, "BE", "0", "", "", "Failed", null);
            return result(new JSONObject().put("status", false).put("message", refused));
        }
        JSONObject account = account(a);
        String rrn = rrn();
        store(a, "BE", "0", rrn, txnId(), "Success", account);
        return result(new JSONObject().put("status", true).put("message", "Balance enquiry successful")
                .put("balanceAmount", account.getString("balance")).put("responseCode", "00").put("bankRRN", rrn));
    }

    private String withdraw(JSONObject a) throws Exception {
        String time = now("yyyy-MM-dd HH:mm:ss");
        String txnId = txnId();
        String refused = refused(a);
        BigDecimal amount = null;
        try {
            amount = new BigDecimal(a.optString("amount").trim());
        } catch (NumberFormatException e) {
            refused = refused == null ? "Invalid amount" : refused;
        }
        JSONObject account = refused == null ? account(a) : null;
        if (account != null && (amount.signum() <= 0 || BackEnd.money(account, "balance").compareTo(amount) < 0)) {
            refused = amount.signum() <= 0 ? "Invalid amount" : "Insufficient balance in account";
        }
        JSONObject reply = new JSONObject().put("requestTransactionTime", time)
                .put("transactionAmount", amount == null ? a.optString("amount") : BackEnd.money(amount))
                .put("bankName", a.optString("bankName")).put("govtid", a.optString("govtid"))
                .put("idtype", a.optString("idtype")).put("merchantTxnId", txnId).put("fpTransactionId", "FP" + txnId);
        if (refused != null) {
            store(a, "CW", amount == null ? "0" : BackEnd.money(amount), "", txnId, "Failed", null);
            return result(reply.put("status", false).put("message", refused).put("txnSts", "FAILED")
                    .put("dboperation", false).put("responce", refused).put("bankRRN", ""));
        }
        String rrn = rrn();
        account.put("balance", BackEnd.money(BackEnd.money(account, "balance").subtract(amount)));
        account.getJSONArray("rows").put(row("Dr", amount, "AEPS CW " + rrn));
        JSONObject r = merchant(a);
        be.move("trade", r, amount, "AEPS cash withdrawal, RRN " + rrn);
        store(a, "CW", BackEnd.money(amount), rrn, txnId, "Success", account);
        return result(reply.put("status", true).put("message", "Cash withdrawal successful").put("dboperation", true)
                .put("balance", r.getString("trade")).put("txnSts", "SUCCESS").put("bankRRN", rrn)
                .put("balanceAmount", account.getString("balance")));
    }

    private String statement(JSONObject a) throws Exception {
        String refused = refused(a);
        if (refused != null) {
            store(a, "MS", "0", "", "", "Failed", null);
            return result(new JSONObject().put("status", false).put("message", refused));
        }
        JSONObject account = account(a);
        JSONArray rows = account.getJSONArray("rows"), latest = new JSONArray();
        for (int i = rows.length() - 1; i >= 0 && latest.length() < 10; i--) {
            latest.put(rows.getJSONObject(i));
        }
        String rrn = rrn();
        store(a, "MS", "0", rrn, txnId(), "Success", account);
        JSONObject data = new JSONObject().put("balanceAmount", account.getString("balance")).put("bankRRN", rrn)
                .put("miniStatementStructureModel", latest);
        return result(new JSONObject().put("status", true).put("message", "Mini statement fetched")
                .put("data", data.toString()));
    }

    private String printKey(JSONObject a) throws Exception {
        JSONObject txn = transaction(a.optString("merchantTxnId"), a.optString("subMerchantId"));
        if (txn == null) {
            return "";
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        printKeys.put(key, txn.getString("txnid"));
        return key;
    }

    private String printPage(JSONObject q) throws Exception {
        JSONObject txn = transaction(printKeys.getOrDefault(q.optString("rm"), ""), q.optString("xm"));
        if (txn == null) {
            return "<html><body><p>Report not found</p></body></html>";
        }
        String id = txn.getString("aadhaar");
        return "<html><body><h3>AEPS Cash Withdrawal</h3><table>"
                + "<tr><td>Status</td><td>" + txn.getString("status") + "</td></tr>"
                + "<tr><td>Date</td><td>" + txn.getString("date") + "</td></tr>"
                + "<tr><td>Bank</td><td>" + txn.getString("bank") + "</td></tr>"
                + "<tr><td>Aadhaar</td><td>XXXX-XXXX-" + id.substring(Math.max(0, id.length() - 4)) + "</td></tr>"
                + "<tr><td>RRN</td><td>" + txn.getString("rrn") + "</td></tr>"
                + "<tr><td>Transaction Id</td><td>" + txn.getString("txnid") + "</td></tr>"
                + "<tr><td>Amount</td><td>" + txn.getString("amount") + "</td></tr>"
                + "<tr><td>Account balance</td><td>" + txn.getString("balance") + "</td></tr>"
                + "</table></body></html>";
    }

    /** Why the request can't be served, or null: unknown merchant, no id, no bank, no biometric data (fingers or irises). */
    private String refused(JSONObject a) {
        if (merchant(a) == null) {
            return "Merchant not found";
        }
        if (a.optString("govtid").isEmpty() || a.optString("nationalBankIdentificationNumber").isEmpty()) {
            return "Aadhaar number and bank are required";
        }
        for (String key : new String[]{"SessionData", "SKey", "Hmac", "ci"}) {
            if (a.optString(key).isEmpty()) {
                return "Biometric data not received";
            }
        }
        String count = a.has("iType") ? a.optString("iCount") : a.optString("fCount");
        if (count.isEmpty() || count.equals("0")) {
            return "Biometric data not received";
        }
        if (!a.optString("errCode").equals("0")) {
            return "Biometric capture failed: " + a.optString("errInfo");
        }
        return null;
    }

    /** The retailer whose merchant key the request names. */
    private JSONObject merchant(JSONObject a) {
        String key = a.optString("subMerchantId");
        for (JSONObject r : be.retailers.values()) {
            if (!key.isEmpty() && r.optString("marchent_key").equals(key)) {
                return r;
            }
        }
        return null;
    }

    /** The account of the id at the bank, opened on first use with a balance of 1000 plus the id's last 4 digits. */
    private JSONObject account(JSONObject a) throws Exception {
        String id = a.getString("govtid"), key = id + ":" + a.getString("nationalBankIdentificationNumber");
        if (!accounts.containsKey(key)) {
            String last = id.replaceAll("\\D", "");
            BigDecimal opening = new BigDecimal(1000 + Integer.parseInt("0" + last.substring(Math.max(0, last.length() - 4))));
            accounts.put(key, new JSONObject().put("balance", BackEnd.money(opening))
                    .put("rows", new JSONArray().put(row("Cr", opening, "Opening balance"))));
        }
        return accounts.get(key);
    }

    private JSONObject row(String type, BigDecimal amount, String narration) throws Exception {
        return new JSONObject().put("date", now("dd/MM/yyyy")).put("txnType", type).put("amount", BackEnd.money(amount))
                .put("narration", narration);
    }

    private void store(JSONObject a, String type, String amount, String rrn, String txnId, String status, JSONObject account) throws Exception {
        JSONObject r = merchant(a);
        be.record("aeps", new JSONObject().put("uid", r == null ? "" : r.getString("uid")).put("aadhaar", a.optString("govtid"))
                .put("bank", a.optString("bankName", banks.get(a.optString("nationalBankIdentificationNumber")))).put("type", type)
                .put("amount", BackEnd.money(new BigDecimal(amount))).put("rrn", rrn).put("txnid", txnId).put("status", status)
                .put("date", now("yyyy-MM-dd HH:mm:ss")).put("balance", account == null ? "0.00" : account.getString("balance"))
                .put("subMerchantId", a.optString("subMerchantId")));
    }

    /** The stored transaction with that id made under that merchant key. */
    private JSONObject transaction(String txnId, String merchantKey) throws Exception {
        List<JSONObject> all = new ArrayList<>(be.records("aeps"));
        for (JSONObject t : all) {
            if (!txnId.isEmpty() && t.getString("txnid").equals(txnId) && t.getString("subMerchantId").equals(merchantKey)) {
                return t;
            }
        }
        return null;
    }

    /** A 12-digit retrieval reference number: year digit, day of year, hour and a running number. */
    private String rrn() {
        return now("yDDDHH").substring(3) + String.format("%06d", ++sequence);
    }

    private String txnId() {
        return "MT" + now("yyyyMMddHHmmss") + String.format("%04d", ++sequence);
    }

    private static String now(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    private static String result(JSONObject result) throws Exception {
        return new JSONObject().put("Result", result.toString()).toString();
    }
}

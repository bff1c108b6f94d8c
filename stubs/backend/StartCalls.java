/*
 * Stand-in back-end (see BackEnd): the functions of sign-in, password recovery, security settings, the dashboard,
 * the spin game and the pre-booking order, computed from what the server keeps.
 */
package backend;

import org.json.JSONObject;

import java.math.BigDecimal;

final class StartCalls {

    /** The login reply's fields after "success", in the order LogIn reads them. */
    static final String[] PROFILE = {"uid", "business_name", "contact_person", "email", "phone", "address",
            "usertype", "adhar", "enrollmentstatus", "pin", "district", "state", "pan", "kycstatus", "profileimage",
            "comission", "dmt_comission", "isresetpending", "iskycrequired", "iskycdone", "count"};

    static final BigDecimal SPIN_PRICE = new BigDecimal(2);

    private StartCalls() {
    }

    static void register(BackEnd be) {
        be.on("LoginPhone", a -> {
            JSONObject r = be.byPhone(a.optString("phone"));
            if (r == null) {
                return "Mobile number is not registered";
            }
            if (!r.getString("password").equals(a.optString("pass"))) {
                return "Wrong password";
            }
            String device = a.optString("m_androidId");
            if (r.optString("device").isEmpty()) {
                r.put("device", device);
            } else if (!r.getString("device").equals(device)) {
                return "success_mdeviceNotMatched";
            }
            StringBuilder reply = new StringBuilder("success");
            for (String field : PROFILE) {
                reply.append('~').append(r.optString(field));
            }
            return reply.toString();
        });
        be.on("sendotptoregister", a -> {
            JSONObject r = be.byPhone(a.optString("phone"));
            if (r == null) {
                return "Mobile number is not registered";
            }
            be.sendOtp("device", r.getString("phone"));
            return "ok";
        });
        be.on("confotp", a -> {
            JSONObject r = be.byPhone(a.optString("phone"));
            if (r == null || !be.useOtp("device", r.getString("phone"), a.optString("otp"))) {
                return "failed";
            }
            r.put("device", a.optString("m_androidId"));
            return "success";
        });
        be.on("sendconfotp", a -> {
            JSONObject r = be.byPhone(a.optString("phone"));
            if (r == null) {
                return "Mobile number is not registered";
            }
            be.sendOtp("recover", r.getString("phone"));
            return "success";
        });
        be.on("resetforgottenpassword", a -> {
            JSONObject r = be.byPhone(a.optString("phone"));
            if (r == null || !be.useOtp("recover", r.getString("phone"), a.optString("otp"))) {
                return "OTP does't match";
            }
            r.put("password", a.getString("pass"));
            return "success";
        });
        be.on("resetpassword", a -> {
            JSONObject r = be.byPhone(a.optString("phone"));
            if (r == null || r.optString("isresetpending").equalsIgnoreCase("no")) {
                return "No password reset is pending";
            }
            r.put("password", a.getString("pass"));
            r.put("isresetpending", "no");
            return "success";
        });
        be.on("SendComplain", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return "Unknown retailer";
            }
            be.record("complaints", new JSONObject().put("uid", r.getString("uid")).put("complain", a.optString("complain")));
            return "Your complaint is registered. Complaint no. " + be.records("complaints").size();
        });
        be.on("GetBalance_AEPSBalance", a -> {
            JSONObject r = be.retailer(a.optString("user_id"));
            if (r == null) {
                return "";
            }
            String points = a.optString("pointrecord");
            if (!points.equalsIgnoreCase("notfound")) {
                for (String point : points.split("~")) {
                    spin(be, r, point);
                }
            }
            return r.optString("wallet") + "~" + r.optString("trade") + "~" + r.optString("marchent_key");
        });
        be.on("refreshwallet", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            String type = a.optString("type");
            if (r == null || !(type.equals("wallet") || type.equals("trade"))) {
                return new JSONObject().put("status", "failed").put("response", "Balance not found").toString();
            }
            return new JSONObject().put("status", "success").put("balance", r.optString(type)).toString();
        });
        be.on("getImagesForScroll", a -> be.retailer(a.optString("uid")) == null ? "" : String.join("~", be.banners));
        be.on("storegamereporttoserver", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return new JSONObject().put("status", "failed").put("walletbalance", "0").toString();
            }
            String status = spin(be, r, a.optString("Point")) ? "success" : "failed";
            return new JSONObject().put("status", status).put("walletbalance", r.optString("wallet")).toString();
        });
        be.on("storeprebookorder", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return new JSONObject().put("sts", "failed").put("wallet_balance", "0").toString();
            }
            be.record("prebookorders", a);
            return new JSONObject().put("sts", "success").put("wallet_balance", r.optString("wallet")).toString();
        });
        be.on("isverificationrequired", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            return r == null ? "" : r.optString("fingpayekyc").equalsIgnoreCase("done") ? "done" : "requ";
        });
        be.on("iswhitelevelpermitted", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            return r != null && r.optBoolean("instanttransfer") ? "active" : "inactive";
        });
        be.on("ispermittedforvirtualaccount", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            return r != null && r.optBoolean("smartcollect") ? "yes" : "no";
        });
        be.on("getAllRetailersSmarCollectDetails", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return "";
            }
            JSONObject account = r.optJSONObject("virtualaccount");
            JSONObject reply = new JSONObject().put("name", r.optString("contact_person")).put("phone", r.optString("phone"));
            for (String key : new String[]{"virtual_account_id", "accno", "ifsc", "bankname", "accholderName", "vpa_id",
                    "user_name", "handel", "address"}) {
                reply.put(key, account == null ? "" : account.optString(key));
            }
            return reply.toString();
        });
    }

    /** One spin of the game: the wallet pays the price and gets the prize; false when it can't pay. */
    static boolean spin(BackEnd be, JSONObject r, String point) throws Exception {
        BigDecimal prize = new BigDecimal(point);
        BigDecimal wallet = BackEnd.money(r, "wallet");
        if (wallet.compareTo(SPIN_PRICE) < 0) {
            return false;
        }
        r.put("wallet", BackEnd.money(wallet.subtract(SPIN_PRICE).add(prize)));
        be.record("gamereports", new JSONObject().put("uid", r.getString("uid")).put("point", point));
        return true;
    }
}

/*
 * Stand-in back-end (see BackEnd): the functions of the KYC screens. It keeps the re-KYC rule (a retailer whose
 * re-KYC is due may skip it "count" more times), sends and checks e-mail OTPs (to the outbox, keyed by address),
 * answers post offices by PIN from the data file stubs/backend/kyc.json (banks by IFSC: TransferCalls), and keeps one KYC
 * record per retailer: its documents are decoded from Base64 and kept as files it serves under /KYC_IMAGE/.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Base64;

/**
 * Reads the PIN table from kyc.json when register runs, so a missing or malformed file makes
 * register throw before any handler is added. skiprekyc lowers the retailer's "count" only while
 * iskycrequired is "yes", and fails once it reaches zero. E-mail OTPs go through the BackEnd's
 * sendOtp and useOtp. The wizard and the older form map their own keys into a new record through
 * WIZARD or LEGACY, and store then decodes every document. If any document is empty or not Base64,
 * store keeps nothing. Otherwise it deletes the previous record's files, writes the new ones named
 * by uid, field and time, and replaces the record. Only the wizard also marks KYC done and sets
 * count to "0".
 */
final class KycCalls {

    static final String DATA = "stubs/backend/kyc.json";

    /** The stored record's fields, in the order the KYC form reads them. */
    static final String[] FIELDS = {"contact_person", "middle_name", "last_name", "phone", "email", "pan", "adhar",
            "dob", "shop_name", "address", "address_two", "pin", "district", "state", "city_village", "post_office",
            "bank_account_number", "ifsc", "bank_name", "branch_name"};

    /** The stored record's document names. */
    static final String[] DOCUMENTS = {"profile_image", "pan_card_photo_copy", "adhar_card_image",
            "adhar_card_back_image", "passbook_image", "shop_image"};

    /** The wizard's keys (postKycDataMob), each beside the record field it fills. */
    static final String[][] WIZARD = {{"FName", "contact_person"}, {"MName", "middle_name"}, {"LName", "last_name"},
            {"PNo", "phone"}, {"Email", "email"}, {"PanNo", "pan"}, {"AadhaarNo", "adhar"}, {"dob", "dob"},
            {"shopname", "shop_name"}, {"addLine1", "address"}, {"addLine2", "address_two"}, {"pin", "pin"},
            {"district", "district"}, {"state", "state"}, {"cityvill", "city_village"}, {"postoff", "post_office"},
            {"account", "bank_account_number"}, {"ifsc", "ifsc"}, {"bankname", "bank_name"},
            {"branchname", "branch_name"}};

    static final String[][] WIZARD_DOCUMENTS = {{"panimage", "pan_card_photo_copy"}, {"profileimage", "profile_image"},
            {"aadhaarfontimage", "adhar_card_image"}, {"aadhaarbackimage", "adhar_card_back_image"},
            {"bankimage", "passbook_image"}, {"shopImage", "shop_image"}};

    /** The older one-page form's keys (saveKyc). */
    static final String[][] LEGACY = {{"business_name", "shop_name"}, {"person_name", "contact_person"},
            {"address", "address"}, {"pincode", "pin"}, {"district", "district"}, {"state", "state"},
            {"email", "email"}, {"phonenumber", "phone"}, {"pannumber", "pan"}, {"aadharnumber", "adhar"},
            {"bankname", "bank_name"}, {"branchname", "branch_name"}, {"accountnumber", "bank_account_number"},
            {"ifsccode", "ifsc"}};

    static final String[][] LEGACY_DOCUMENTS = {{"profileimage", "profile_image"},
            {"aadharfoneimage", "adhar_card_image"}, {"aadharbackimage", "adhar_card_back_image"},
            {"panimage", "pan_card_photo_copy"}, {"passbookimage", "passbook_image"}};

    private KycCalls() {
    }

    static void register(BackEnd be) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        JSONObject pins = data.getJSONObject("pins");

        be.on("skiprekyc", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            int left = r == null ? 0 : Integer.parseInt(r.optString("count", "0").isEmpty() ? "0" : r.optString("count"));
            if (r == null || (r.optString("iskycrequired").equalsIgnoreCase("yes") && left <= 0)) {
                return new JSONObject().put("sts", "failed").put("remains_amount", "0").toString();
            }
            if (r.optString("iskycrequired").equalsIgnoreCase("yes")) {
                left--;
                r.put("count", String.valueOf(left));
            }
            return new JSONObject().put("sts", "OK").put("remains_amount", String.valueOf(left)).toString();
        });
        be.on("sendEmailVerification", a -> {
            String email = a.optString("email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return "Invalid email id";
            }
            be.sendOtp("email", email);
            return "OK";
        });
        be.on("VerifyEmailVerification", a ->
                be.useOtp("email", a.optString("email").trim(), a.optString("otp")) ? "success" : "Invalid OTP");
        be.on("getDetailsFromPin", a -> {
            JSONObject place = pins.optJSONObject(a.optString("pin"));
            return place == null ? "" : place.toString();
        });
        be.on("fetchdatafromkycFormob", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return "";
            }
            JSONObject kyc = r.optJSONObject("kyc");
            JSONObject reply = new JSONObject();
            for (String field : FIELDS) {
                reply.put(field, kyc != null ? kyc.optString(field) : "");
            }
            for (String field : DOCUMENTS) {
                reply.put(field, kyc != null ? kyc.optString(field) : "");
            }
            if (kyc == null) {
                // Nothing submitted yet: the form starts from what the retailer registered with.
                for (String field : new String[]{"contact_person", "phone", "email", "pan", "adhar", "address", "pin",
                        "district", "state"}) {
                    reply.put(field, r.optString(field));
                }
                reply.put("shop_name", r.optString("business_name"));
            }
            return reply.toString();
        });
        be.on("postKycDataMob", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return "failed";
            }
            JSONObject kyc = new JSONObject();
            for (String[] key : WIZARD) {
                kyc.put(key[1], a.optString(key[0]).trim());
            }
            String passbook = a.optString("datatype").equalsIgnoreCase("pdf") ? ".pdf" : ".png";
            if (!store(be, r, kyc, a, WIZARD_DOCUMENTS, ".png", passbook)) {
                return "failed";
            }
            r.put("iskycrequired", "no").put("iskycdone", "yes").put("count", "0");
            return "success";
        });
        be.on("saveKyc", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            if (r == null) {
                return "Unknown retailer";
            }
            JSONObject kyc = new JSONObject();
            for (String[] key : LEGACY) {
                kyc.put(key[1], a.optString(key[0]).trim());
            }
            if (!store(be, r, kyc, a, LEGACY_DOCUMENTS, ".jpg", ".jpg")) {
                return "Please provide all the documents";
            }
            return "Operation Successful";
        });
        be.on("viewIndividualKyc", a -> {
            JSONObject r = be.retailer(a.optString("uid"));
            JSONObject kyc = r == null ? null : r.optJSONObject("kyc");
            if (kyc == null) {
                return "failed";
            }
            String person = (kyc.optString("contact_person") + " " + kyc.optString("middle_name") + " "
                    + kyc.optString("last_name")).trim().replaceAll(" +", " ");
            return new JSONArray().put(r.getString("uid")).put(kyc.optString("shop_name")).put(person)
                    .put(kyc.optString("address")).put(kyc.optString("pin")).put(kyc.optString("district"))
                    .put(kyc.optString("state")).put(kyc.optString("phone")).put(kyc.optString("email"))
                    .put(kyc.optString("profile_image")).put(kyc.optString("pan"))
                    .put(kyc.optString("adhar_card_image")).put(kyc.optString("adhar_card_back_image"))
                    .put(kyc.optString("pan_card_photo_copy")).put(kyc.optString("submitted")).put("pending")
                    .put(kyc.optString("bank_name")).put(kyc.optString("branch_name"))
                    .put(kyc.optString("bank_account_number")).put(kyc.optString("ifsc"))
                    .put(kyc.optString("passbook_image")).put(kyc.optString("adhar")).toString();
        });
    }

    /**
     * Decodes the documents of a submission, keeps them as files served under /KYC_IMAGE/ (the passbook with its
     * own extension) and makes kyc the retailer's record, dropping the files of the one before. False, storing
     * nothing, when a document is missing or not Base64.
     */
    private static boolean store(BackEnd be, JSONObject r, JSONObject kyc, JSONObject a, String[][] documents,
                                 String extension, String passbook) throws Exception {
        String uid = r.getString("uid");
        long now = System.currentTimeMillis();
        byte[][] files = new byte[documents.length][];
        for (int i = 0; i < documents.length; i++) {
            try {
                files[i] = Base64.getMimeDecoder().decode(a.optString(documents[i][0]));
            } catch (IllegalArgumentException e) {
                return false;
            }
            if (files[i].length == 0) {
                return false;
            }
        }
        JSONObject old = r.optJSONObject("kyc");
        if (old != null) {
            for (String field : DOCUMENTS) {
                if (!old.optString(field).isEmpty()) {
                    be.keep("/KYC_IMAGE/" + old.optString(field), null);
                }
            }
        }
        for (int i = 0; i < documents.length; i++) {
            String field = documents[i][1];
            String name = uid + "_" + field + "_" + now + (field.equals("passbook_image") ? passbook : extension);
            be.keep("/KYC_IMAGE/" + name, files[i]);
            kyc.put(field, name);
        }
        kyc.put("submitted", LocalDate.now().toString());
        r.put("kyc", kyc);
        return true;
    }
}

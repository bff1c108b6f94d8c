/*
 * Stand-in for the RD-service app of a fingerprint or iris scanner (Mantra, Morpho, Startek), which can't be had
 * here: no device, no real biometrics. It answers the implicit Intents the AEPS screens send,
 * in.gov.uidai.rdservice.fp.INFO/.CAPTURE and in.gov.uidai.rdservice.iris.INFO/.CAPTURE, with the result extras an
 * RD service returns: RD_SERVICE_INFO and DEVICE_INFO for INFO, PID_DATA for CAPTURE. The PID block is filled from
 * the request's PID_OPTIONS (counts, type, format, pidVer, wadh) and from the device (dpId, rdsId, rdsVer, mi, mc,
 * dc); Data is the plain PID block in base64 (not encrypted), Skey a fresh random session key, Hmac the SHA-256 of
 * the block. A device that is unplugged reports NOTREADY and captures nothing. A run hands answer(request) back to
 * the screen as the activity result, as the phone would.
 */
package rdservice;

import android.content.Intent;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class RdService {

    public static final String FP = "in.gov.uidai.rdservice.fp.";
    public static final String IRIS = "in.gov.uidai.rdservice.iris.";

    private final String kind, dpId, rdsId, rdsVer, model, serial;
    /** False while the scanner is unplugged: INFO says NOTREADY and CAPTURE gives no biometric data. */
    public boolean plugged = true;
    private final SecureRandom random = new SecureRandom();

    private RdService(String kind, String dpId, String rdsId, String rdsVer, String model, String serial) {
        this.kind = kind;
        this.dpId = dpId;
        this.rdsId = rdsId;
        this.rdsVer = rdsVer;
        this.model = model;
        this.serial = serial;
    }

    public static RdService mantra(String serial) {
        return new RdService(FP, "MANTRA.MSIPL", "MANTRA.AND.001", "1.0.8", "MFS100", serial);
    }

    public static RdService morpho(String serial) {
        return new RdService(FP, "Morpho.SmartChip", "SCPL.AND.001", "1.0.4", "MSO1300E3", serial);
    }

    public static RdService startek(String serial) {
        return new RdService(FP, "STARTEK.ACPL", "ACPL.AND.001", "1.0.3", "FM220U", serial);
    }

    public static RdService mantraIris(String serial) {
        return new RdService(IRIS, "MANTRA.MSIPL", "MANTRA.AND.IRIS.001", "1.0.2", "MIS100V2", serial);
    }

    /** True when this device's RD service handles the Intent's action. */
    public boolean handles(Intent request) {
        String action = request.getAction();
        return action != null && action.startsWith(kind) && (action.endsWith("INFO") || action.endsWith("CAPTURE"));
    }

    /** The result data the RD service returns for the request, with RESULT_OK. */
    public Intent answer(Intent request) throws Exception {
        if (!handles(request)) {
            throw new IllegalArgumentException("no RD service for " + request.getAction());
        }
        Intent result = new Intent();
        if (request.getAction().endsWith("INFO")) {
            result.putExtra("RD_SERVICE_INFO", "<RDService status=\"" + (plugged ? "READY" : "NOTREADY")
                    + "\" info=\"" + dpId + " " + model + "\"><Interface id=\"CAPTURE\" path=\"" + kind
                    + "CAPTURE\"/><Interface id=\"DEVICEINFO\" path=\"" + kind + "INFO\"/></RDService>");
            if (plugged) {
                result.putExtra("DEVICE_INFO", deviceInfo());
            }
        } else {
            result.putExtra("PID_DATA", capture(request.getStringExtra("PID_OPTIONS")));
        }
        return result;
    }

    private String deviceInfo() {
        return "<DeviceInfo dpId=\"" + dpId + "\" rdsId=\"" + rdsId + "\" rdsVer=\"" + rdsVer + "\" dc=\"" + dc()
                + "\" mi=\"" + model + "\" mc=\"" + mc() + "\"><additional_info><Param name=\"srno\" value=\"" + serial
                + "\"/><Param name=\"sysid\" value=\"" + model + "-" + serial + "\"/></additional_info></DeviceInfo>";
    }

    /** Device code: fixed per serial, as a registered device keeps it. */
    private String dc() {
        return java.util.UUID.nameUUIDFromBytes((dpId + serial).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Device public-key certificate (here a digest of the device identity). */
    private String mc() {
        return Base64.getEncoder().encodeToString(sha256(dpId + model + serial));
    }

    private String capture(String pidOptions) throws Exception {
        Map<String, String> opts = options(pidOptions);
        boolean iris = kind.equals(IRIS);
        String count = opts.getOrDefault(iris ? "iCount" : "fCount", "1");
        String type = opts.getOrDefault(iris ? "iType" : "fType", "0");
        String counts = iris ? "iCount=\"" + count + "\" iType=\"" + type + "\"" : "fCount=\"" + count + "\" fType=\"" + type + "\"";
        if (!plugged) {
            return "<PidData><Resp errCode=\"720\" errInfo=\"Device not ready\" " + counts
                    + " nmPoints=\"\" qScore=\"\"/><DeviceInfo/><Skey ci=\"\"></Skey><Hmac></Hmac><Data type=\"\"></Data></PidData>";
        }
        String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        StringBuilder bios = new StringBuilder();
        for (int i = 0; i < Integer.parseInt(count); i++) {
            bios.append("<Bio type=\"").append(iris ? "IIR" : "FMR").append("\" posh=\"")
                    .append(opts.getOrDefault("posh", "UNKNOWN")).append("\">")
                    .append(Base64.getEncoder().encodeToString(sha256(serial + ts + i))).append("</Bio>");
        }
        String pid = "<Pid ts=\"" + ts + "\" ver=\"" + opts.getOrDefault("pidVer", "2.0") + "\" wadh=\""
                + opts.getOrDefault("wadh", "") + "\"><Bios>" + bios + "</Bios></Pid>";
        byte[] sessionKey = new byte[32];
        random.nextBytes(sessionKey);
        int quality = 60 + random.nextInt(31);
        return "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" " + counts + " nmPoints=\""
                + (iris ? "0" : String.valueOf(25 + random.nextInt(20))) + "\" qScore=\"" + quality + "\"/>"
                + deviceInfo() + "<Skey ci=\"" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(
                new Date(System.currentTimeMillis() + 3L * 365 * 24 * 3600 * 1000)) + "\">"
                + Base64.getEncoder().encodeToString(sessionKey) + "</Skey><Hmac>"
                + Base64.getEncoder().encodeToString(sha256(pid)) + "</Hmac><Data type=\""
                + ("1".equals(opts.get("format")) ? "P" : "X") + "\">"
                + Base64.getEncoder().encodeToString(pid.getBytes(StandardCharsets.UTF_8)) + "</Data></PidData>";
    }

    /** The attributes of the Opts element of PID_OPTIONS. */
    private static Map<String, String> options(String pidOptions) throws Exception {
        Map<String, String> opts = new HashMap<>();
        if (pidOptions == null) {
            return opts;
        }
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(pidOptions));
        for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e == XmlPullParser.START_TAG && parser.getName().equals("Opts")) {
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    opts.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
            }
        }
        return opts;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

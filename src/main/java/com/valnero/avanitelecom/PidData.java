/*
 * Keeps strings for device info, skey, hmac, data and response attributes in static fields of
 * nested classes. The fields are static, so each value exists once per process, and every part of
 * the app that writes or reads PidData shares it.
 */
package com.valnero.avanitelecom;

import java.util.ArrayList;

public class PidData {
    public static class DeviceInfo {
        public static String dpId;
        public static String rdsId;
        public static String rdsVer;
        public static String mi;
        public static String mc;
        public static String dc;

        public static class aditional_info {
            /**
             * Params is created once and is static, so entries stay in the list until some code
             * removes them; each Param holds a name and value, both starting as "".
             */
            public static ArrayList<Param> Params = new ArrayList<Param>();

            public static class Param {
                public String value = "";
                public String name = "";
            }

        }
    }

    public static class Skey {
        public static String ci;
        public static String innerText;
    }

    public static class Hmac {
        public static String innerText;
    }

    public static class Data {

        public static String type;
        public static String innerText;
    }


    public static class Resp {
        public static String errCode;
        public static String errInfo;
        public static String fCount;
        public static String fType;
        public static String iCount;
        public static String iType;
        public static String nmPoints;
        public static String qScore;

    }
}

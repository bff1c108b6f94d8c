package com.valnero.avanitelecom;

import java.util.ArrayList;

/**
 * The DeviceInfo element of an RD service INFO reply: the attributes mc, mi, dc, rdsVer, rdsId and
 * dpId, and the Param entries of its additional_info element. An absent attribute is kept as "".
 */
public class DeviceInfo {
    private String mc, mi, dc, rdsVer, rdsId, dpId;

    public DeviceInfo(String mc, String mi, String dc, String rdsVer, String rdsId, String dpId) {
        this.mc = mc == null ? "" : mc;
        this.mi = mi == null ? "" : mi;
        this.dc = dc == null ? "" : dc;
        this.rdsVer = rdsVer == null ? "" : rdsVer;
        this.rdsId = rdsId == null ? "" : rdsId;
        this.dpId = dpId == null ? "" : dpId;
    }

    /**
     * Returns the attributes in the order mc, mi, dc, rdsVer, rdsId, dpId.
     */
    public String[] getAttributeValue() {
        return new String[]{mc, mi, dc, rdsVer, rdsId, dpId};
    }

    public static class aditional_info {
        public ArrayList<Param> Params = new ArrayList<Param>();

        public static class Param {
            public String value;
            public String name;

            public Param(String value, String name) {
                this.value = value;
                this.name = name;
            }
        }
    }
}

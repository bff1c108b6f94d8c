// Stand-in for com.paytm.pgsdk.PaytmOrder (Paytm payment-gateway SDK, served by no registry): the
// order parameters (MID, ORDER_ID, TXN_AMOUNT, ...) handed to PaytmPGService.
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> params;

    public PaytmOrder(HashMap<String, String> params) {
        this.params = new HashMap<String, String>(params);
    }

    String get(String key) {
        return params.get(key);
    }
}

// Stand-in for com.paytm.pgsdk.PaytmPGService (Paytm payment-gateway SDK, served by no registry).
// Paytm is a payment service that is not available here: a transaction is answered unpaid, through
// onTransactionCancel. Only code among the tests may set `paid`; then the order is answered as a
// successful transaction instead.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

public class PaytmPGService {

    /** Set only by tests. Main code never sets it, so every transaction stays unpaid. */
    public static boolean paid = false;

    private PaytmOrder order;

    /** The gateway URL is not used: no gateway is contacted. */
    public static PaytmPGService getStagingService(String url) {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        PaytmPaymentTransactionCallback callback) {
        if (!paid || order == null) {
            callback.onTransactionCancel("Payment service not available here", new Bundle());
            return;
        }
        String orderId = order.get("ORDER_ID");
        Bundle response = new Bundle();
        response.putString("STATUS", "TXN_SUCCESS");
        response.putString("RESPCODE", "01");
        response.putString("RESPMSG", "Txn Success");
        response.putString("ORDERID", orderId);
        response.putString("MID", order.get("MID"));
        response.putString("TXNAMOUNT", order.get("TXN_AMOUNT"));
        response.putString("CHECKSUMHASH", order.get("CHECKSUMHASH"));
        response.putString("TXNID", "TXN" + orderId);
        response.putString("BANKTXNID", "BANK" + orderId);
        response.putString("PAYMENTMODE", "PPI");
        response.putString("GATEWAYNAME", "WALLET");
        response.putString("CURRENCY", "INR");
        callback.onTransactionResponse(response);
    }
}

// Stand-in for com.razorpay.Checkout (Razorpay Checkout SDK, served by no registry). Razorpay is a
// payment service that is not available here: open() answers unpaid, through onPaymentError of the
// activity. Only code among the tests may set `paid`; then the order is answered as paid instead.
package com.razorpay;

import android.app.Activity;

import org.json.JSONObject;

public class Checkout {

    /** Set only by tests. Main code never sets it, so every payment stays unpaid. */
    public static boolean paid = false;

    /** Error code passed to onPaymentError when no payment is made. */
    public static final int PAYMENT_UNAVAILABLE = 0;

    /** The merchant key would identify the merchant to Razorpay; no Razorpay is contacted here. */
    public void setKeyID(String keyId) {
    }

    /** The logo shown on the checkout page; there is no page here. */
    public void setImage(int drawableRes) {
    }

    public void open(Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultWithDataListener)) {
            return;
        }
        PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        String orderId = options.optString("order_id", null);
        if (!paid) {
            listener.onPaymentError(PAYMENT_UNAVAILABLE, "Payment service not available here", new PaymentData(orderId, null));
            return;
        }
        String paymentId = "pay_" + orderId;
        listener.onPaymentSuccess(paymentId, new PaymentData(orderId, paymentId));
    }
}

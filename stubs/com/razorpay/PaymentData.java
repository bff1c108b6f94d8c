// Stand-in for com.razorpay.PaymentData (Razorpay Checkout SDK, served by no registry): the ids of
// a payment attempt, handed to the PaymentResultWithDataListener callbacks.
package com.razorpay;

public class PaymentData {

    private final String orderId;
    private final String paymentId;

    PaymentData(String orderId, String paymentId) {
        this.orderId = orderId;
        this.paymentId = paymentId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentId() {
        return paymentId;
    }
}

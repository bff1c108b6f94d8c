// Stand-in for com.razorpay.PaymentResultWithDataListener (Razorpay Checkout SDK, served by no
// registry): the outcome callbacks the activity that opens Checkout implements.
package com.razorpay;

public interface PaymentResultWithDataListener {

    void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}

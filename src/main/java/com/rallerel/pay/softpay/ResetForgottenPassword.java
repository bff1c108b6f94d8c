package com.rallerel.pay.softpay;

/**
 * Opened by LogIn after the forgot-password OTP was sent (extra "phone"). The user enters that OTP and a
 * new password, which the back-end sets, then goes back to LogIn.
 */
public class ResetForgottenPassword extends ResetPassword {

    @Override
    protected int layout() {
        return R.layout.activity_reset_forgotten_password;
    }

    @Override
    protected String function() {
        return "resetforgottenpassword";
    }
}

package com.rallerel.pay.softpay;

/**
 * Shows one image file, whose path comes in the "imagepath" extra, full screen as DisplayImage does,
 * but leaves the file in place on Back, since callers also hand it their KYC documents.
 */
public class NewDisPlayImage extends DisplayImage {

    @Override
    public void onBackPressed() {
        finish();
    }
}

/*
 * Stand-in for the Android-Image-Cropper library (package com.theartofdev.edmodo.cropper), which
 * no registry here serves. Written from its callers in this app: CropImage.activity(uri).start(activity)
 * opens CropImageActivity with request code 203, and CropImage.getActivityResult(data) reads back
 * the cropped image's Uri (or the error) from the returned Intent. Error results come back with
 * result code 204.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    /** Request code under which the crop screen is started. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /** Result code the crop screen returns when it could not crop the image. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE_URI = "com.theartofdev.edmodo.cropper.SOURCE_URI";
    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";
    static final String EXTRA_ERROR = "com.theartofdev.edmodo.cropper.ERROR";

    private CropImage() {
    }

    /** Starts building a crop request for the image at uri (file: or content:). */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result carried by the crop screen's returned Intent, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT_URI);
        String error = data.getStringExtra(EXTRA_ERROR);
        return new ActivityResult(uri, error == null ? null : new Exception(error));
    }

    public static final class ActivityBuilder {
        private final Uri source;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Opens the crop screen; its result arrives in activity.onActivityResult with code 203. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE_URI, source);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** Uri of the cropped image file, or null when cropping failed. */
        public Uri getUri() {
            return uri;
        }

        /** What went wrong, or null when cropping succeeded. */
        public Exception getError() {
            return error;
        }
    }
}

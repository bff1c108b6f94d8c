/*
 * Stand-in for the Android-Image-Cropper library's crop screen
 * (com.theartofdev.edmodo.cropper.CropImageActivity), which no registry here serves. It shows the
 * source image and a "Crop" button. The crop area is the whole image (this stand-in has no
 * movable crop window); the button writes it as a JPEG file into the cache directory and returns
 * that file's Uri. If the image cannot be read or written, it returns result code 204 with the
 * error message. Back cancels (RESULT_CANCELED, no data). Its views are built in code.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE_URI);
        try {
            source = decode(uri);
        } catch (IOException e) {
            fail(e.getMessage());
            return;
        }
        if (source == null) {
            fail("Unable to decode the image: " + uri);
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(source);
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        root.addView(crop, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private Bitmap decode(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No image to crop");
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Unable to open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    private void crop() {
        try {
            Bitmap cropped = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight());
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 95, stream)) {
                    throw new IOException("Unable to write the cropped image");
                }
            } finally {
                stream.close();
            }
            Intent data = new Intent();
            data.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(out));
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            fail(e.getMessage());
            return;
        }
        finish();
    }

    private void fail(String message) {
        Intent data = new Intent();
        data.putExtra(CropImage.EXTRA_ERROR, message == null ? "Cropping failed" : message);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        finish();
    }
}

package com.rallerel.pay.softpay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows one image file, whose path comes in the "imagepath" extra, full screen with pinch-zoom.
 * Unlike DisplayImage it leaves the file in place on Back, since callers also hand it their
 * KYC documents.
 */
public class NewDisPlayImage extends AppCompatActivity {
    private String Path = "";
    private Context context;
    private ImageView imageViewxx;
    private PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dis_play_image);
        context = this;
        imageViewxx = (ImageView) findViewById(R.id.imageViewxx);

        try {
            String imagePath = getIntent().getStringExtra("imagepath");
            if (!imagePath.equalsIgnoreCase("")) {
                Path = imagePath;
                File file = new File(Path);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), new BitmapFactory.Options());
                    imageViewxx.setImageBitmap(bitmap);
                    photoViewAttacher = new PhotoViewAttacher(imageViewxx);
                    photoViewAttacher.update();
                }
            }
        } catch (Exception e) {
        }
    }
}

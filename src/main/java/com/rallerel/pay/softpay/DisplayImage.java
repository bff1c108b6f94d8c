/*
 * Shows the image file whose path arrives in the "imagepath" intent extra and lets the user zoom
 * and pan it through PhotoViewAttacher. The path is kept in a field so that pressing back can
 * delete that file before the activity closes. Any exception in either step is swallowed.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class DisplayImage extends AppCompatActivity {
    /**
     * Stays empty unless onCreate received a non-empty path, and onBackPressed skips deletion
     * while it is empty.
     */
    private String Path="";
    private Context context;
private ImageView imageViewxx;
private PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image);
        imageViewxx=findViewById(R.id.imageViewxx);

        try{
            String imagePath=getIntent().getStringExtra("imagepath");
            // A missing extra gives null here, which throws and is caught, so nothing is shown and
            // Path stays empty.
            if(!imagePath.equalsIgnoreCase("")){
                // Path is stored before the existence check, so back deletes whatever file this
                // path names, even if it was not displayed.
                Path=imagePath;
                File file=new File(Path);
                if(file.exists()){
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), new BitmapFactory.Options());
                    imageViewxx.setImageBitmap(bitmap);
                    photoViewAttacher=new PhotoViewAttacher(imageViewxx);
                    photoViewAttacher.update();
                }
            }
        }catch (Exception e){}



    }

    @Override
    public void onBackPressed() {
        try{
            if(!Path.equalsIgnoreCase("")){
                File file=new File(Path);
                if(file.exists()){
                    file.delete();
                }
            }
        }catch (Exception e){}
        finish();
    }
}

/*
 * Loads images by name from a local directory. When the file is absent it downloads the image from
 * a server, saves it there, and returns it, so later calls read the saved copy. The file path is
 * plain concatenation of directory and name, so the directory string must end with a separator.
 * getImageBundle returns raw bytes under "imagedata", getDiaryImage and getImage return decoded
 * Bitmaps, getImageByteArray only downloads, and setBitMap writes given bytes to a file. Each
 * method catches every exception and reports failure as an empty Bundle, null or false.
 */
package com.rallerel.pay.softpay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.poi.util.IOUtils;

public class FetchImage {
    int x=0;

    /**
     * An empty directory string skips all work and returns an empty Bundle, so callers must check
     * for the "imagedata" key.
     */
    public Bundle getImageBundle(String ImageName,String Path_Created_directory) {
        Bundle image=new Bundle();
        try {
            if(!Path_Created_directory.equalsIgnoreCase("")) {
                String MyPath="";
                MyPath=Path_Created_directory+ImageName;
                byte[] imageData = null;
                File f = new File(MyPath);
                if (f.exists()) {
                    // The buffer is sized from the file length cast to int and filled by a single
                    // read call.
                    imageData = new byte[(int) f.length()];
                    try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f))) {
                        buf.read(imageData, 0, imageData.length);
                    }
                    image.putByteArray("imagedata",imageData);
                }
                else
                {
                    // Download path: bytes are fetched from VoltStorage.getUrlkycimages() plus the
                    // name, written to the target file, then read back from disk, so the bundle
                    // holds what was saved.
                    URL img_value = new URL(VoltStorage.getUrlkycimages() + ImageName);
                    byte[] b;
                    try (InputStream is = img_value.openConnection().getInputStream()) {
                        b = IOUtils.toByteArray(is);
                    }
                    // If the parent directory does not exist, createNewFile throws and the catch
                    // returns an empty Bundle.
                    f.createNewFile();
                    try (FileOutputStream fo = new FileOutputStream(f)) {
                        fo.write(b,0,b.length);
                    }
                    File f1 = new File(MyPath);
                    if (f1.exists()) {
                        imageData = new byte[(int) f.length()];
                        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
                            in.readFully(imageData);
                        }
                        image.putByteArray("imagedata",imageData);
                    }
                }
            }
        } catch(Exception ee)
        {
        }
        return image;
    }
    public boolean setBitMap(byte[] imagedata,String ImageName,String Path)
    {
        boolean chk=false;
        try{
            // Any existing file is deleted first, then the bytes are written. The result is true
            // only if the file exists afterwards; null bytes or a write error give false.
            File f = new File(Path+ImageName);
            if(f.exists())
            {
                f.delete();
            }
            FileOutputStream fo = new FileOutputStream(Path+ImageName);
            fo.write(imagedata,0,imagedata.length);
            fo.close();
            chk=new File(Path+ImageName).exists();
        }catch (Exception e){
            chk=false;
        }
        return chk;
    }

    public Bitmap getDiaryImage(String ImageName,String P) {
        Bitmap image=null;
        try {
            if(!P.equalsIgnoreCase("")) {
                String MyPath="";
                MyPath=P+ImageName;

                File f = new File(MyPath);
                if (f.exists()) {

                    // decodeFile gives null for a file that cannot be decoded as an image.
                    image = BitmapFactory.decodeFile(f.getAbsolutePath(), new BitmapFactory.Options());

                }
                else
                {

                    URL img_value = new URL(VoltStorage.getUrlkycimages() + ImageName);
                    byte[] b;
                    try (InputStream is = img_value.openConnection().getInputStream()) {
                        b = IOUtils.toByteArray(is);
                    }
                    // The Bitmap decoded from downloaded bytes stays the result if saving then
                    // throws. If the save succeeds, it is decoded again from disk.
                    image = BitmapFactory.decodeByteArray(b, 0, b.length);

                    try (FileOutputStream fo = new FileOutputStream(MyPath)) {
                        fo.write(b,0,b.length);
                    }


                    File f1 = new File(MyPath);
                    if (f1.exists()) {

                        image = BitmapFactory.decodeFile(f.getAbsolutePath(), new BitmapFactory.Options());
                    }
                }
            }
        }
        catch(Exception ee)
        {

        }
        return image;
    }
    /**
     * Downloads url_server plus imagename with no local copy and returns the bytes, or null on any
     * failure.
     */
    public byte[] getImageByteArray(String imagename,String url_server)
    {
        URL img_value;
        byte[] b=null;
        try {
            img_value = new URL(url_server+ imagename);
            try (InputStream is = img_value.openConnection().getInputStream()) {
                b = IOUtils.toByteArray(is);
            }
        } catch (Exception e) {
        }
        return b;
    }
    /**
     * Same read-or-download flow as getDiaryImage, but the base URL comes from the caller. The
     * downloaded bytes are decoded only after saving, so a failed save returns null.
     */
    public Bitmap getImage(String ImageName,String P,String url_server)
    {
        Bitmap image=null;
        try {
            byte[] b=null;
            if(!P.equalsIgnoreCase("")) {
                String MyPath="";
                MyPath=P+ImageName;
                File f = new File(MyPath);
                if(f.exists())
                {
                    image = BitmapFactory.decodeFile(f.getAbsolutePath(), new BitmapFactory.Options());
                }
                else
                {
                    URL img_value = new URL(url_server+ImageName);
                    try (InputStream is = img_value.openConnection().getInputStream()) {
                        b = IOUtils.toByteArray(is);
                    }
                    try (FileOutputStream fo = new FileOutputStream(MyPath)) {
                        fo.write(b,0,b.length);
                    }
                    File f1 = new File(MyPath);
                    if (f1.exists()) {
                        image = BitmapFactory.decodeFile(f.getAbsolutePath(), new BitmapFactory.Options());
                    }
                }
            }
        } catch(Exception ee) {

        }
        return image;
    }
}

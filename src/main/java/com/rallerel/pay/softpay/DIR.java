/*
 * Creates, when needed, a folder named after the app and returns its absolute path with a trailing
 * "/". It returns an empty string if the folder cannot be created or an exception occurs. On
 * built-in storage, API levels below 23 use the external storage root, and 23 and above use the
 * public Pictures directory. When external storage is removable, it uses the app's private files
 * directory instead. Callers must check for the empty result before building file paths on it.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class DIR{
    Context context;

    DIR(Context cntx){
        context=cntx;
    }
    // Create Directory Code for Android 5.1.1 and below
    // Create Directory Code for Android 6 and above

    @SuppressWarnings("deprecation")
    public String createDirectory() {

        File externalPath =Environment.getExternalStorageDirectory();
        File file1 = new File(externalPath.getPath());

        // Stays empty unless a branch finds an existing directory or mkdirs reports success.
        String ret="";

        //Storage is built in
        if (!Environment.isExternalStorageRemovable()) {
            //Version is Smaller and below 6
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                // For example, the root path plus "/" plus the app name plus "/"; java.io.File
                // collapses the extra slash added when the folder object is built, so the returned
                // path has single separators.
                String path = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name) + "/";

                try {
                    File folder = new File(path + "/");

                    // An existing directory is reused without calling mkdirs; mkdirs returns false
                    // when the directory cannot be created.
                    if (!folder.isDirectory()) {

                        boolean success = folder.mkdirs();

                        if (success)
                        {
                            ret = folder.getAbsolutePath() + "/";
                        }

                        else
                        {
                            folder.exists();
                        }

                    }

                    else
                    {
                        ret = folder.getAbsolutePath() + "/";
                    }

                }
                catch(Exception e)
                {
                }

            }
            //Version is 6+
            else {
                // From API 23 (M) the folder goes under the shared Pictures directory rather than
                // the storage root.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + context.getResources().getString(R.string.app_name) + "/";

                try {

                    File folder = new File(path);

                    if (!folder.isDirectory()) {

                        boolean success = folder.mkdirs();

                        if (success) {

                            ret = folder.getAbsolutePath() + "/";

                        }

                    } else {
                        ret = folder.getAbsolutePath() + "/";
                    }

                } catch (Exception e) {

                }

            }




        }
        else
        {

            try {
                // When external storage is removable, the app's private data directory is used instead.
                File folder = new File(context.getFilesDir() + "/" + context.getResources().getString(R.string.app_name) + "/");

                if(!folder.isDirectory())
                {

                    boolean success = folder.mkdirs();

                    if(success)
                    {
                        ret=folder.getAbsolutePath() + "/";
                    }

                }

                else
                {
                    ret = folder.getAbsolutePath() + "/";
                }

            }

            catch(Exception e){

            }

        }

        // Either the folder path ending in "/" or the empty string.
        return ret;

    }

}

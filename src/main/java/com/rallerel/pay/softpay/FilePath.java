package com.rallerel.pay.softpay;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a Uri handed back by a picker (ACTION_GET_CONTENT) into a file-system path that
 * FileInputStream can read. The file name and its extension are kept, because the caller decides
 * by the extension whether the pick is a PDF.
 */
public class FilePath {

    /**
     * A file: Uri gives its own path. A content: Uri gives the provider's _data column when it has
     * one that points at a readable file; otherwise its content is copied into the app's cache
     * directory under the provider's display name. Returns null when the Uri cannot be resolved.
     */
    public static String getPath(Context context, Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();
        String name = null;
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (dataIndex >= 0) {
                        String data = cursor.getString(dataIndex);
                        if (data != null && new File(data).canRead()) {
                            return data;
                        }
                    }
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex >= 0) {
                        name = cursor.getString(nameIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null) {
            return null;
        }
        // Only the last part of the name is used, so the copy stays inside the cache directory.
        name = new File(name).getName();
        if (name.isEmpty()) {
            return null;
        }

        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        File copy = new File(context.getCacheDir(), name);
        try {
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return copy.getAbsolutePath();
    }
}

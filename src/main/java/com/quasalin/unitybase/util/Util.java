package com.quasalin.unitybase.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Util {

    /**
     * The string resource of that name, "" when there is none.
     */
    public static String getResourceStr(Context context, String name) {
        // getIdentifier gives 0 when the app's package has no string of that name.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * Seconds since 1970.
     */
    public static long getUnixTime() {
        // Integer division drops the milliseconds: 1234567 ms gives 1234.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Writes the bitmap as PNG to dir/fileName and returns its path, or "" when it cannot be written.
     */
    public static String saveImgTo(Bitmap bitmap, String dir, String fileName) {
        // dir is not created here. An existing file of that name is overwritten.
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}

// Stand-in for the APICloud engine's utilities, with only the members the modules call.
package com.uzmap.pkg.uzkit;

import android.app.ActivityThread;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {

    public static String makeRealPath(String path, String widgetRoot) {
        return path.startsWith("widget://") ? widgetRoot + path.substring(9) : path;
    }

    /** Opens an asset from the folder that the system property uz.assets names, else a file. */
    public static InputStream guessInputStream(String path) throws IOException {
        String asset = "file:///android_asset/";
        return new FileInputStream(path.startsWith(asset) ? System.getProperty("uz.assets") + "/" + path.substring(asset.length()) : path);
    }

    public static String getExternalCacheDir() {
        return ActivityThread.currentApplication().getExternalCacheDir() + "/";
    }
}

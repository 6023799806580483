/*
 * Gathers the app version and device build details for reports, and detects a MIUI system. Version
 * lookups query the PackageManager for this app's own package through the application singleton,
 * so that instance must exist when they are called. The two report builders embed the same Build
 * fields, one as a labeled multi-line block headed by the app version and one as a compact single
 * line. MIUI detection checks the build id first and only then spawns a getprop process.
 */
package com.syvafen.mail.util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.syvafen.mail.application.LightMailApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public final class DeviceInfoUtil {

    public static int getVersionCode() {
        // The value stays 0 when the package lookup throws NameNotFoundException.
        int versionCode = 0;
        try {
            Application application = LightMailApplication.getInstance();
            versionCode = application.getPackageManager().getPackageInfo(application.getPackageName(), 128).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }

    public static String getVersionName() {
        // The value defaults to "" when the package lookup fails.
        String versionName = "";
        try {
            Application application = LightMailApplication.getInstance();
            versionName = application.getPackageManager().getPackageInfo(application.getPackageName(), 128).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionName;
    }

    public static String getDeviceInfo() {
        final StringBuilder sb = new StringBuilder();
        sb.append("======= Device Info =======").append('\n');
        sb.append("LightMail Version: ").append(getVersionName()).append('\n');
        sb.append("Android Release: ").append(Build.VERSION.RELEASE).append('\n');
        sb.append("Device: ").append(Build.DEVICE).append('\n');
        sb.append("Model: ").append(Build.MODEL).append('\n');
        sb.append("Manufacturer: ").append(Build.MANUFACTURER).append('\n');
        sb.append("Product: ").append(Build.PRODUCT).append('\n');
        sb.append("Brand: ").append(Build.BRAND).append('\n');
        return sb.toString();
    }

    /**
     * Builds a single line of space-separated key=value pairs with short keys, such as
     * "a=<release> d=<device> ... b=<brand>", with no trailing space.
     */
    public static String getDeviceSummary() {
        final StringBuilder sb = new StringBuilder();
        sb.append("a=").append(Build.VERSION.RELEASE).append(' ');
        sb.append("d=").append(Build.DEVICE).append(' ');
        sb.append("m1=").append(Build.MODEL).append(' ');
        sb.append("m2=").append(Build.MANUFACTURER).append(' ');
        sb.append("p=").append(Build.PRODUCT).append(' ');
        sb.append("b=").append(Build.BRAND);
        return sb.toString();
    }

    public static boolean isMiui() {
        // Judge by build id first.
        if (Build.ID.toLowerCase(Locale.US).contains("miui")) {
            return true;
        }
        // Judge by ro.miui.ui.version.name.
        BufferedReader reader = null;
        String uiVersion = "";
        try {
            // Runs getprop as a child process and reads only the first line of its output.
            Process p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            uiVersion = reader.readLine();
            reader.close();
        } catch (IOException e) {
            uiVersion = "";
        } finally {
            // This close also covers the path where readLine throws before the close inside the
            // try block is reached.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // An empty line, a null from readLine at end of output, or an IOException all yield false.
        return !TextUtils.isEmpty(uiVersion);
    }
}

package com.brivivia.sleep.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brivivia.sleep.demon.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Random;

/**
 * The demon's install, update and removal, the reboot, all through root, and the codes that the
 * delete and uninstall dialogs ask for.
 */
public class ServiceUtils {

    /** The demon's package, carried in this app's assets. */
    private static final String DEMON_ASSET = "demon.apk";
    private static final String DEMON_DIR = "/system/app/SleepDemon";
    private static final String DEMON_APK = DEMON_DIR + "/SleepDemon.apk";
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random random = new Random();

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Installs, or updates, the demon among the system apps through root. It runs after a reboot.
     *
     * @return true when root was granted
     */
    public static boolean requestRoot(Context context) {
        File apk = new File(context.getCacheDir(), DEMON_ASSET);
        try (InputStream in = context.getAssets().open(DEMON_ASSET); OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return Utils.su("mount -o rw,remount /system", "mkdir -p " + DEMON_DIR,
                "cp " + apk.getPath() + " " + DEMON_APK, "chmod 644 " + DEMON_APK);
    }

    public static void uninstall() {
        Utils.su("mount -o rw,remount /system", "rm -r " + DEMON_DIR);
    }

    public static void reboot() {
        Utils.su("reboot");
    }

    public static String generateCode(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        return code.toString();
    }

    /**
     * Maps typed input to the form of generateCode's codes, so the shown code typed back matches.
     */
    public static String encode(String input) {
        return input.trim().toUpperCase(Locale.ROOT);
    }
}

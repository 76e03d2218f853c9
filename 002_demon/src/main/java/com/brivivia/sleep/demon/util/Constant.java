/*
 * Shared constants: the force-screen-off action, the saved-range file name, the companion package
 * and service to restart, and the external-storage folder that holds the shared file.
 */
package com.brivivia.sleep.demon.util;

import android.os.Environment;

import java.io.File;

public class Constant {
    public static final String ACTION_SCREEN_ON_NOW = "ACTION_SCREEN_ON_NOW";
    public static final String DATA_FILE_NAME = "item_data";
    public static final String REMOTE_PACKAGE_NAME = "com.brivivia.sleep";
    public static final String REMOTE_SERVICE_NAME = "com.brivivia.sleep.service.BgService";
    public static final String EXTERNAL_DATA_PATH = Environment
            .getExternalStorageDirectory().getPath()
            + File.separator
            + ".com.brivivia.sleep/";
}

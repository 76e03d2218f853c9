package com.brivivia.sleep.util;

import com.brivivia.sleep.demon.util.Constant;

/**
 * The folder of the external data file: the same one that the demon reads.
 */
public class StoragePaths {
    public static final String path = Constant.EXTERNAL_DATA_PATH;
}

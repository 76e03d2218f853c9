package com.brivivia.sleep.util;

import com.brivivia.sleep.demon.util.Utils;

public class RootChecker {

    /**
     * Asks the root shell, as every root action does: true when su grants root.
     */
    public static boolean isRooted() {
        return Utils.su();
    }
}

package com.brivivia.sleep.demon;

public final class R {

    public static final class style {
        public static final int AppTheme = 2131034112;
    }

    public static final class string {
        public static final int app_name = 2130968576;
    }

    public static final class mipmap {
        public static final int icon = 2130837504;
    }

    public static final class color {
        public static final int colorAccent = 2130903040;
        public static final int colorPrimary = 2130903041;
        public static final int colorPrimaryDark = 2130903042;
    }

    public static final class attr {
    }
}

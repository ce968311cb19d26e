package com.bririnex.astralibrary;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_launcher=0x7f070117;
        private drawable() {}
    }

    public static final class string {
        private string() {}
        public static final int app_name=0x7f0c0013;
    }

    public static final class style {
        private style() {}
        public static final int AppBaseTheme=0x7f0d0000;
        public static final int AppTheme=0x7f0d0001;
    }
}

package com.sollario.googlebillingv3sdk;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0f0075;
        public static final int hello_world = 0x7f0f0227;
        public static final int menu_settings = 0x7f0f0272;
        public static final int title_activity_main = 0x7f0f046c;
    }

    public static final class style {
        public static final int AppTheme = 0x7f100007;
    }

    public static final class menu {
        public static final int activity_main = 0x7f0c0001;
    }

    public static final class layout {
        public static final int activity_main = 0x7f0b0027;
    }

    public static final class drawable {
        public static final int buy_gas = 0x7f0800c4;
        public static final int drive = 0x7f08012a;
        public static final int free = 0x7f080131;
        public static final int gas0 = 0x7f080132;
        public static final int gas1 = 0x7f080133;
        public static final int gas2 = 0x7f080134;
        public static final int gas3 = 0x7f080135;
        public static final int gas4 = 0x7f080136;
        public static final int gas_inf = 0x7f080137;
        public static final int ic_action_search = 0x7f080151;
        public static final int ic_launcher = 0x7f080196;
        public static final int infinite_gas = 0x7f0801d4;
        public static final int premium = 0x7f080211;
        public static final int title = 0x7f080260;
        public static final int upgrade_app = 0x7f08026f;
        public static final int wait = 0x7f08027e;
    }
}

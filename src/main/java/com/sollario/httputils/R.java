package com.sollario.httputils;

public final class R {
    public static final class string {
        public static final int app_name=0x7f0f0075;
        public static final int use_user_agent=0x7f0f0571;
    }
    public static final class style {
        public static final int AppTheme=0x7f100007;

    }
}

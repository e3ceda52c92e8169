package com.pelvador.framework;

public final class R {

    public static final class string {
        public static final int app_name = 0x7f0e0028;
    }

    public static final class xml {
        public static final int network_security_config = 0x7f110002;
    }
}

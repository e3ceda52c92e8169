package com.pelvador.ops;

public final class R {
    public static final class xml {
        public static final int network_security_config = 2131820546;
    }

    public static final class string {
        public static final int app_name = 2131623976;
    }
}

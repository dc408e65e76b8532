package com.braratec.secure.vpn.openconnect;

/** Resource id class for app resources. */
public final class R {

    private R() {}

    public static final class array {
        private array() {}
        public static int connection_states = 0x7f030006;
    }

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f060082;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f100000;
        public static int ic_launcher_foreground = 0x7f100001;
        public static int ic_launcher_round = 0x7f100003;
    }

    public static final class string {
        private string() {}
        public static int allow_vpn_changes = 0x7f13003c;
        public static int cannotparsecert = 0x7f130086;
        public static int error_cant_connect = 0x7f130112;
        public static int error_invalid_hostname = 0x7f130116;
        public static int getproxy_error = 0x7f13015c;
        public static int statusline_bytecount = 0x7f1303ab;
    }
}

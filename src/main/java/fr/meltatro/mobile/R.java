package fr.meltatro.mobile;

public final class R {
    private R() {}
    public static final class color {
        public static int colorPrimary=0x7f060036;
        public static int colorPrimaryDark=0x7f060037;
        public static int iconBackground=0x7f060080;
        public static int splashscreen_background=0x7f0600e2;
        private color() {}
    }
    public static final class drawable {
        public static int assets_gateway=0x7f080056;
        public static int assets_icon=0x7f080057;
        public static int ic_launcher_background=0x7f0800df;
        public static int mesh_notification=0x7f08013a;
        public static int rn_edit_text_material=0x7f08015a;
        public static int splashscreen_logo=0x7f08015e;
        private drawable() {}
    }
    public static final class integer {
        public static int react_native_dev_server_port=0x7f0b0016;
        private integer() {}
    }
    public static final class mipmap {
        public static int ic_launcher=0x7f0e0000;
        public static int ic_launcher_foreground=0x7f0e0001;
        public static int ic_launcher_monochrome=0x7f0e0002;
        public static int ic_launcher_round=0x7f0e0003;
        private mipmap() {}
    }
    public static final class raw {
        public static int assets_sounds_balise=0x7f100000;
        public static int assets_sounds_cristal=0x7f100001;
        public static int assets_sounds_signal=0x7f100002;
        public static int balise=0x7f100003;
        public static int cristal=0x7f100004;
        public static int keep=0x7f100005;
        public static int signal=0x7f100006;
        private raw() {}
    }
    public static final class string {
        public static int app_name=0x7f11001d;
        public static int react_native_dev_server_ip=0x7f1100f4;
        private string() {}
    }
    public static final class style {
        public static int AppTheme=0x7f12000a;
        public static int Theme_App_SplashScreen=0x7f1201b2;
        private style() {}
    }
}

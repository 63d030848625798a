package cn.ixdania.admobgensdk.gdt;

public final class R {

    private R() {

    }

    public static final class xml {
        public static final int gdt_file_paths = 0x7f120002;

        private xml() {

        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f0024;

        private string() {

        }
    }

    public static final class drawable {
        public static final int gdt_ic_express_back_to_port = 0x7f0803a8;
        public static final int gdt_ic_express_close = 0x7f0803a9;
        public static final int gdt_ic_express_enter_fullscreen = 0x7f0803aa;
        public static final int gdt_ic_express_pause = 0x7f0803ab;
        public static final int gdt_ic_express_play = 0x7f0803ac;
        public static final int gdt_ic_express_volume_off = 0x7f0803ad;
        public static final int gdt_ic_express_volume_on = 0x7f0803ae;

        private drawable() {

        }
    }
}

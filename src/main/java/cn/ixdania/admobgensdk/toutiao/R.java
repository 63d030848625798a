package cn.ixdania.admobgensdk.toutiao;

/**
 * ToutiaoSdk R资源中转类
 */
public final class R {

    private R() {
        /* no construction */
    }

    /**
     * R.xml
     */
    public static final class xml {
        private xml() {
            /* no construction */
        }

        public static final int toutiao_file_paths = 2131886087;
    }

    /**
     * R.layout
     */
    public static final class layout {
        private layout() {
            /* no construction */
        }

        //notification_layout
        public static final int download_notification_layout = 2131427697;
    }

    /**
     * R.id
     */
    public static final class id {
        private id() {
            /* no construction */
        }

        public static final int action = 2131296348;
        public static final int desc = 2131297070;
        public static final int download_size = 2131297131;
        public static final int download_status = 2131297132;
        public static final int download_success = 2131297133;
        public static final int download_success_size = 2131297134;
        public static final int download_success_status = 2131297135;
        public static final int download_text = 2131297136;
        public static final int icon = 2131297546;
        public static final int root = 2131298457;
    }
}

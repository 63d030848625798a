package cn.ixdania.admobgensdk.baidu;

/**
 * 简单的R文件
 */
public final class R {
    private R()  {}
    public static final class string {
        private string() {}
        public static final int app_name = 2131689508;
    }
    public static final class xml {
        private xml() {}
        public static final int baidu_ad_file_paths = 2131886081;
    }
}

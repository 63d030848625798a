package com.baidu.c.a;

/** Stand-in for the Baidu ad SDK's native request parameters (the SDK's own shortened names). */
public class f_2 {

    /** The parameters' builder. */
    public static class a_2 {
        /** The download-confirm policy. */
        public a_2 a(int policy) {
            return this;
        }

        /** Builds the parameters. */
        public f_2 a() {
            return new f_2();
        }
    }
}

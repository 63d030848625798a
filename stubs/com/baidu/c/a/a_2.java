package com.baidu.c.a;

/** Stand-in for the Baidu ad SDK's native error code (the SDK's own shortened name). */
public enum a_2 {
    LOAD_AD_FAILED
}

package com.baidu.c.a;

/** Stand-in for the Baidu ad SDK's native ad response (the SDK's own shortened name). */
public class b_2 {
    b_2() {
    }
}

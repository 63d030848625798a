package com.qq.e.comm.pi;

/** Stand-in for the GDT ad SDK: what an express ad view is bound to. */
public interface AdData {
    /** 2 is a video ad; the stand-in's ads are images (1). */
    int getAdPatternType();
}

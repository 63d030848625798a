package com.lormevio.accounting.data;

/** A server answer whose fields no screen reads yet. */
public class BaseReplyData {
}

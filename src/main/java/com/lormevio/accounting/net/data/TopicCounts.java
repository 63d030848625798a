package com.lormevio.accounting.net.data;

/** A server answer whose fields no screen reads yet. */
public class TopicCounts {
}

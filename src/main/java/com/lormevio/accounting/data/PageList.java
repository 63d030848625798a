package com.lormevio.accounting.data;

/** A page of server items; no screen reads its fields yet. */
public class PageList<T> {
}

/*
 * Xzb ad entry with no fields beyond AdItem; XzbAdView shows it.
 */
package com.belnorex.yyad.addata;

import com.belnorex.yyad.utils.JsonObject;

@JsonObject
public class XzbAdData extends AdItem {}

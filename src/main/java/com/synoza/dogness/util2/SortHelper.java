package com.synoza.dogness.util2;

/**
 * Setup step before sort letters are computed for a list (EditCountryActivity). The letters come
 * from DateUtil.getFirstLetter, whose GB2312 table is built in, so nothing has to be loaded.
 */
public class SortHelper {

	public static void init() {
	}
}

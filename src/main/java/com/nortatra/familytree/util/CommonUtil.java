/*
 * Static helper that compares three place strings against fixed label strings.
 */
package com.nortatra.familytree.util;

public class CommonUtil {

    public static void changePlace(String place1, String place2, String place3) {
        if ("省份".equals(place1)) {

        }
        if ("城市".equals(place2)) {

        }
        if ("地区".equals(place3)) {

        }
    }
}

/*
 * Declares an empty class with no fields, no interfaces and no superclass beyond Object.
 */
package com.nortatra.familytree.vo.request;

public class ZongqinBean {
}

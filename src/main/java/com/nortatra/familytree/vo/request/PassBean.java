/*
 * Declares an empty Serializable type with no fields, so a serialized instance carries no data of
 * its own.
 */
package com.nortatra.familytree.vo.request;

import java.io.Serializable;

public class PassBean implements Serializable {
}

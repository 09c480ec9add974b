/*
 * Serializable holder for a single src string.
 */
package com.nortatra.familytree.vo.response;

import java.io.Serializable;

public class PhotoBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized forms compatible as long as the class shape stays
	 * the same.
	 */
	private static final long serialVersionUID = 1L;

	public String src;

}

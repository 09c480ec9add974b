package com.nortatra.familytree.okhttp.utils.ot;

/**
 * The settings a log Printer reports; no printer of this app reads any.
 */
public class Settings {
}

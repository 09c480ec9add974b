/*
 * Contract for anything that can supply a string key that names its HTTP tasks.
 */
package com.nortatra.familytree.okhttp.https;

public interface HttpCycleContext {

    String getHttpTaskKey();

}

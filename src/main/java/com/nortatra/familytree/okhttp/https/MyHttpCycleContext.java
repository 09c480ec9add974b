/*
 * Extends the task-key contract so that an implementer also hands out its Android Context.
 */
package com.nortatra.familytree.okhttp.https;

import android.content.Context;

public interface MyHttpCycleContext extends HttpCycleContext {

    Context getContext();

}

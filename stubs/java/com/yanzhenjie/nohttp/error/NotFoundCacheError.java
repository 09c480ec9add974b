// Working replacement for NoHttp's NotFoundCacheError: no cached answer; never raised here, since nothing is cached.
package com.yanzhenjie.nohttp.error;

public class NotFoundCacheError extends Exception {
}

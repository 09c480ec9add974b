// Stand-in for Google Play services' GoogleApiClient: the type only (NeedDetailActivity declares a field and never uses it).
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}

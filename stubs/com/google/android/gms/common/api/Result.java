// Stand-in for Google Play services' Result: the outcome of a call, with nothing more to read here.
package com.google.android.gms.common.api;

/**
 * Declares no getStatus, unlike Play services' Result.
 */
public interface Result {
}

/*
 * A single process-wide debug flag, false until code sets it.
 */
package com.solnevik.core;

public class Constants {

    public static boolean isDebug = false;
}

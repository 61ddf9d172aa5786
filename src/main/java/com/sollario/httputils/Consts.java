/*
 * Holds a compile-time debug switch, fixed to off for this package.
 */
package com.sollario.httputils;

public class Consts {
	public final static boolean isDebug = false;
}

/*
 * Exposes one permission name as a string constant for code that needs it.
 */
package com.sollario.mustachetest;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sollario.droid.foodandtravel.permission.C2D_MESSAGE";
    }
}

/*
 * Holds permission-name constants, each a string prefixed with the app's package name, grouped in
 * the nested class permission.
 */
package com.lanrerex.MakeMyFamily;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanrerex.MakeMyFamily.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.lanrerex.MakeMyFamily.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA = "com.lanrerex.MakeMyFamily.permission.UA_DATA";
    }
}

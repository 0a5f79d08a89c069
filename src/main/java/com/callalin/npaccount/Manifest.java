package com.callalin.npaccount;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * The same permission string appears in each package's Manifest class.
         */
        public static final String C2D_MESSAGE="com.callalin.devcat.loderunner.permission.C2D_MESSAGE";
    }
}

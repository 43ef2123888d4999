/*
 * Holds the app-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.galvarix.jackson.WakeUpMorning;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.galvarix.jackson.WakeUpMorning.permission.C2D_MESSAGE";
    }
}

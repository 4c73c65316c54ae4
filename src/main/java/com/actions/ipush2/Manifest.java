package com.actions.ipush2;

/**
 * This class provides the API permission constants.
 */
public final class Manifest {
    /**
     * Name of the custom permission, kept as a constant so the literal is not repeated.
     */
    public static final class permission {
        public static final String SENDMAIL = "oem.permission.SENDMAIL";
    }
}

/*
 * Holds one permission name string, nested as Manifest.permission.
 */
package net.mivanor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.mivanor.permission.C2D_MESSAGE";
    }
}

/*
 * Exposes the app's custom permission name as a string constant for code lookups.
 */
package ixrovik.mimibao;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "ixrovik.mimibao.permission.JPUSH_MESSAGE";
    }
}

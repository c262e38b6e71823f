/*
 * Keeps a permission name as a constant for code to reference.
 */
package beldedor.solutions.teva;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "beldedor.solutions.lrevents.permission.C2D_MESSAGE";
    }
}

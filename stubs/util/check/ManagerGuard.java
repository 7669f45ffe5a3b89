// Stand-in for util.check (an unpublished helper package): guards a manager against use after release.
package util.check;

public final class ManagerGuard {
    public static void check(Object manager) {
        if (manager == null) {
            throw new IllegalStateException("manager is not initialized or already released");
        }
    }
}

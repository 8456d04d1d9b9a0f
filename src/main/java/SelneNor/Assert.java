package SelneNor;

/** Checks of the engine's own invariants: a broken one is a fault of the engine, not of the query. */
public final class Assert {

    private Assert() {
    }

    public static void isTrue(boolean condition) {
        isTrue(condition, "Assertion failed");
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition)
            throw new IllegalStateException(message);
    }

    public static void check(boolean condition) {
        isTrue(condition);
    }

    public static void verify(boolean condition, String message) {
        isTrue(condition, message);
    }
}

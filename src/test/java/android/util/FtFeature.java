// Test stand-in for vivo's ROM class android.util.FtFeature, which only vivo devices carry. It lives
// in the tests, not in stubs/, so other devices keep lacking it. SUPPORTED holds the device's feature bits.
package android.util;

public class FtFeature {
    public static int SUPPORTED;

    public static boolean isFeatureSupport(int mask) {
        return (SUPPORTED & mask) != 0;
    }
}

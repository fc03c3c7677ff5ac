/*
 * Stand-in for the analytics library: there is no analytics service here, so tracking does nothing.
 */
package lib.analytics.android.core;

public final class Analytics {

    private Analytics() {
    }

    public static void trackPurchase(String productId) {
    }
}

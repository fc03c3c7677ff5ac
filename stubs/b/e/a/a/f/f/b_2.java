/*
 * Stand-in for the obfuscated Play billing helper (b.e.a.a.f.f), the IabHelper of the app.
 * There is no store here: setup succeeds and every purchase or subscription answers unpaid
 * (code 1, nothing was bought). Only a test's own call changes that: setPaid(true) makes purchases
 * succeed (code 0), setBillingAvailable(false) makes setup fail with code 3 (billing unavailable).
 * Answers come at once, through the listeners, since no store activity is started.
 */
package b.e.a.a.f.f;

import android.app.Activity;
import android.content.Intent;

public class b_2 {

    /** Setup listener. */
    public interface d {
        void a(b.e.a.a.f.f.c result);
    }

    /** Purchase listener; the purchase is null unless the result is a success. */
    public interface c {
        void a(b.e.a.a.f.f.c result, e purchase);
    }

    private static volatile boolean billingAvailable = true;
    private static volatile boolean paid = false;

    /** Test hook: whether setup finds billing (true unless a test says otherwise). */
    public static void setBillingAvailable(boolean available) {
        billingAvailable = available;
    }

    /** Test hook: whether purchases are paid (false unless a test says otherwise). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    private boolean disposed;
    private int flowRequestCode = -1;

    /**
     * Both arguments are ignored in this stub; IabHelper keeps the context to bind the billing
     * service and the key to verify purchase signatures.
     */
    public b_2(Activity activity, String base64PublicKey) {
    }

    /** Sets up billing and tells the listener how it went. */
    public void u(d listener) {
        checkNotDisposed();
        listener.a(billingAvailable
                ? new b.e.a.a.f.f.c(0, "Setup successful.")
                : new b.e.a.a.f.f.c(3, "Billing service unavailable on device."));
    }

    /** Buys an in-app product. */
    public void j(Activity activity, String sku, int requestCode, c listener) {
        launchFlow(sku, requestCode, listener);
    }

    /** Buys a subscription. */
    public void m(Activity activity, String sku, int requestCode, c listener) {
        launchFlow(sku, requestCode, listener);
    }

    private void launchFlow(String sku, int requestCode, c listener) {
        checkNotDisposed();
        flowRequestCode = requestCode;
        if (paid) {
            listener.a(new b.e.a.a.f.f.c(0, "Success"), new e(sku));
        } else {
            listener.a(new b.e.a.a.f.f.c(1, "No store here: nothing was bought."), null);
        }
    }

    /** Handles an activity result: true when it belongs to a flow this helper started. */
    public boolean i(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored here; IabHelper parses the returned intent and reports
        // the purchase to the flow's listener.
        return !disposed && requestCode == flowRequestCode;
    }

    /** Disposes of the helper; it cannot be used afterwards. */
    public void c() {
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("The billing helper was disposed of.");
        }
    }
}

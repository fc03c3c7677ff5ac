/*
 * Stand-in for the obfuscated Play billing helper (b.e.a.a.f.f): a purchase, the product bought.
 */
package b.e.a.a.f.f;

public class e {

    public final String sku;

    public e(String sku) {
        this.sku = sku;
    }
}

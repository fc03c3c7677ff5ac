/*
 * Stand-in for the obfuscated Amazon in-app purchasing library (b.a.a.a.d): a receipt, the sku bought.
 */
package b.a.a.a.d;

public class f {

    private final String sku;

    public f(String sku) {
        this.sku = sku;
    }

    /** The sku. */
    public String b() {
        return sku;
    }
}

/*
 * Stand-in for the obfuscated Amazon in-app purchasing library (b.a.a.a.d): a product, with its price.
 */
package b.a.a.a.d;

public class a_2 {

    private final String price;

    public a_2(String price) {
        this.price = price;
    }

    /** The price. */
    public String a() {
        return price;
    }
}

/*
 * Stand-in for the obfuscated Amazon in-app purchasing library (b.a.a.a.d): the product data
 * response, products by sku and the skus the store does not offer.
 */
package b.a.a.a.d;

import java.util.Map;
import java.util.Set;

public class b_2 {

    public enum a_2 { SUCCESSFUL, FAILED }

    private final Map<String, b.a.a.a.d.a_2> products;
    private final a_2 status;
    private final Set<String> unavailableSkus;

    public b_2(Map<String, b.a.a.a.d.a_2> products, a_2 status, Set<String> unavailableSkus) {
        this.products = products;
        this.status = status;
        this.unavailableSkus = unavailableSkus;
    }

    /** Products by sku. */
    public Map<String, b.a.a.a.d.a_2> a() {
        return products;
    }

    /** The request status. */
    public a_2 b() {
        return status;
    }

    /** The skus that are not available. */
    public Set<String> c() {
        return unavailableSkus;
    }
}

/*
 * Stand-in for the obfuscated Amazon in-app purchasing library (b.a.a.a.d): the purchase updates
 * response, receipts and whether more of them wait.
 */
package b.a.a.a.d;

import java.util.List;

public class e {

    public enum a_2 { SUCCESSFUL, FAILED }

    private final List<f> receipts;
    private final String requestId;
    private final a_2 status;
    private final h userData;
    private final boolean hasMore;

    public e(List<f> receipts, String requestId, a_2 status, h userData, boolean hasMore) {
        this.receipts = receipts;
        this.requestId = requestId;
        this.status = status;
        this.userData = userData;
        this.hasMore = hasMore;
    }

    /** The receipts. */
    public List<f> a() {
        return receipts;
    }

    /** The request id. */
    public String b() {
        return requestId;
    }

    /** The request status. */
    public a_2 c() {
        return status;
    }

    /** The user data. */
    public h d() {
        return userData;
    }

    /** Whether more updates wait. */
    public boolean e() {
        return hasMore;
    }
}

/*
 * Stand-in for the obfuscated Amazon in-app purchasing library (b.a.a.a.d): the purchase response.
 */
package b.a.a.a.d;

public class d {

    public enum a_2 { SUCCESSFUL, ALREADY_PURCHASED, FAILED }

    private final String requestId;
    private final a_2 status;
    private final h userData;

    public d(String requestId, a_2 status, h userData) {
        this.requestId = requestId;
        this.status = status;
        this.userData = userData;
    }

    /** The request id. */
    public String a() {
        return requestId;
    }

    /** The purchase status. */
    public a_2 b() {
        return status;
    }

    /** The user data. */
    public h c() {
        return userData;
    }
}

/*
 * Stand-in for the obfuscated Amazon in-app purchasing library (b.a.a.a.d): the user data response.
 */
package b.a.a.a.d;

public class i {

    public enum a_2 { SUCCESSFUL, FAILED }

    private final String requestId;
    private final a_2 status;

    public i(String requestId, a_2 status) {
        this.requestId = requestId;
        this.status = status;
    }

    /** The request id. */
    public String a() {
        return requestId;
    }

    /** The request status. */
    public a_2 b() {
        return status;
    }
}

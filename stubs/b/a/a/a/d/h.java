/*
 * Stand-in for the obfuscated Amazon in-app purchasing library (b.a.a.a.d): the user data, the user id.
 */
package b.a.a.a.d;

public class h {

    private final String userId;

    public h(String userId) {
        this.userId = userId;
    }

    /** The user id. */
    public String a() {
        return userId;
    }
}

/*
 * Stand-in for the obfuscated Play billing helper (b.e.a.a.f.f): the result of a billing call,
 * a response code (0 is success) and a message.
 */
package b.e.a.a.f.f;

public class c {

    private final int code;
    private final String message;

    public c(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The message. */
    public String a() {
        // Returned as given; IabResult appends the response description to it.
        return message;
    }

    /** The response code. */
    public int b() {
        return code;
    }

    /** Whether the call failed. */
    public boolean c() {
        return !d();
    }

    /** Whether the call succeeded. */
    public boolean d() {
        return code == 0;
    }

}

/*
 * Stand-in for the obfuscated Amazon in-app purchasing library (b.a.a.a): the purchasing service.
 * There is no Amazon store here, so a request for purchase updates goes nowhere and no response
 * comes back.
 */
package b.a.a.a;

public class b_2 {

    /** Asks for purchase updates; reset true asks for all of them, false for the ones since the last call. */
    public static void b(boolean reset) {
    }
}

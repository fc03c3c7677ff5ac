/*
 * Stand-in for the obfuscated Amazon in-app purchasing library (b.a.a.a): the listener of the
 * store's responses.
 */
package b.a.a.a;

import b.a.a.a.d.b_2;
import b.a.a.a.d.d;
import b.a.a.a.d.e;
import b.a.a.a.d.i;

public interface a_2 {

    /** User data response. */
    void b(i response);

    /** Product data response. */
    void d(b_2 response);

    /** Purchase response. */
    void c(d response);

    /** Purchase updates response. */
    void a(e response);
}

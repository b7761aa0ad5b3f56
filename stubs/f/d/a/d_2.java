// Stand-in for the permission request helper's callback: the answer to one request.
package f.d.a;

import java.util.List;

public interface d_2 {
    /** Some or all were granted; all tells whether every asked permission is granted. */
    void a(List<String> granted, boolean all);

    /** Some were denied; never tells whether one of them can only be granted in the settings. */
    void b(List<String> denied, boolean never);
}

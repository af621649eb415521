/*
 * Declares a single no-argument notification that something is ready.
 */
package unnamed;

public interface Callback {

    void onReady();
}

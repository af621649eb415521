/*
 * Declares callbacks for a start and for a finish with a boolean result.
 */
package unnamed;

public interface TaskListener {

    void onStart();

    void onFinished(boolean result);
}

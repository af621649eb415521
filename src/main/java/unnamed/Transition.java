package unnamed;

/**
 * How a loaded resource is shown; ImageLoader shows it at once and passes none.
 */
public interface Transition<R> {
}

/*
 * Declares an empty public class that holds no fields or methods.
 */
package unnamed;

public class EmptyPlaceholder {}

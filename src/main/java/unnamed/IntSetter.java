/*
 * Declares a one-method callback that receives an int value.
 */
package unnamed;

/**
 * Having one abstract method, it can be implemented by a lambda.
 */
public interface IntSetter {
    void set(int value);
}

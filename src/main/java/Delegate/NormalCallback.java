/*
 * Two-way callback: ok receives the result, and error signals failure without any details.
 */
package Delegate;

public interface NormalCallback<T> {
    void ok(T t);

    void error();
}

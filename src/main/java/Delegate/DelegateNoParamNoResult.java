/*
 * Callback with no argument and no return value, run through execute.
 */
package Delegate;

public interface DelegateNoParamNoResult {
    void execute();
}

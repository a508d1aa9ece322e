/*
 * Generic server reply; each subclass fixes T so that Gson, given that subclass, can build the
 * typed result.
 */
package Bean;

/** The server's reply {statusCode, message, result}. */
public class Entity_Result<T> {
    private int statusCode;
    private String message;
    private T result;

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public T getResult() { return result; }
}

package Bean;

public class PlayLogVo_Entity_Result {
    private int statusCode;
    private String message;
    private PlayLogVo_Entity result;

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public PlayLogVo_Entity getResult() { return result; }
}

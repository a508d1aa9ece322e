package Bean;

public class VipVo_Entity_Result {
    private int statusCode;
    private String message;
    private VipVo_Entity result;

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public VipVo_Entity getResult() { return result; }
}

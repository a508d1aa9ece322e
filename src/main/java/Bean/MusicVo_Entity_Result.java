package Bean;

public class MusicVo_Entity_Result {
    private int statusCode;
    private String message;
    private Page result;

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public Page getResult() { return result; }

    public static class Page {
        private MusicVo_Entity[] items;

        public MusicVo_Entity[] getItems() { return items; }
    }
}

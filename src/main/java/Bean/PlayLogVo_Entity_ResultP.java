package Bean;

/** Paged play-log list reply. */
public class PlayLogVo_Entity_ResultP {
    private int statusCode;
    private String message;
    private Page result;

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public Page getResult() { return result; }

    public static class Page {
        private PlayLogVo_Entity[] items;

        public PlayLogVo_Entity[] getItems() { return items; }
    }
}
